/*
 * Links lunar events to Cobblemon spawning at mod start-up: onInitialize loads the config, then
 * subscribes three handlers to Cobblemon events by reflection. Blue moons raise shiny odds, by
 * preference through a rate modifier added to each shiny chance calculation, otherwise through an
 * extra roll at spawn. Blood moons raise a wild spawn's level and may force a battle with a nearby
 * player, and super moons re-pick the spawn bucket with the rare bucket weighted up. The config is
 * loaded before any handler is subscribed, because every handler reads the static config. Game
 * objects are reached through reflective helpers that tolerate differing method names and
 * overloads.
 */
package fr.sollanor.integration;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ModInitializer;

public final class SollaNorIntegration implements ModInitializer {

    public static final String MOD_ID = "ec2_cobblemon_integration";
    public static final System.Logger LOGGER = System.getLogger(MOD_ID);

    private static SollaNorConfig config;
    private static boolean shinyChanceHookRegistered;

    @Override
    public void onInitialize() {
        config = SollaNorConfig.load();
        // The shiny hook is registered before the spawn hook, so its outcome is already stored
        // when onPokemonSpawn checks it to decide on its fallback roll.
        shinyChanceHookRegistered = registerShinyChanceHook();
        registerPokemonSpawnHook();
        registerSpawnBucketHook();
        LOGGER.log(System.Logger.Level.INFO,
                "EC2 Cobblemon Integration loaded. Blue moon shiny multiplier: x{0}. Super blue moon shiny multiplier: x{1}. Blood moon level bonus: +{2}. Blood moon aggression chance: {3}. Super moon rare bucket multiplier: x{4}",
                config.blueMoonShinyMultiplier(),
                config.superBlueMoonShinyMultiplier(),
                config.bloodMoonLevelBonus(),
                config.bloodMoonAggressionChance(),
                config.superMoonRareBucketMultiplier());
    }

    /**
     * Returns null until onInitialize has run.
     */
    public static SollaNorConfig config() {
        return config;
    }

    private static void registerPokemonSpawnHook() {
        try {
            Class<?> eventsClass = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Object event = eventsClass.getField("POKEMON_ENTITY_SPAWN").get(null);
            event.getClass().getMethod("subscribe", java.util.function.Consumer.class)
                    .invoke(event, (java.util.function.Consumer<Object>) SollaNorIntegration::onPokemonSpawn);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(System.Logger.Level.ERROR, "Could not subscribe to Cobblemon Pokemon spawn events.", e);
        }
    }

    /**
     * Returns whether subscribing succeeded. A false result turns on the fallback shiny roll in
     * onPokemonSpawn.
     */
    private static boolean registerShinyChanceHook() {
        try {
            Class<?> eventsClass = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Object event = eventsClass.getField("SHINY_CHANCE_CALCULATION").get(null);
            event.getClass().getMethod("subscribe", java.util.function.Consumer.class)
                    .invoke(event, (java.util.function.Consumer<Object>) SollaNorIntegration::onShinyChanceCalculation);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(System.Logger.Level.ERROR, "Could not subscribe to Cobblemon shiny chance events.", e);
            return false;
        }
    }

    private static void registerSpawnBucketHook() {
        try {
            Class<?> eventsClass = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Object event = eventsClass.getField("SPAWN_BUCKET_CHOSEN").get(null);
            event.getClass().getMethod("subscribe", java.util.function.Consumer.class)
                    .invoke(event, (java.util.function.Consumer<Object>) SollaNorIntegration::onSpawnBucketChosen);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(System.Logger.Level.ERROR, "Could not subscribe to Cobblemon spawn bucket events.", e);
        }
    }

    /**
     * Handles every Cobblemon spawn and does nothing when the config is disabled. A reflective
     * failure aborts the remaining bonuses for this spawn only.
     */
    private static void onPokemonSpawn(Object spawnEvent) {
        if (!config.enabled()) return;

        try {
            Object entity = invoke(spawnEvent, "getEntity");
            Object pokemon = invoke(entity, "getPokemon");
            Object world = invoke(invoke(spawnEvent, "getSpawnablePosition"), "getWorld");

            // Fallback shiny roll, only used when the shiny chance event could not be hooked
            if (!shinyChanceHookRegistered && !Boolean.TRUE.equals(invoke(pokemon, "getShiny")) && LunarEventDetector.isBlueMoonActive(world)) {
                double chance = calculateExtraChance(CobblemonConfigAccess.shinyRate(), blueMoonShinyMultiplier(world));
                if (chance > 0.0d && ThreadLocalRandom.current().nextDouble() < chance) {
                    invoke(pokemon, "setShiny", boolean.class, true);
                }
            }

            // The level bonus is applied before the aggression roll, so any battle forced here is
            // against the raised level.
            if (LunarEventDetector.isBloodMoonActive(world)) {
                applyBloodMoonPowerBonus(pokemon);
                tryBloodMoonAggression(entity, pokemon, world);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(System.Logger.Level.WARNING, "Could not apply lunar bonuses to a Cobblemon spawn.", e);
        }
    }

    /**
     * Adds a new modifier on each shiny chance event. The proxy stands in for a Kotlin Function3,
     * so no Kotlin type is referenced at compile time.
     */
    private static void onShinyChanceCalculation(Object event) {
        if (!config.enabled()) return;

        try {
            // Kotlin Function3 implemented through a proxy: (shinyRate, player, pokemon) -> adjusted shinyRate
            Class<?> function3Class = Class.forName("kotlin.jvm.functions.Function3");
            Object modifier = Proxy.newProxyInstance(
                    function3Class.getClassLoader(),
                    new Class<?>[]{function3Class},
                    (proxy, method, args) -> {
                        // Object methods are answered locally, which gives the proxy
                        // identity-based equals and hashCode and a fixed toString.
                        if (method.getDeclaringClass() == Object.class) {
                            return invokeObjectMethod(proxy, method, args);
                        }
                        if ("invoke".equals(method.getName()) && args != null && args.length >= 2) {
                            return blueMoonShinyRate(args[0], args[1]);
                        }
                        // Any other call passes its first argument through unchanged, or returns
                        // null when there are no arguments.
                        return args == null || args.length == 0 ? null : args[0];
                    }
            );

            invokeCompatible(event, "addModificationFunction", modifier);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(System.Logger.Level.WARNING, "Could not apply Blue Moon shiny chance modifier.", e);
        }
    }

    /**
     * Divides the shiny rate, read as one in rate, by the moon's multiplier and floors the result
     * at 1. For example, 8192 under a x50 blue moon becomes 163.84, and under a x100 super blue
     * moon it becomes 81.92. A non-numeric value, a null player, no blue moon, or a failure to
     * read the world returns the value untouched.
     */
    private static Object blueMoonShinyRate(Object value, Object player) {
        if (!(value instanceof Number rate) || player == null) return value;

        try {
            Object world = entityWorld(player);
            float multiplier = blueMoonShinyMultiplier(world);
            if (multiplier <= 1.0f) return value;

            return (float) Math.max(1.0d, rate.doubleValue() / multiplier);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(System.Logger.Level.WARNING, "Could not read player world for Blue Moon shiny chance.", e);
            return value;
        }
    }

    /**
     * The super blue moon is checked first, so its multiplier wins. Each check is a separate
     * lookup, and when neither moon is active the result is 1, which callers treat as no boost.
     */
    private static float blueMoonShinyMultiplier(Object world) {
        if (LunarEventDetector.isSuperBlueMoonActive(world)) return config.superBlueMoonShinyMultiplier();
        if (LunarEventDetector.isRegularBlueMoonActive(world)) return config.blueMoonShinyMultiplier();
        return 1.0f;
    }

    private static Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        return switch (method.getName()) {
            case "toString" -> MOD_ID + "_shiny_modifier";
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            default -> null;
        };
    }

    /**
     * Runs only when a super moon is active, the multiplier is above 1 and the rare bucket has
     * positive weight. It then replaces the bucket already chosen with a new weighted pick.
     */
    private static void onSpawnBucketChosen(Object event) {
        if (!config.enabled()) return;

        double rareMultiplier = config.superMoonRareBucketMultiplier();
        if (rareMultiplier <= 1.0d) return;

        try {
            Object spawnCause = invoke(event, "getSpawnCause");
            Object entity = invoke(spawnCause, "getEntity");
            if (entity == null || !LunarEventDetector.isSuperMoonActive(entityWorld(entity))) return;

            Object weights = invoke(event, "getBucketWeights");
            if (!(weights instanceof Map<?, ?> bucketWeights) || !hasRareBucketWeight(bucketWeights)) return;

            Object selectedBucket = selectBucketWithRareBoost(bucketWeights, rareMultiplier);
            if (selectedBucket != null) {
                invokeCompatible(event, "setBucket", selectedBucket);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(System.Logger.Level.WARNING, "Could not apply Super Moon rare bucket bonus.", e);
        }
    }

    private static final String RARE_BUCKET = "rare";

    private static boolean hasRareBucketWeight(Map<?, ?> weights) {
        for (Map.Entry<?, ?> entry : weights.entrySet()) {
            if (!RARE_BUCKET.equals(bucketName(entry.getKey()))) continue;
            if (entry.getValue() instanceof Number number && number.floatValue() > 0.0f) return true;
        }
        return false;
    }

    /**
     * Makes a weighted pick over the boosted weights, skipping entries that are non-positive or
     * not numbers. For example, common 90, uncommon 9 and rare 1 with multiplier 2 give a total of
     * 101, so rare is picked with chance 2/101, about 2%, instead of 1%. The map is walked twice,
     * so it must not change in between. Null means no entry had positive weight.
     */
    private static Object selectBucketWithRareBoost(Map<?, ?> weights, double rareMultiplier) {
        double total = 0.0d;
        for (Map.Entry<?, ?> entry : weights.entrySet()) {
            double boostedWeight = boostedBucketWeight(entry, rareMultiplier);
            if (boostedWeight > 0.0d) total += boostedWeight;
        }

        if (total <= 0.0d) return null;

        double pick = ThreadLocalRandom.current().nextDouble(total);
        for (Map.Entry<?, ?> entry : weights.entrySet()) {
            double boostedWeight = boostedBucketWeight(entry, rareMultiplier);
            if (boostedWeight <= 0.0d) continue;

            pick -= boostedWeight;
            // Testing with <= 0 picks the entry whose running total first reaches the drawn value.
            if (pick <= 0.0d) return entry.getKey();
        }
        return null;
    }

    private static double boostedBucketWeight(Map.Entry<?, ?> entry, double rareMultiplier) {
        if (!(entry.getValue() instanceof Number number)) return 0.0d;

        double weight = number.doubleValue();
        if (RARE_BUCKET.equals(bucketName(entry.getKey()))) weight *= rareMultiplier;
        return weight;
    }

    /**
     * A bucket may be a plain string or an object with getName. A null bucket or a failing lookup
     * gives an empty name, which never matches the rare bucket.
     */
    private static String bucketName(Object bucket) {
        if (bucket instanceof String name) return name;
        if (bucket == null) return "";

        try {
            return (String) invoke(bucket, "getName");
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    /**
     * Raises the level by the bonus but never past bloodMoonMaxLevel, and never lowers it. For
     * example, level 98 with +5 and a max of 100 becomes 100, while level 120 stays 120.
     */
    private static void applyBloodMoonPowerBonus(Object pokemon) throws ReflectiveOperationException {
        int levelBonus = config.bloodMoonLevelBonus();
        if (levelBonus <= 0) return;

        int currentLevel = ((Number) invoke(pokemon, "getLevel")).intValue();
        int boostedLevel = Math.min(config.bloodMoonMaxLevel(), currentLevel + levelBonus);

        if (boostedLevel > currentLevel) {
            invoke(pokemon, "setLevel", int.class, boostedLevel);
        }
    }

    private static void tryBloodMoonAggression(Object entity, Object pokemon, Object world) throws ReflectiveOperationException {
        double chance = config.bloodMoonAggressionChance();
        double radius = config.bloodMoonAggressionRadius();
        // The cheap checks and the random roll come first. With chance 0.35, nextDouble() >= 0.35
        // ends the attempt about 65% of the time, before any entity lookups.
        if (chance <= 0.0d || radius <= 0.0d || ThreadLocalRandom.current().nextDouble() >= chance) return;
        if (!Boolean.TRUE.equals(invoke(pokemon, "isWild"))) return;

        Object player = findNearestPlayer(world, entity, radius);
        if (player == null) return;
        // A battle is forced only when canBattle returns exactly Boolean.TRUE for the player that
        // was found.
        if (!Boolean.TRUE.equals(invokeCompatible(entity, "canBattle", player))) return;

        invokeCompatible(entity, "forceBattle", player);
    }

    /**
     * The position getters are tried in the listed name order. method_18459 is then called with
     * the position, the radius and false, and its result is returned as the player, or null.
     */
    private static Object findNearestPlayer(Object world, Object entity, double radius) throws ReflectiveOperationException {
        double x = ((Number) invokeAny(entity, "method_23317", "getX")).doubleValue();
        double y = ((Number) invokeAny(entity, "method_23318", "getY")).doubleValue();
        double z = ((Number) invokeAny(entity, "method_23321", "getZ")).doubleValue();
        return invokeCompatible(world, "method_18459", x, y, z, radius, false);
    }

    private static Object entityWorld(Object entity) throws ReflectiveOperationException {
        return invokeAny(entity, "method_37908", "getWorld");
    }

    // Extra roll probability so that the combined chance equals multiplier / baseShinyRate
    private static double calculateExtraChance(float baseShinyRate, float multiplier) {
        // A rate of 1 or less, a non-finite rate, or a multiplier of 1 or less gives 0, so no
        // extra roll happens.
        if (!Float.isFinite(baseShinyRate) || baseShinyRate <= 1.0f || multiplier <= 1.0f) return 0.0d;

        // For example, rate 8192 with multiplier 50 gives an original chance of 1/8192 ≈ 0.000122,
        // a boosted chance of 50/8192 ≈ 0.00610 and an extra chance of ≈ 0.00598. Then 1 - (1 -
        // original)(1 - extra) equals the boosted chance, and the boosted chance is capped at 1.
        double originalChance = 1.0d / baseShinyRate;
        double boostedChance = Math.min(1.0d, multiplier / baseShinyRate);
        return Math.max(0.0d, (boostedChance - originalChance) / (1.0d - originalChance));
    }

    private static Object invoke(Object target, String methodName) throws ReflectiveOperationException {
        return target.getClass().getMethod(methodName).invoke(target);
    }

    private static Object invoke(Object target, String methodName, Class<?> parameterType, Object argument) throws ReflectiveOperationException {
        return target.getClass().getMethod(methodName, parameterType).invoke(target, argument);
    }

    /**
     * Tries each name in order and returns the first call that succeeds. A failure inside the
     * called method also moves on to the next name. The last failure is rethrown, or a
     * NoSuchMethodException if no names were given.
     */
    private static Object invokeAny(Object target, String... methodNames) throws ReflectiveOperationException {
        ReflectiveOperationException last = null;
        for (String methodName : methodNames) {
            try {
                return invoke(target, methodName);
            } catch (ReflectiveOperationException e) {
                last = e;
            }
        }

        throw last == null ? new NoSuchMethodException() : last;
    }

    /**
     * Picks the first public method with a matching name and arity whose parameters accept the
     * arguments. Null arguments match any parameter, and when several overloads fit, the order of
     * getMethods decides.
     */
    private static Object invokeCompatible(Object target, String methodName, Object... arguments) throws ReflectiveOperationException {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != arguments.length) continue;
            if (!canAccept(method.getParameterTypes(), arguments)) continue;
            return method.invoke(target, arguments);
        }

        throw new NoSuchMethodException(target.getClass().getName() + "#" + methodName);
    }

    private static boolean canAccept(Class<?>[] parameterTypes, Object[] arguments) {
        for (int i = 0; i < parameterTypes.length; i++) {
            Object argument = arguments[i];
            Class<?> parameter = wrap(parameterTypes[i]);
            if (argument != null && !parameter.isInstance(argument)) return false;
        }
        return true;
    }

    /**
     * isInstance is always false for primitive classes, so each primitive is swapped for its
     * wrapper before matching. For example, an int parameter then accepts an Integer argument.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return type;
    }
}

// Stand-in for the game's server, the host that loads the mod: boots it through the Fabric
// loader stand-in, then plays one scene on one world with one player and posts Cobblemon's events.
// Arguments: <lunar event path or none> [level ...], for example: blue_moon 10 98
package example;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.Pokemon;
import com.cobblemon.mod.common.PokemonEntity;
import com.cobblemon.mod.common.SpawnBucket;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.PokemonEntitySpawnEvent;
import com.cobblemon.mod.common.api.events.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.events.SpawnBucketChosenEvent;
import dev.corgitaco.enhancedcelestials2core.EnhancedCelestials;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.Entity;
import net.minecraft.PlayerEntity;
import net.minecraft.ServerWorld;

public final class ExampleServer {

    private ExampleServer() {
    }

    public static void main(String[] args) throws Exception {
        FabricLoader.launch(Path.of(""));
        ServerWorld world = new ServerWorld();
        PlayerEntity player = new PlayerEntity(world, 0.0d, 64.0d, 0.0d);
        String lunarEvent = args.length > 0 ? args[0] : "none";
        setLunarEvent(world, lunarEvent);
        System.out.println("Lunar event: " + lunarEvent);
        System.out.println("Shiny rate: 1 in " + Cobblemon.INSTANCE.getConfig().getShinyRate() + " -> 1 in " + shinyRate(player));

        for (int i = 1; i < args.length; i++) {
            PokemonEntity entity = spawn(world, Integer.parseInt(args[i]), true, 4.0d, 0.0d);
            System.out.println("Spawned a wild level " + args[i] + " Pokemon: level " + entity.getPokemon().getLevel()
                    + ", shiny " + entity.getPokemon().getShiny() + ", battle forced " + (entity.getBattleOpponent() != null));
        }

        Map<SpawnBucket, Float> weights = new LinkedHashMap<>();
        weights.put(new SpawnBucket("common"), 90.0f);
        weights.put(new SpawnBucket("rare"), 10.0f);
        Map<String, Integer> chosen = new TreeMap<>();
        for (int i = 0; i < 1000; i++) {
            chosen.merge(chooseBucket(player, weights).getName(), 1, Integer::sum);
        }
        System.out.println("Spawn buckets chosen in 1000 spawns: " + chosen);
    }

    /**
     * Sets the default lunar event of that path, or clears it with none.
     */
    public static void setLunarEvent(ServerWorld world, String path) {
        EnhancedCelestials.lunarForecastWorldData(world).orElseThrow()
                .setCurrentLunarEvent("none".equals(path) ? null : "enhancedcelestials2defaultlunarevents:" + path);
    }

    /**
     * The shiny rate for a Pokemon spawning near the player, from Cobblemon's configured rate.
     */
    public static float shinyRate(PlayerEntity player) {
        ShinyChanceCalculationEvent event = new ShinyChanceCalculationEvent(
                Cobblemon.INSTANCE.getConfig().getShinyRate(), player, new Pokemon(5, true));
        CobblemonEvents.SHINY_CHANCE_CALCULATION.post(event);
        return event.calculate();
    }

    public static PokemonEntity spawn(ServerWorld world, int level, boolean wild, double x, double z) {
        PokemonEntity entity = new PokemonEntity(world, x, 64.0d, z, new Pokemon(level, wild));
        CobblemonEvents.POKEMON_ENTITY_SPAWN.post(new PokemonEntitySpawnEvent(entity));
        return entity;
    }

    /**
     * Chooses a bucket by weight, then posts that choice.
     */
    public static SpawnBucket chooseBucket(Entity cause, Map<SpawnBucket, Float> weights) {
        double pick = ThreadLocalRandom.current().nextDouble(weights.values().stream().mapToDouble(Float::doubleValue).sum());
        SpawnBucket bucket = null;
        for (Map.Entry<SpawnBucket, Float> entry : weights.entrySet()) {
            bucket = entry.getKey();
            pick -= entry.getValue();
            if (pick < 0.0d) break;
        }
        return postBucketChosen(cause, weights, bucket);
    }

    /**
     * Posts the bucket chosen and returns the one that subscribers leave chosen.
     */
    public static SpawnBucket postBucketChosen(Entity cause, Map<SpawnBucket, Float> weights, SpawnBucket bucket) {
        SpawnBucketChosenEvent event = new SpawnBucketChosenEvent(cause, weights, bucket);
        CobblemonEvents.SPAWN_BUCKET_CHOSEN.post(event);
        return event.getBucket();
    }
}

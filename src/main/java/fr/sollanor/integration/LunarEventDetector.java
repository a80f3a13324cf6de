/*
 * Tells which Enhanced Celestials lunar event is active in a server world, by reading the event's
 * translation key through reflection and comparing it with fixed keys. Every public check goes
 * through currentLunarEventTranslationKey, which repeats the whole reflective lookup on each call.
 * That method returns an empty string when no event is active or when anything fails, so every
 * check then answers false. The blue moon and blood moon checks also accept their super variants,
 * while the other checks each match exactly one key.
 */
package fr.sollanor.integration;

public final class LunarEventDetector {

    private static final String BLUE_MOON_KEY = "lunar.event.enhancedcelestials2defaultlunarevents.blue_moon";
    private static final String SUPER_BLUE_MOON_KEY = "lunar.event.enhancedcelestials2defaultlunarevents.super_blue_moon";
    private static final String BLOOD_MOON_KEY = "lunar.event.enhancedcelestials2defaultlunarevents.blood_moon";
    private static final String SUPER_BLOOD_MOON_KEY = "lunar.event.enhancedcelestials2defaultlunarevents.super_blood_moon";
    private static final String SUPER_MOON_KEY = "lunar.event.enhancedcelestials2defaultlunarevents.super_moon";

    private LunarEventDetector() {
    }

    public static boolean isBlueMoonActive(Object serverWorld) {
        String key = currentLunarEventTranslationKey(serverWorld);
        return BLUE_MOON_KEY.equals(key) || SUPER_BLUE_MOON_KEY.equals(key);
    }

    public static boolean isRegularBlueMoonActive(Object serverWorld) {
        return BLUE_MOON_KEY.equals(currentLunarEventTranslationKey(serverWorld));
    }

    public static boolean isSuperBlueMoonActive(Object serverWorld) {
        return SUPER_BLUE_MOON_KEY.equals(currentLunarEventTranslationKey(serverWorld));
    }

    public static boolean isBloodMoonActive(Object serverWorld) {
        String key = currentLunarEventTranslationKey(serverWorld);
        return BLOOD_MOON_KEY.equals(key) || SUPER_BLOOD_MOON_KEY.equals(key);
    }

    public static boolean isSuperMoonActive(Object serverWorld) {
        return SUPER_MOON_KEY.equals(currentLunarEventTranslationKey(serverWorld));
    }

    /**
     * Calls the static lunarForecastWorldData with the world. An empty Optional, or a forecast
     * whose isEventActive is not exactly Boolean.TRUE, both mean no event. A missing class, a
     * failing reflective step or a wrong cast is caught and logged, and gives the same empty key.
     */
    private static String currentLunarEventTranslationKey(Object serverWorld) {
        try {
            Class<?> enhancedCelestialsClass = Class.forName("dev.corgitaco.enhancedcelestials2core.EnhancedCelestials");
            java.util.Optional<?> optionalForecast = (java.util.Optional<?>) invokeCompatible(enhancedCelestialsClass, null, "lunarForecastWorldData", serverWorld);
            if (optionalForecast.isEmpty()) return "";

            Object data = optionalForecast.orElseThrow();
            if (!Boolean.TRUE.equals(invoke(data, "isEventActive"))) return "";

            Object currentHolder = invoke(data, "currentLunarEventHolder");
            return getLunarEventTranslationKey(currentHolder);
        } catch (ReflectiveOperationException | RuntimeException e) {
            SollaNorIntegration.LOGGER.log(System.Logger.Level.WARNING, "Could not read Enhanced Celestials lunar forecast.", e);
            return "";
        }
    }

    /**
     * The holder is passed to the static LunarEvent.getTranslationKey. The method is chosen by the
     * argument's type rather than by an exact signature.
     */
    private static String getLunarEventTranslationKey(Object holder) throws ReflectiveOperationException {
        Class<?> lunarEventClass = Class.forName("dev.corgitaco.enhancedcelestials2core.api.lunarevent.LunarEvent");
        return (String) invokeCompatible(lunarEventClass, null, "getTranslationKey", holder);
    }

    private static Object invoke(Object target, String methodName) throws ReflectiveOperationException {
        return target.getClass().getMethod(methodName).invoke(target);
    }

    // Calls the first public single-argument method with the given name whose parameter accepts the argument
    private static Object invokeCompatible(Class<?> type, Object target, String methodName, Object argument) throws ReflectiveOperationException {
        for (java.lang.reflect.Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != 1) continue;

            Class<?> parameter = method.getParameterTypes()[0];
            // A null argument matches any parameter type, so the first method with the right name
            // and arity wins. Which overload comes first follows the order of getMethods.
            if (argument != null && !parameter.isInstance(argument)) continue;

            return method.invoke(target, argument);
        }

        throw new NoSuchMethodException(type.getName() + "#" + methodName);
    }
}

/*
 * Reads the Cobblemon shiny rate at runtime through reflection, without linking against
 * Cobblemon's classes. Any lookup or cast failure is logged, and a fixed fallback rate is returned
 * instead.
 */
package fr.sollanor.integration;

public final class CobblemonConfigAccess {

    private static final float FALLBACK_SHINY_RATE = 8192.0f;

    private CobblemonConfigAccess() {
    }

    /**
     * Follows the static INSTANCE field, then getConfig, then getShinyRate, and accepts any Number
     * as the result. The lookup is repeated on every call, with no caching.
     */
    public static float shinyRate() {
        try {
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
            java.lang.reflect.Field instanceField = cobblemonClass.getField("INSTANCE");
            Object cobblemon = instanceField.get(null);
            Object config = invoke(cobblemon, "getConfig");
            return ((Number) invoke(config, "getShinyRate")).floatValue();
        } catch (ReflectiveOperationException | RuntimeException e) {
            SollaNorIntegration.LOGGER.log(System.Logger.Level.WARNING, "Could not read Cobblemon shinyRate, using fallback 8192.", e);
            return FALLBACK_SHINY_RATE;
        }
    }

    private static Object invoke(Object target, String methodName) throws ReflectiveOperationException {
        return target.getClass().getMethod(methodName).invoke(target);
    }
}

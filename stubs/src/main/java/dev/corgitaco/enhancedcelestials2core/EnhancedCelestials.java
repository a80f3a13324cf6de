// Stand-in for Enhanced Celestials (a mod of lunar events): the lunar forecast data of each world.
package dev.corgitaco.enhancedcelestials2core;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.ServerWorld;

public final class EnhancedCelestials {

    private static final Map<ServerWorld, LunarForecastWorldData> FORECASTS = new WeakHashMap<>();

    private EnhancedCelestials() {
    }

    public static synchronized Optional<LunarForecastWorldData> lunarForecastWorldData(ServerWorld world) {
        return Optional.of(FORECASTS.computeIfAbsent(world, forecastWorld -> new LunarForecastWorldData()));
    }
}

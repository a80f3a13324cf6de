/*
 * Holds the integration's tuning values as an immutable record and loads them from a JSON file in
 * the Fabric config directory. When the file is absent, load writes the defaults and returns them.
 * Otherwise it parses the file, fills gaps and repairs out-of-range values in fromJson, then
 * writes the result back. A read or parse failure returns the defaults and leaves the file
 * untouched, while a failed write is only logged and never stops loading.
 */
package fr.sollanor.integration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public record SollaNorConfig(
        boolean enabled,
        float blueMoonShinyMultiplier,
        float superBlueMoonShinyMultiplier,
        int bloodMoonLevelBonus,
        int bloodMoonMaxLevel,
        double bloodMoonAggressionChance,
        double bloodMoonAggressionRadius,
        double superMoonRareBucketMultiplier) {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Defaults are: enabled, blue moon x50, super blue moon x100, blood moon +5 levels capped at
     * level 100, aggression chance 0.35 within radius 12, and super moon rare bucket weight x2.
     */
    private static final SollaNorConfig DEFAULT = new SollaNorConfig(true, 50.0f, 100.0f, 5, 100, 0.35d, 12.0d, 2.0d);
    private static final String FILE_NAME = "ec2-cobblemon-integration.json";

    public static SollaNorConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        if (!Files.exists(path)) {
            save(path, DEFAULT);
            return DEFAULT;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            // A null parse result becomes DEFAULT in fromJson. A key whose value cannot be read as
            // the expected type throws a RuntimeException and lands in the catch below, so one bad
            // key discards the whole file in favour of the defaults.
            SollaNorConfig loadedConfig = fromJson(GSON.fromJson(reader, JsonObject.class));
            // Rewrite the file so missing keys and sanitized values are persisted
            save(path, loadedConfig);
            return loadedConfig;
        } catch (IOException | RuntimeException e) {
            SollaNorIntegration.LOGGER.log(System.Logger.Level.WARNING, "Could not load " + FILE_NAME + ", using defaults.", e);
            return DEFAULT;
        }
    }

    private static SollaNorConfig fromJson(JsonObject json) {
        if (json == null) return DEFAULT;

        // Each key is read on its own, and a missing key takes its default, so partial files still
        // load.
        boolean enabled = json.has("enabled") ? json.get("enabled").getAsBoolean() : DEFAULT.enabled;
        float blueMoon = json.has("blueMoonShinyMultiplier") ? json.get("blueMoonShinyMultiplier").getAsFloat() : DEFAULT.blueMoonShinyMultiplier;
        float superBlueMoon = json.has("superBlueMoonShinyMultiplier") ? json.get("superBlueMoonShinyMultiplier").getAsFloat() : DEFAULT.superBlueMoonShinyMultiplier;
        int bloodMoonLevelBonus = json.has("bloodMoonLevelBonus") ? json.get("bloodMoonLevelBonus").getAsInt() : DEFAULT.bloodMoonLevelBonus;
        int bloodMoonMaxLevel = json.has("bloodMoonMaxLevel") ? json.get("bloodMoonMaxLevel").getAsInt() : DEFAULT.bloodMoonMaxLevel;
        double bloodMoonAggressionChance = json.has("bloodMoonAggressionChance") ? json.get("bloodMoonAggressionChance").getAsDouble() : DEFAULT.bloodMoonAggressionChance;
        double bloodMoonAggressionRadius = json.has("bloodMoonAggressionRadius") ? json.get("bloodMoonAggressionRadius").getAsDouble() : DEFAULT.bloodMoonAggressionRadius;
        double superMoonRareBucketMultiplier = json.has("superMoonRareBucketMultiplier")
                ? json.get("superMoonRareBucketMultiplier").getAsDouble()
                : DEFAULT.superMoonRareBucketMultiplier;

        // Non-finite numbers fall back to their defaults. Multipliers are floored at 1 so they
        // never lower chances, the level bonus and radius are floored at 0, the max level at 1,
        // and the aggression chance is clamped to 0..1. For example, a chance of 1.7 becomes 1.0,
        // and a blue moon multiplier of 0.5 becomes 1.0.
        return new SollaNorConfig(
                enabled,
                Math.max(1.0f, Float.isFinite(blueMoon) ? blueMoon : DEFAULT.blueMoonShinyMultiplier),
                Math.max(1.0f, Float.isFinite(superBlueMoon) ? superBlueMoon : DEFAULT.superBlueMoonShinyMultiplier),
                Math.max(0, bloodMoonLevelBonus),
                Math.max(1, bloodMoonMaxLevel),
                clamp(Double.isFinite(bloodMoonAggressionChance) ? bloodMoonAggressionChance : DEFAULT.bloodMoonAggressionChance, 0.0d, 1.0d),
                Math.max(0.0d, Double.isFinite(bloodMoonAggressionRadius) ? bloodMoonAggressionRadius : DEFAULT.bloodMoonAggressionRadius),
                Math.max(1.0d, Double.isFinite(superMoonRareBucketMultiplier) ? superMoonRareBucketMultiplier : DEFAULT.superMoonRareBucketMultiplier)
        );
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void save(Path path, SollaNorConfig config) {
        try {
            // Creates the config directory if it is missing, so the first write can succeed on a
            // fresh setup.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            SollaNorIntegration.LOGGER.log(System.Logger.Level.WARNING, "Could not create default " + FILE_NAME + ".", e);
        }
    }
}

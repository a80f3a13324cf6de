/*
 * Tests how the mod loads its JSON config under a temporary game directory. Each test writes the
 * config file, or leaves it out, then runs the loader's launch, which calls every main entrypoint.
 * It then compares SollaNorIntegration.config(), and where the file should be rewritten the file
 * read back with Gson, against an expected SollaNorConfig. A missing file gets the defaults
 * written. Out-of-range or NaN values are clamped and the file rewritten with every key. A key of
 * the wrong type gives the defaults and leaves the file as it was.
 */
package fr.sollanor.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SollaNorConfigTest {

    static final SollaNorConfig DEFAULTS = new SollaNorConfig(true, 50.0f, 100.0f, 5, 100, 0.35d, 12.0d, 2.0d);

    @TempDir
    Path gameDir;

    /**
     * Writes the config file when json is given, then starts the mod as the loader does.
     */
    static Path launch(Path gameDir, String json) throws Exception {
        // The file sits in the config folder under the game directory, the folder that
        // FabricLoader.getConfigDir gives after launch sets the game directory.
        Path file = gameDir.resolve("config").resolve("ec2-cobblemon-integration.json");
        // A null json writes nothing, which is the first-run case.
        if (json != null) {
            // The temporary directory starts empty, so the config folder must be created first.
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
        }
        // Each launch reads every fabric.mod.json on the class path and runs its main entrypoints
        // again, so the config is reloaded from this directory.
        FabricLoader.launch(gameDir);
        return file;
    }

    private static SollaNorConfig read(Path file) throws Exception {
        // Reading the file back checks what was written to disk, not only the value the mod holds.
        return new Gson().fromJson(Files.readString(file), SollaNorConfig.class);
    }

    @Test
    void firstRunWritesTheDefaults() throws Exception {
        Path file = launch(gameDir, null);

        assertEquals(DEFAULTS, SollaNorIntegration.config());
        assertEquals(DEFAULTS, read(file));
    }

    @Test
    void partialFileIsClampedAndRewrittenWithEveryKey() throws Exception {
        Path file = launch(gameDir, """
                {"blueMoonShinyMultiplier": 0.5, "bloodMoonAggressionChance": 3, "bloodMoonMaxLevel": 0,
                 "bloodMoonLevelBonus": -2, "superMoonRareBucketMultiplier": NaN}""");

        // Traced against DEFAULTS: 0.5 rises to 1.0, the chance 3 falls to 1.0, max level 0 rises
        // to 1, bonus -2 rises to 0, and NaN comes back as 2.0, the default in that place. Keys
        // left out keep their defaults.
        SollaNorConfig clamped = new SollaNorConfig(true, 1.0f, 100.0f, 0, 1, 1.0d, 12.0d, 2.0d);
        assertEquals(clamped, SollaNorIntegration.config());
        assertEquals(clamped, read(file));
    }

    @Test
    void keyOfTheWrongTypeGivesTheDefaultsAndLeavesTheFile() throws Exception {
        // Only bonus has a bad type; the valid 7 for blueMoonShinyMultiplier is still dropped,
        // because the whole config falls back to DEFAULTS.
        String json = "{\"bloodMoonLevelBonus\": \"many\", \"blueMoonShinyMultiplier\": 7}";
        Path file = launch(gameDir, json);

        assertEquals(DEFAULTS, SollaNorIntegration.config());
        // The exact text is compared, so any rewrite, even one with the same values, would fail.
        assertEquals(json, Files.readString(file));
    }
}

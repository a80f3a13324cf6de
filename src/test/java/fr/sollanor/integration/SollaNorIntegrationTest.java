/*
 * Every test first swaps in fresh Cobblemon event observables, which start with no subscribers. It
 * then launches the mod through the loader and sets a lunar event on one world. Finally it drives
 * a shiny-rate calculation, a spawn or a bucket choice and checks the result. The observables are
 * replaced before each launch, so subscribers from an earlier launch in the same test are gone.
 * The base shiny rate lives on a singleton shared by all tests and is reset before each one.
 */
package fr.sollanor.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.SpawnBucket;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.EventObservable;
import com.cobblemon.mod.common.api.events.ShinyChanceCalculationEvent;

import example.ExampleServer;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.PlayerEntity;
import net.minecraft.ServerWorld;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the host's example server: Cobblemon's events posted to the mod as the
 * Fabric loader started it.
 */
class SollaNorIntegrationTest {

    @TempDir
    Path gameDir;

    private final ServerWorld world = new ServerWorld();
    /**
     * Creating a PlayerEntity adds it to its world's player list, which the nearest-player search
     * walks.
     */
    private final PlayerEntity player = new PlayerEntity(world, 0.0d, 64.0d, 0.0d);

    @BeforeEach
    void resetShinyRate() {
        // Cobblemon.INSTANCE outlives each test, and the last test sets 4096. Resetting keeps the
        // 8192 base the shiny assertions divide.
        Cobblemon.INSTANCE.getConfig().setShinyRate(8192.0f);
    }

    private void launch(String json) throws Exception {
        launch(json, new EventObservable<>());
    }

    private void launch(String json, EventObservable<ShinyChanceCalculationEvent> shinyChanceEvent) throws Exception {
        CobblemonEvents.POKEMON_ENTITY_SPAWN = new EventObservable<>();
        // A null observable here stands for a Cobblemon without the shiny chance event; the test
        // that passes null expects the mod to make spawns shiny another way.
        CobblemonEvents.SHINY_CHANCE_CALCULATION = shinyChanceEvent;
        CobblemonEvents.SPAWN_BUCKET_CHOSEN = new EventObservable<>();
        SollaNorConfigTest.launch(gameDir, json);
    }

    @Test
    void blueMoonLowersTheShinyRate() throws Exception {
        launch(null);
        ExampleServer.setLunarEvent(world, "blue_moon");
        // With the default multipliers the rate is divided: 8192 / 50 = 163.84 for a blue moon and
        // 8192 / 100 = 81.92 for a super blue moon.
        assertEquals(163.84f, ExampleServer.shinyRate(player));
        ExampleServer.setLunarEvent(world, "super_blue_moon");
        assertEquals(81.92f, ExampleServer.shinyRate(player));
    }

    @Test
    void shinyRateIsUnchangedWithNoEventNoPlayerOrTheModDisabled() throws Exception {
        launch(null);
        assertEquals(8192.0f, ExampleServer.shinyRate(player));
        ExampleServer.setLunarEvent(world, "blue_moon");
        // A null player leaves the rate at 8192 even though a blue moon is under way.
        assertEquals(8192.0f, ExampleServer.shinyRate(null));

        // Relaunching clears the old subscribers, and the blue moon set above stays on the world,
        // so only enabled false keeps the rate at 8192.
        launch("{\"enabled\": false}");
        assertEquals(8192.0f, ExampleServer.shinyRate(player));
    }

    @Test
    void withoutTheShinyChanceEventABlueMoonSpawnIsRolledShiny() throws Exception {
        // A multiplier of 8192 against the base 8192 gives one in one, so the blue moon spawn is
        // shiny every time rather than by chance.
        launch("{\"blueMoonShinyMultiplier\": 8192}", null);
        assertFalse(ExampleServer.spawn(world, 10, true, 4.0d, 0.0d).getPokemon().getShiny());
        ExampleServer.setLunarEvent(world, "blue_moon");
        assertTrue(ExampleServer.spawn(world, 10, true, 4.0d, 0.0d).getPokemon().getShiny());
    }

    @Test
    void bloodMoonRaisesLevelsUpToTheCap() throws Exception {
        launch(null);
        // The default bonus is 5: 10 becomes 15, and 98 + 5 = 103 is capped at 100. A level of
        // 120, already above the cap, is not lowered.
        assertEquals(10, spawnedLevel(10));
        ExampleServer.setLunarEvent(world, "blood_moon");
        assertEquals(15, spawnedLevel(10));
        assertEquals(100, spawnedLevel(98));
        assertEquals(120, spawnedLevel(120));
    }

    private int spawnedLevel(int level) {
        return ExampleServer.spawn(world, level, true, 4.0d, 0.0d).getPokemon().getLevel();
    }

    @Test
    void bloodMoonForcesAWildPokemonIntoBattleWithTheNearestPlayerInTheRadius() throws Exception {
        // A chance of 1 makes the forced battle certain, so the assertions don't depend on the
        // roll.
        launch("{\"bloodMoonAggressionChance\": 1}");
        // A spawn at x = 8 is 2 from this player and 8 from the one at the origin, so this one is
        // nearest. A spawn at x = 30 is 20 from it, outside the default radius of 12.
        PlayerEntity nearest = new PlayerEntity(world, 10.0d, 64.0d, 0.0d);
        ExampleServer.setLunarEvent(world, "blood_moon");

        assertSame(nearest, ExampleServer.spawn(world, 10, true, 8.0d, 0.0d).getBattleOpponent());
        // A Pokemon that is not wild is never forced into battle, even at the same spot.
        assertNull(ExampleServer.spawn(world, 10, false, 8.0d, 0.0d).getBattleOpponent());
        assertNull(ExampleServer.spawn(world, 10, true, 30.0d, 0.0d).getBattleOpponent());
    }

    @Test
    void superMoonRaisesTheRareBucketShare() throws Exception {
        launch(null);
        // Base share with weights 90 and 10 is 10 / 100 = 0.10. With the default multiplier 2 the
        // rare weight becomes 20, giving 20 / 110 ≈ 0.18, within 0.03 over 10,000 draws.
        Map<SpawnBucket, Float> weights = weights(10.0f);
        assertEquals(0.10d, rareShare(() -> ExampleServer.chooseBucket(player, weights)), 0.03d);
        ExampleServer.setLunarEvent(world, "super_moon");
        assertEquals(0.18d, rareShare(() -> ExampleServer.chooseBucket(player, weights)), 0.03d);
    }

    @Test
    void chosenBucketStaysWithoutARareWeightOrACauseEntity() throws Exception {
        launch(null);
        ExampleServer.setLunarEvent(world, "super_moon");
        Map<SpawnBucket, Float> weights = weights(10.0f);
        // LinkedHashMap keeps insertion order, so the first key is the common bucket.
        SpawnBucket common = weights.keySet().iterator().next();
        // With no cause entity the chosen common bucket must come back every time, giving a rare
        // share of exactly 0.
        assertEquals(0.0d, rareShare(() -> ExampleServer.postBucketChosen(null, weights, common)));

        // A new roll among these weights could only give common.
        SpawnBucket uncommon = new SpawnBucket("uncommon");
        // assertSame shows that the chosen bucket, which is not even among the weights, is
        // returned as it was.
        assertSame(uncommon, ExampleServer.postBucketChosen(player, weights(0.0f), uncommon));
    }

    private static Map<SpawnBucket, Float> weights(float rare) {
        Map<SpawnBucket, Float> weights = new LinkedHashMap<>();
        weights.put(new SpawnBucket("common"), 90.0f);
        weights.put(new SpawnBucket("rare"), rare);
        return weights;
    }

    private static double rareShare(Supplier<SpawnBucket> spawn) {
        int rare = 0;
        for (int i = 0; i < 10_000; i++) {
            if ("rare".equals(spawn.get().getName())) rare++;
        }
        return rare / 10_000.0d;
    }

    @Test
    void cobblemonConfigAccessReadsTheConfiguredShinyRate() {
        Cobblemon.INSTANCE.getConfig().setShinyRate(4096.0f);
        // Reads the singleton config directly, with no launch, so it sees the 4096 set just above.
        assertEquals(4096.0f, CobblemonConfigAccess.shinyRate());
    }
}

/*
 * Checks that each of LunarEventDetector's five lunar checks answers true only for the event ids
 * it should. It sets each id in turn on one world's forecast and compares all five answers at once
 * against the expected row. The ids cover each default lunar event, the blue moon path under
 * another namespace, and null, which clears the event. The last two must give false everywhere. A
 * value that is not a world must also give false.
 */
package fr.sollanor.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.corgitaco.enhancedcelestials2core.EnhancedCelestials;
import dev.corgitaco.enhancedcelestials2core.LunarForecastWorldData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ServerWorld;
import org.junit.jupiter.api.Test;

class LunarEventDetectorTest {

    @Test
    void eachCheckAnswersForItsOwnLunarEvents() {
        ServerWorld world = new ServerWorld();
        // The forecast is fetched once and reused, because lunarForecastWorldData keeps one object
        // per world, so setting an event on it here is what the checks see for this world.
        LunarForecastWorldData forecast = EnhancedCelestials.lunarForecastWorldData(world).orElseThrow();
        List<Boolean> none = List.of(false, false, false, false, false);
        // blue, regular blue, super blue, blood, super
        Map<String, List<Boolean>> expected = new LinkedHashMap<>();
        // The blue checks split the two blue ids: the general check is true for both, the regular
        // check only for blue_moon and the super blue check only for super_blue_moon.
        expected.put("enhancedcelestials2defaultlunarevents:blue_moon", List.of(true, true, false, false, false));
        expected.put("enhancedcelestials2defaultlunarevents:super_blue_moon", List.of(true, false, true, false, false));
        expected.put("enhancedcelestials2defaultlunarevents:blood_moon", List.of(false, false, false, true, false));
        // A super blood moon counts as a blood moon but not as a super moon.
        expected.put("enhancedcelestials2defaultlunarevents:super_blood_moon", List.of(false, false, false, true, false));
        expected.put("enhancedcelestials2defaultlunarevents:super_moon", List.of(false, false, false, false, true));
        // The namespace matters: the same blue_moon path under another namespace must match
        // nothing.
        expected.put("othermod:blue_moon", none);
        // setCurrentLunarEvent(null) clears the event, so no check may be true.
        expected.put(null, none);

        expected.forEach((id, checks) -> {
            forecast.setCurrentLunarEvent(id);
            // String.valueOf gives "null" for the null key, so every failure names the id that
            // caused it.
            assertEquals(checks, List.of(
                    LunarEventDetector.isBlueMoonActive(world),
                    LunarEventDetector.isRegularBlueMoonActive(world),
                    LunarEventDetector.isSuperBlueMoonActive(world),
                    LunarEventDetector.isBloodMoonActive(world),
                    LunarEventDetector.isSuperMoonActive(world)), String.valueOf(id));
        });
        // Something that is not a world has no forecast.
        assertFalse(LunarEventDetector.isBlueMoonActive("not a world"));
    }
}

// Stand-in for Cobblemon's shiny chance calculation: the base rate, run through each
// modification function in the order they were added.
package com.cobblemon.mod.common.api.events;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.Pokemon;
import kotlin.jvm.functions.Function3;
import net.minecraft.PlayerEntity;

public final class ShinyChanceCalculationEvent {

    private final float baseRate;
    private final PlayerEntity player;
    private final Pokemon pokemon;
    private final List<Function3<Float, PlayerEntity, Pokemon, Float>> modificationFunctions = new ArrayList<>();

    public ShinyChanceCalculationEvent(float baseRate, PlayerEntity player, Pokemon pokemon) {
        this.baseRate = baseRate;
        this.player = player;
        this.pokemon = pokemon;
    }

    public void addModificationFunction(Function3<Float, PlayerEntity, Pokemon, Float> function) {
        modificationFunctions.add(function);
    }

    public float calculate() {
        float rate = baseRate;
        for (Function3<Float, PlayerEntity, Pokemon, Float> function : modificationFunctions) {
            rate = function.invoke(rate, player, pokemon);
        }
        return rate;
    }
}

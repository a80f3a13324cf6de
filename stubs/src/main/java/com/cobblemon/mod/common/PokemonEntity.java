// Stand-in for Cobblemon's Pokemon entity: a Pokemon in the game's world, which can be forced
// into a battle with a player.
package com.cobblemon.mod.common;

import net.minecraft.Entity;
import net.minecraft.PlayerEntity;
import net.minecraft.ServerWorld;

public final class PokemonEntity extends Entity {

    private final Pokemon pokemon;
    private PlayerEntity battleOpponent;

    public PokemonEntity(ServerWorld world, double x, double y, double z, Pokemon pokemon) {
        super(world, x, y, z);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public boolean canBattle(PlayerEntity player) {
        return battleOpponent == null;
    }

    public void forceBattle(PlayerEntity player) {
        battleOpponent = player;
    }

    /**
     * The player this Pokemon was forced into battle with, or null.
     */
    public PlayerEntity getBattleOpponent() {
        return battleOpponent;
    }
}

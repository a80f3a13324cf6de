// Stand-in for Cobblemon's Pokemon entity spawn event: the entity and the position it spawns at.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.PokemonEntity;
import net.minecraft.ServerWorld;

public final class PokemonEntitySpawnEvent {

    private final PokemonEntity entity;

    public PokemonEntitySpawnEvent(PokemonEntity entity) {
        this.entity = entity;
    }

    public PokemonEntity getEntity() {
        return entity;
    }

    public SpawnablePosition getSpawnablePosition() {
        return new SpawnablePosition(entity.method_37908());
    }

    public static final class SpawnablePosition {

        private final ServerWorld world;

        public SpawnablePosition(ServerWorld world) {
            this.world = world;
        }

        public ServerWorld getWorld() {
            return world;
        }
    }
}

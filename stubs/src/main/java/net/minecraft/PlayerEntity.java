// Stand-in for the game's (Minecraft's) player: an entity that joins its world's players.
package net.minecraft;

public class PlayerEntity extends Entity {

    public PlayerEntity(ServerWorld world, double x, double y, double z) {
        super(world, x, y, z);
        world.players.add(this);
    }
}

// Stand-in for the game's (Minecraft's) entity: a position in a world, read through the game's
// runtime method names.
package net.minecraft;

public class Entity {

    private final ServerWorld world;
    private final double x;
    private final double y;
    private final double z;

    public Entity(ServerWorld world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public ServerWorld method_37908() {
        return world;
    }
}

// Stand-in for the game's (Minecraft's) server world: its players, and the nearest of them to a
// point under the game's runtime method name.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class ServerWorld {

    final List<PlayerEntity> players = new ArrayList<>();

    /**
     * The nearest player within maxDistance of the point, or null when there is none. Every
     * player of this stand-in can be targeted, so targetableOnly changes nothing.
     */
    public PlayerEntity method_18459(double x, double y, double z, double maxDistance, boolean targetableOnly) {
        PlayerEntity nearest = null;
        double nearestSquared = maxDistance * maxDistance;
        for (PlayerEntity player : players) {
            double dx = player.method_23317() - x;
            double dy = player.method_23318() - y;
            double dz = player.method_23321() - z;
            double squared = dx * dx + dy * dy + dz * dz;
            if (squared <= nearestSquared) {
                nearest = player;
                nearestSquared = squared;
            }
        }
        return nearest;
    }
}

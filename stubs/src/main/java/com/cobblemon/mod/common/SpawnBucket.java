// Stand-in for Cobblemon's spawn bucket: a named group of spawns, such as common or rare.
package com.cobblemon.mod.common;

public final class SpawnBucket {

    private final String name;

    public SpawnBucket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

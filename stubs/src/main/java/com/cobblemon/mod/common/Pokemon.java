// Stand-in for Cobblemon's Pokemon: its level, whether it is shiny and whether it is wild.
package com.cobblemon.mod.common;

public final class Pokemon {

    private final boolean wild;
    private int level;
    private boolean shiny;

    public Pokemon(int level, boolean wild) {
        this.level = level;
        this.wild = wild;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isWild() {
        return wild;
    }
}

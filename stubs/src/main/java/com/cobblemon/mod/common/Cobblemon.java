// Stand-in for Cobblemon (a Pokemon mod): its instance and the config that holds the shiny rate.
package com.cobblemon.mod.common;

public final class Cobblemon {

    public static final Cobblemon INSTANCE = new Cobblemon();

    private final Config config = new Config();

    private Cobblemon() {
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {

        // One in this many Pokemon is shiny.
        private float shinyRate = 8192.0f;

        public float getShinyRate() {
            return shinyRate;
        }

        public void setShinyRate(float shinyRate) {
            this.shinyRate = shinyRate;
        }
    }
}

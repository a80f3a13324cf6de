// Stand-in for Cobblemon's events. Not final, so that a host can give each run fresh events, or
// none, as a Cobblemon without that event would.
package com.cobblemon.mod.common.api.events;

public final class CobblemonEvents {

    public static EventObservable<PokemonEntitySpawnEvent> POKEMON_ENTITY_SPAWN = new EventObservable<>();
    public static EventObservable<ShinyChanceCalculationEvent> SHINY_CHANCE_CALCULATION = new EventObservable<>();
    public static EventObservable<SpawnBucketChosenEvent> SPAWN_BUCKET_CHOSEN = new EventObservable<>();

    private CobblemonEvents() {
    }
}

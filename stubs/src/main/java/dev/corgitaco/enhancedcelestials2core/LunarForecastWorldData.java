// Stand-in for Enhanced Celestials' lunar forecast of one world: the lunar event under way, if any.
package dev.corgitaco.enhancedcelestials2core;

import dev.corgitaco.enhancedcelestials2core.api.lunarevent.LunarEvent;

public final class LunarForecastWorldData {

    private LunarEvent.Holder currentLunarEvent;

    public boolean isEventActive() {
        return currentLunarEvent != null;
    }

    public LunarEvent.Holder currentLunarEventHolder() {
        return currentLunarEvent;
    }

    /**
     * Sets the lunar event under way by its id, namespace:path, or clears it with null.
     */
    public void setCurrentLunarEvent(String id) {
        currentLunarEvent = id == null ? null : new LunarEvent.Holder(id);
    }
}

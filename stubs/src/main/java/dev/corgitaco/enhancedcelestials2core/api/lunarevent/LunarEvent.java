// Stand-in for Enhanced Celestials' lunar event type: a registered event is held by its id.
package dev.corgitaco.enhancedcelestials2core.api.lunarevent;

public final class LunarEvent {

    private LunarEvent() {
    }

    public record Holder(String id) {
    }

    /**
     * lunar.event.namespace.path for the id namespace:path.
     */
    public static String getTranslationKey(Holder holder) {
        return "lunar.event." + holder.id().replace(':', '.');
    }
}

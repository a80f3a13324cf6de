// Stand-in for the Fabric loader's main entrypoint type, which the loader calls once at start.
package net.fabricmc.api;

public interface ModInitializer {

    void onInitialize();
}

/*
 * Hooks for loading config asynchronously, registering commands, and building a config screen over
 * a given parent.
 */
package evrevel.rarity.core.platform;

import java.util.concurrent.CompletableFuture;

public interface RarityPlatformAdapter {
    CompletableFuture<Void> loadConfig();

    void registerCommands(Runnable openConfigAction);

    <T> T createConfigScreen(T parentScreen);
}

/*
 * Shared identifiers: the Fabric mod id, the asset namespace used in resource paths, and the
 * display name.
 */
package evrevel.rarity.core.platform;

public final class RarityConstants {
    public static final String MOD_ID = "td_rarity";
    public static final String ASSET_NAMESPACE = "rarity";
    public static final String MOD_NAME = "TD-Rarity";

    private RarityConstants() {
    }
}

/*
 * Lets Mod Menu open this mod's settings by giving it a factory that builds the config screen over
 * a parent screen.
 */
package evrevel.rarity.bootstrap;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> PlatformProvider.createConfigScreen(parent);
    }
}

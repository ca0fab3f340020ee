/*
 * Checks the settings store: load normalises bad values and writes them back, broken files leave
 * the given defaults, and profiles are saved, listed, restored, loaded and deleted under
 * saved-configs. All tests in the class share the game directory, and RarityGuiSettings keeps
 * static state, so each test starts by resetting the defaults.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import evrevel.rarity.core.config.RarityGuiData;
import evrevel.rarity.core.config.RarityGuiSettings;
import evrevel.rarity.core.config.RarityGuiStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiSettingsTest {
    @TempDir
    static Path gameDir;
    static Path dir;

    @BeforeAll
    static void loader() throws Exception {
        // Built once for the whole class, because the temporary directory is static.
        new FabricLoader(gameDir);
        dir = Files.createDirectories(gameDir.resolve("config/TD-Rarity"));
    }

    @BeforeEach
    void defaults() {
        // Clears static settings that an earlier test may have changed.
        RarityGuiSettings.resetDefaults();
    }

    private static void write(String name, String json) throws Exception {
        // Parent folders are created so profile files under saved-configs/<folder> can be written.
        Files.createDirectories(dir.resolve(name).getParent());
        Files.writeString(dir.resolve(name), json.replace('\'', '"'));
    }

    @Test
    void loadNormalisesValuesAndWritesThemBack() throws Exception {
        write("config.json", "{'Panel':{'Color':'orange','Theme':'color3','Language':' Polski ','ScrollSpeed':42},'Rarity':{'Inventory':false}}");
        RarityGuiSettings.load();
        // The unknown colour orange becomes green, color3 becomes color2, the padded ' Polski '
        // becomes pl and 42 becomes 10.
        assertEquals(List.of("green", "color2", "pl", 10), List.of(RarityGuiSettings.panelColor, RarityGuiSettings.panelTheme,
                RarityGuiSettings.guiLanguage, RarityGuiSettings.scrollSpeed));
        assertFalse(RarityGuiSettings.inventoryEnabled);
        // Hotbar is absent from the file, so it keeps its default.
        assertTrue(RarityGuiSettings.hotbarEnabled);
        JsonObject panel = JsonParser.parseString(Files.readString(dir.resolve("config.json"))).getAsJsonObject().getAsJsonObject("Panel");
        assertEquals("color2", panel.get("Theme").getAsString());
        assertEquals(10, panel.get("ScrollSpeed").getAsInt());
    }

    @Test
    void brokenSettingsFilesGiveTheDefaults() throws Exception {
        RarityGuiData defaults = new RarityGuiData(true, true, "green", "standard", "game", 5);
        for (String broken : List.of("{broken", "{'Panel':{'ScrollSpeed':'fast'},'Rarity':{}}", "{'Rarity':{'Hotbar':false}}")) {
            write("config.json", broken);
            // assertSame shows that load hands back the very defaults object: a wrongly typed
            // ScrollSpeed or a missing Panel rejects the whole file, so even Hotbar false is
            // ignored.
            assertSame(defaults, new RarityGuiStore().load(defaults), broken);
        }
    }

    @Test
    void profilesAreStoredSanitisedFoundByStoredNameRestoredAndDeleted() throws Exception {
        write("rarities.json", "{'Rarities':[]}");
        // Kept so the test can show that restoring puts back the exact text saved with the
        // profile.
        String saved = Files.readString(dir.resolve("rarities.json"));
        RarityGuiSettings.panelColor = "blue";
        assertTrue(RarityGuiSettings.saveProfile("a:b"));
        // The colon in a:b becomes an underscore in the folder name.
        Path folder = dir.resolve("saved-configs/a_b");
        assertTrue(Files.isRegularFile(folder.resolve("config.json")) && Files.isRegularFile(folder.resolve("rarities.json")));
        write("saved-configs/other/config.json", "{'ProfileName':'My Profile','Panel':{'Color':'pink'},'Rarity':{}}");
        // A folder is listed under its ProfileName when one is stored, otherwise under its folder
        // name.
        assertEquals(List.of("My Profile", "a_b"), RarityGuiSettings.getSavedProfiles());
        assertTrue(RarityGuiSettings.profileExists("My Profile"));

        write("rarities.json", "{'Rarities':[{'Name':'X','Priority':1}]}");
        RarityGuiSettings.panelColor = "red";
        // Restoring brings back both the panel colour and rarities.json as they were saved.
        assertTrue(RarityGuiSettings.restoreProfile("a:b"));
        assertEquals("blue", RarityGuiSettings.panelColor);
        assertEquals(saved, Files.readString(dir.resolve("rarities.json")));
        assertTrue(RarityGuiSettings.loadProfile("My Profile"));
        assertEquals("pink", RarityGuiSettings.panelColor);

        assertTrue(RarityGuiSettings.deleteProfile("a:b"));
        assertFalse(Files.exists(folder));
        // A second delete, and a restore of the deleted profile, both report false.
        assertFalse(RarityGuiSettings.deleteProfile("a:b"));
        assertFalse(RarityGuiSettings.restoreProfile("a:b"));
    }
}

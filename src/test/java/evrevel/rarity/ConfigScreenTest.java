/*
 * Drives the real config screen to check four things: its settings are saved to config.json and
 * survive a restart and a reset, sidebar search shows matching settings cards that work in place,
 * and the interface language follows both the game and the Language setting.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigScreenTest {
    @TempDir
    Path gameDir;

    private static String settings(ConfigUi ui) throws Exception {
        JsonObject root = ui.json("config.json").getAsJsonObject();
        JsonObject rarity = root.getAsJsonObject("Rarity");
        JsonObject panel = root.getAsJsonObject("Panel");
        // Booleans and the scroll speed come out as JSON text and the strings through getAsString,
        // giving for example "true true game standard green 5".
        return rarity.get("Inventory") + " " + rarity.get("Hotbar") + " " + panel.get("Language").getAsString() + " "
                + panel.get("Theme").getAsString() + " " + panel.get("Color").getAsString() + " " + panel.get("ScrollSpeed");
    }

    private static String message(ConfigUi ui, String button) throws Exception {
        // Reads the label a layout button currently shows, straight from its message field.
        return (String) GameRun.get(ui.field(button), "message");
    }

    @Test
    void settingsAreSavedLoadedAndReset() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            assertEquals("true true game standard green 5", settings(ui));
            ui.press("inventoryButton");
            ui.press("hotbarButton");
            ui.nav("settingsNavY");
            // Left from game gives en; right moves the theme from standard to color1 and the
            // colour from green to blue.
            ui.arrow("languageButton", false);
            ui.arrow("panelThemeButton", true);
            ui.arrow("panelColorButton", true);
            Object card = ui.invoke("cardBounds", 1);
            int x = (int) GameRun.get(card, "x"), y = (int) GameRun.get(card, "y");
            // Clicks near the lower right of card 1, which raises the scroll speed from 5 to 10.
            ui.click(x + (int) GameRun.get(card, "width") - 18, y + (int) GameRun.get(card, "height") - 8);
            assertEquals("false false en color1 blue 10", settings(ui));
        }
        try (GameRun game = new GameRun(gameDir)) {
            // Same game directory, now opened from the title screen, so these values were read
            // back from disk.
            ConfigUi ui = ConfigUi.open(game, false);
            assertEquals("Off", message(ui, "inventoryButton"));
            assertEquals("Color 1", message(ui, "panelThemeButton"));
            // Reset defaults updates the file and the button labels together.
            game.clickButton("Reset defaults");
            assertEquals("true true game standard green 5", settings(ui));
            assertEquals("On", message(ui, "inventoryButton"));
        }
    }

    @Test
    void sidebarSearchShowsSettingsCardsFromTheMainPage() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            search(ui, "configNavY", "theme");
            // Typing in the sidebar search replaces the page title with Search and hides the cards
            // that don't match.
            assertEquals("Search", ui.invoke("currentSectionTitle"));
            assertTrue((boolean) GameRun.get(ui.field("panelThemeButton"), "visible"));
            assertFalse((boolean) GameRun.get(ui.field("languageButton"), "visible"));
            assertFalse((boolean) GameRun.get(ui.field("inventoryButton"), "visible"));
            // The found card works in place.
            ui.arrow("panelThemeButton", true);
            assertTrue(settings(ui).contains(" color1 "), settings(ui));
            // The scroll-speed slider works in results from any page.
            search(ui, "configNavY", "scroll");
            // Card 9 is where the scroll slider is expected in these results; clicking it sets the
            // speed to 10.
            Object card = ui.invoke("cardBounds", 9);
            ui.click((int) GameRun.get(card, "x") + (int) GameRun.get(card, "width") - 18,
                    (int) GameRun.get(card, "y") + (int) GameRun.get(card, "height") - 8);
            assertTrue(settings(ui).endsWith(" 10"), settings(ui));
            // Results without the slider leave its place to the cards shown, on the Settings page too.
            search(ui, "settingsNavY", "hot");
            ui.press("hotbarButton");
            // Only the hotbar toggle changed; inventory stays true.
            assertTrue(settings(ui).startsWith("true false "), settings(ui));
        }
    }

    /** Selects a page (which clears the search), then searches from it. */
    private static void search(ConfigUi ui, String page, String text) throws Exception {
        ui.nav(page);
        // Text typed after this click goes into the sidebar search box.
        ui.click(ui.at("windowX") + 30, ui.at("sidebarSearchY") + 9);
        ui.game.send("type " + text, "tick");
    }

    @Test
    void guiReadsPolishForPolishGameAndFollowsTheLanguageSetting() throws Exception {
        // The game starts in Polish, so the default game language setting shows Polish labels.
        try (GameRun game = new GameRun(gameDir, "--lang", "pl_pl")) {
            ConfigUi ui = ConfigUi.open(game, true);
            assertEquals("Zamknij", message(ui, "closeButton"));
            ui.nav("settingsNavY");
            assertEquals("Ustawienia", ui.invoke("currentSectionTitle"));
            // Left from game lands on English and relabels the open screen at once, without
            // reopening it.
            ui.arrow("languageButton", false);
            assertEquals("Close", message(ui, "closeButton"));
            assertEquals("Settings", ui.invoke("currentSectionTitle"));
            assertEquals("English", message(ui, "languageButton"));
            assertFalse(game.clickButton("Close").contains("error:"));
            // Close leaves no screen open and prints no error.
            assertNull(game.screen());
        }
    }
}

/*
 * Works the items page of the config screen through clicks. It adds, edits and deletes a rule and
 * reads the result from items.json, filters by rarity and by search, scrolls, refuses an unknown
 * material, and keeps enchantments when a rule is edited. Editor fields are reached by offsets
 * from the open editor's top left, using the editor height the layout reports.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemsPageTest {
    /**
     * Footer offsets, in pixels right of the footer's left edge, of the add and save controls.
     */
    private static final int ADD = 157;
    private static final int SAVE = 37;

    @TempDir
    Path gameDir;

    /** The items.json rules as "material|rarity|name|enchantments". */
    private static List<String> rules(ConfigUi ui) throws Exception {
        List<String> rules = new ArrayList<>();
        for (JsonElement element : ui.json("items.json").getAsJsonArray()) {
            JsonObject rule = element.getAsJsonObject();
            // Enchantments go through toString, so an array shows as JSON text such as [] and a
            // missing key as null; each rule is expected to carry a Name.
            rules.add(rule.get("Material").getAsString() + "|" + rule.get("Rarity").getAsString() + "|"
                    + rule.get("Name").getAsString() + "|" + rule.get("Enchantments"));
        }
        return rules;
    }

    /** The materials of the tiles the items page shows, in order. */
    private static List<String> shown(ConfigUi ui) throws Exception {
        List<String> materials = new ArrayList<>();
        for (Object item : (List<?>) ui.invoke("filteredItems")) {
            materials.add(GameRun.call(item, "material") + "|" + GameRun.call(item, "rarity"));
        }
        return materials;
    }

    private static int editorHeight(ConfigUi ui) throws Exception {
        return ui.at("itemEditorHeight");
    }

    @Test
    void addEditAndDeleteAnItemRule() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            ui.nav("itemsNavY");
            ui.footer(ADD);
            ui.fill(editorHeight(ui), 18, "diamond");
            ui.footer(SAVE);
            List<String> rules = rules(ui);
            assertEquals(8, rules.size());
            // The seven default rules plus the new one, which comes first with rarity MYSTIC, an
            // empty name and no enchantments.
            assertEquals("diamond|MYSTIC||[]", rules.get(0));

            ui.tile(shown(ui).indexOf("diamond|MYSTIC"), false);
            ui.fill(editorHeight(ui), 54, "Gem");
            // The field at (238, 166) takes the level 2, saved as a single lower-case enchantment
            // name followed by 2.
            ui.fill(editorHeight(ui), 238, 166, "2");
            ui.footer(SAVE);
            rules = rules(ui);
            // Editing replaces the rule rather than adding one.
            assertEquals(8, rules.size());
            assertEquals(1, rules.stream().filter(rule -> rule.matches("diamond\\|MYSTIC\\|Gem\\|\\[\"[a-z]+ 2\"]")).count(), rules.toString());

            ui.tile(shown(ui).indexOf("diamond|MYSTIC"), true);
            rules = rules(ui);
            assertEquals(7, rules.size());
            assertEquals(0, rules.stream().filter(rule -> rule.startsWith("diamond|")).count());
        }
    }

    @Test
    void filterByRarityAndSearch() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            ui.nav("itemsNavY");
            assertEquals(7, shown(ui).size());
            ui.footer(100);
            // The footer control at offset 100 narrows the list to one rarity, here MYSTIC.
            assertEquals(List.of("DIAMOND_CHESTPLATE|MYSTIC", "DIAMOND_SWORD|MYSTIC"), shown(ui));
            ui.footer(5);
            ui.footer(5);
            // Two clicks at offset 5 move the filter on to COMMON.
            assertEquals(List.of("DIAMOND_SWORD|COMMON"), shown(ui));
            ui.footer(100);
            ui.click(ui.at("contentX") + 20, ui.at("sidebarSearchY") + 9);
            game.send("type chest", "tick");
            // The search narrows the list by the typed text.
            assertEquals(List.of("DIAMOND_CHESTPLATE|MYSTIC"), shown(ui));
        }
    }

    @Test
    void scrollMovesTheListOverFrames() throws Exception {
        // A small window makes the list longer than the page, so it can scroll.
        try (GameRun game = new GameRun(gameDir, "--size", "480x270")) {
            ConfigUi ui = ConfigUi.open(game, true);
            ui.nav("itemsNavY");
            game.send("scroll " + (ui.at("contentX") + 20) + " " + ui.at("pageListTop") + " -3", "tick 20");
            // After twenty ticks the scroll offset only has to be above zero.
            assertTrue((float) ui.invoke("contentScroll") > 0, game.output());
        }
    }

    @Test
    void invalidMaterialKeepsSaveFromWriting() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            String before = game.file("items.json");
            ui.nav("itemsNavY");
            ui.footer(ADD);
            ui.fill(editorHeight(ui), 18, "not_an_item");
            ui.footer(SAVE);
            assertEquals(before, game.file("items.json"));
            // The editor stays open with the rule under edit.
            assertNotNull(ui.field("editingItem"));
        }
    }

    @Test
    void editFromTheTitleScreenKeepsEnchantments() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, false);
            ui.nav("itemsNavY");
            // Without a world, the second tile is the default enchanted sword rule.
            assertEquals("DIAMOND_SWORD|MYSTIC", shown(ui).get(1));
            ui.tile(1, false);
            ui.fill(editorHeight(ui), 54, "Blade");
            ui.footer(SAVE);
            // Outside a world the enchantments are kept as stored, in upper case and in their
            // order.
            assertEquals("DIAMOND_SWORD|MYSTIC|Blade|[\"SHARPNESS 5\",\"UNBREAKING 3\"]",
                    rules(ui).stream().filter(rule -> rule.contains("Blade")).findFirst().orElse(rules(ui).toString()));
        }
    }

    @Test
    void editInAWorldKeepsAnEnchantmentWithAnUnreadableLevel() throws Exception {
        // The rule file exists before the game starts and replaces the defaults, so the whole file
        // ends up as one rule.
        Files.createDirectories(gameDir.resolve("config/TD-Rarity"));
        Files.writeString(gameDir.resolve("config/TD-Rarity/items.json"),
                "[{\"Rarity\":\"RARE\",\"Material\":\"stick\",\"Enchantments\":[\"SHARPNESS x\",\"UNBREAKING 3\"]}]");
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            ui.nav("itemsNavY");
            ui.tile(0, false);
            ui.fill(editorHeight(ui), 54, "Wand");
            ui.footer(SAVE);
            // In a world the readable enchantment is rewritten as unbreaking 3 and put first,
            // while SHARPNESS x, whose level can't be read, is kept as written after it.
            assertEquals(List.of("stick|RARE|Wand|[\"unbreaking 3\",\"SHARPNESS x\"]"), rules(ui));
        }
    }
}

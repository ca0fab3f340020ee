/*
 * Writes rarities and item rules straight into the config folder and reloads them with
 * ManagerItemColor.loadConfig. It then checks getColors on item stacks built from the registry.
 * The cases cover priority ties broken by file order, alpha handling, a dropped rarity with a bad
 * colour, a blank rarity falling back to the lowest one, name fragments with formatting codes,
 * exact enchantment levels and refresh on reload.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evrevel.rarity.family.mc_26_x.effect.ManagerItemColor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleMatchingTest {
    /**
     * The temporary folder is static and shared by every test; each test calls load, which
     * overwrites both files, so no rules carry over between tests in any order.
     */
    @TempDir
    static Path gameDir;
    static Path dir;

    @BeforeAll
    static void loader() throws Exception {
        // The loader is created once so the manager's config folder resolves under gameDir.
        new FabricLoader(gameDir);
        dir = Files.createDirectories(gameDir.resolve("config/TD-Rarity"));
    }

    private static void load(String rarities, String items) throws Exception {
        Files.writeString(dir.resolve("rarities.json"), ("{'Rarities':[" + rarities + "]}").replace('\'', '"'));
        Files.writeString(dir.resolve("items.json"), ("[" + items + "]").replace('\'', '"'));
        // join waits for the reload to finish before any colour is read.
        ManagerItemColor.loadConfig().join();
    }

    private static ItemStack stack(String item) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(item)));
    }

    /**
     * Arguments come in id, level pairs, so sword("sharpness", 5, "unbreaking", 3) gives two
     * enchantments; the LinkedHashMap keeps them in the order given.
     */
    private static ItemStack sword(Object... idsAndLevels) {
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        for (int i = 0; i < idsAndLevels.length; i += 2) {
            ResourceKey<Enchantment> key = new ResourceKey<>(Identifier.withDefaultNamespace((String) idsAndLevels[i]));
            levels.put(new Holder<>(key, new Enchantment()), (Integer) idsAndLevels[i + 1]);
        }
        ItemStack stack = stack("diamond_sword");
        stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(levels));
        return stack;
    }

    @Test
    void highestPriorityRuleWinsAndFileOrderBreaksTies() throws Exception {
        load("{'Name':'LOW','Priority':10,'Colors':['#0000FF']},{'Name':'ZED','Priority':50,'Colors':['#80112233','FF8800']},"
                        + "{'Name':'ALPHA','Priority':50,'Colors':['#00FF00']}",
                "{'Rarity':'LOW'},{'Rarity':'zed','Material':'minecraft:DIAMOND_SWORD'},{'Rarity':'ALPHA','Material':'diamond_sword'}");
        // ZED and ALPHA both beat LOW at priority 50, and ZED comes first in the file. "zed" and
        // "minecraft:DIAMOND_SWORD" still match despite case. "#80112233" keeps its alpha 80,
        // while "FF8800", which has no #, gets alpha FF.
        assertArrayEquals(new int[] {0x80112233, 0xFFFF8800}, ManagerItemColor.getColors(stack("diamond_sword")));
        // The rule without a material applies to any item.
        assertArrayEquals(new int[] {0xFF0000FF}, ManagerItemColor.getColors(stack("stick")));
    }

    @Test
    void badColourDropsItsRarityAndBlankRarityFallsBackToTheLowestLeft() throws Exception {
        load("{'Name':'BAD','Priority':1,'Colors':['#FFFFFF','#12345']},{'Name':'LOWEST','Priority':5,'Colors':['#010203']},"
                        + "{'Name':'MID','Priority':20,'Colors':['#111111']}",
                "{'Rarity':'BAD','Material':'diamond'},{'Rarity':' ','Material':'stone'}");
        // "#12345" has five digits, so the whole BAD rarity is dropped and its diamond rule gives
        // null. The blank stone rarity then falls to LOWEST (priority 5), the lowest that is left.
        assertNull(ManagerItemColor.getColors(stack("diamond")));
        assertArrayEquals(new int[] {0xFF010203}, ManagerItemColor.getColors(stack("stone")));
    }

    @Test
    void nameFragmentMatchesTheNameWithoutFormattingCodes() throws Exception {
        load("{'Name':'R','Priority':1,'Colors':['#ABCDEF']}", "{'Rarity':'R','Material':'diamond_sword','Name':' Dragon Blade '}");
        ItemStack named = stack("diamond_sword");
        // With the formatting codes removed the name reads "Old Dragon Blade", which contains the
        // trimmed fragment "Dragon Blade"; "Dragon Knife" does not.
        named.set(DataComponents.CUSTOM_NAME, Component.literal("\u00a76Old Dragon \u00a7lBlade\u00a7r"));
        ItemStack other = stack("diamond_sword");
        other.set(DataComponents.CUSTOM_NAME, Component.literal("Dragon Knife"));
        assertArrayEquals(new int[] {0xFFABCDEF}, ManagerItemColor.getColors(named));
        assertNull(ManagerItemColor.getColors(other));
    }

    @Test
    void enchantmentsMatchAtExactLevelsWithNamespacesStripped() throws Exception {
        load("{'Name':'R','Priority':1,'Colors':['#ABCDEF']}",
                "{'Rarity':'R','Material':'diamond_sword','Enchantments':['minecraft:Sharpness 5',' unbreaking 3']}");
        // Each listed enchantment must be present at its exact level, and extra ones such as
        // mending are allowed. The "minecraft:" prefix, case and spaces in the rule are ignored,
        // so level 4 or a missing unbreaking gives null.
        assertArrayEquals(new int[] {0xFFABCDEF}, ManagerItemColor.getColors(sword("sharpness", 5, "unbreaking", 3, "mending", 1)));
        assertNull(ManagerItemColor.getColors(sword("sharpness", 4, "unbreaking", 3)));
        assertNull(ManagerItemColor.getColors(sword("sharpness", 5)));
    }

    @Test
    void reloadRefreshesColoursCachedForTheSameStack() throws Exception {
        // The same stack objects are queried before and after the reload, so any colour cached for
        // them must be dropped: stone turns from 111111 to 222222, and diamond goes from null to
        // 222222.
        ItemStack stone = stack("stone");
        ItemStack diamond = stack("diamond");
        load("{'Name':'R','Priority':1,'Colors':['#111111']}", "{'Rarity':'R','Material':'stone'}");
        assertArrayEquals(new int[] {0xFF111111}, ManagerItemColor.getColors(stone));
        assertNull(ManagerItemColor.getColors(diamond));
        load("{'Name':'R','Priority':1,'Colors':['#222222']}", "{'Rarity':'R','Material':'stone'},{'Rarity':'R','Material':'diamond'}");
        assertArrayEquals(new int[] {0xFF222222}, ManagerItemColor.getColors(stone));
        assertArrayEquals(new int[] {0xFF222222}, ManagerItemColor.getColors(diamond));
    }
}

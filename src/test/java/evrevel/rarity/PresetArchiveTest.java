/*
 * Builds a preset zip among the test classes' resources and applies it with
 * ManagerItemColor.applyConfig. It checks that the "../evil.json" entry is not written outside the
 * config folder and that the preset's colour applies to stone. A missing preset must return false
 * and leave the written rarities file in place.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evrevel.rarity.family.mc_26_x.effect.ManagerItemColor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PresetArchiveTest {
    @TempDir
    Path gameDir;

    @Test
    void presetZipIsExtractedOnlyInsideTheConfigFolder() throws Exception {
        // The loader is built on gameDir first, so the config/TD-Rarity paths checked below lie in
        // this test's temporary folder.
        new FabricLoader(gameDir);
        // The code source of this class is the compiled test classes folder, so the zip is created
        // where the preset lookup can find it.
        Path configs = Path.of(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("assets/rarity/configs");
        Path zip = Files.createDirectories(configs).resolve("unit_preset.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            entry(out, "rarities.json", "{'Rarities':[{'Name':'GOLD','Priority':7,'Colors':['#123456']}]}");
            entry(out, "items.json", "[{'Rarity':'GOLD','Material':'stone'}]");
            entry(out, "../evil.json", "{}");
        }
        try {
            // The mixed-case name still finds unit_preset.zip.
            assertTrue(ManagerItemColor.applyConfig("Unit_Preset").join());
        } finally {
            // Deleting in finally keeps the zip out of the shared classes folder even when the
            // assertion fails.
            Files.delete(zip);
        }
        assertFalse(Files.exists(gameDir.resolve("config/evil.json")));
        ItemStack stone = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("stone")));
        // "#123456" has no alpha, so it gets FF, and "stone" without a namespace matches
        // minecraft:stone.
        assertArrayEquals(new int[] {0xFF123456}, ManagerItemColor.getColors(stone));
        // A preset that does not exist leaves the current files alone.
        assertFalse(ManagerItemColor.applyConfig("absent").join());
        assertTrue(Files.readString(gameDir.resolve("config/TD-Rarity/rarities.json")).contains("GOLD"));
    }

    private static void entry(ZipOutputStream out, String name, String json) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        // Single quotes are swapped for double quotes, so the JSON in the calls above stays
        // readable in Java strings.
        out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}

// Stand-in for the game's options: the key mapping list, saved as "key_NAME:CODE" lines in options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public KeyMapping[] keyMappings = {
        new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, KeyMapping.Category.MOVEMENT),
        new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, KeyMapping.Category.INVENTORY),
        new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, KeyMapping.Category.MULTIPLAYER)
    };
    private final Path file;

    /** Reads options.txt of the game directory, as the game does when it starts. */
    public Options(Path gameDir) {
        this.file = gameDir.resolve("options.txt");
        load();
    }

    /** Gives each listed mapping its saved key; mappings not listed keep theirs. */
    public void load() {
        try {
            List<String> lines = Files.exists(file) ? Files.readAllLines(file) : List.of();
            for (KeyMapping mapping : keyMappings) {
                for (String line : lines) {
                    if (line.startsWith("key_" + mapping.getName() + ":")) {
                        mapping.setKey(Integer.parseInt(line.substring(line.indexOf(':') + 1).trim()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the key of every listed mapping, as the controls screen does after a change. */
    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.getKey());
        }
        try {
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

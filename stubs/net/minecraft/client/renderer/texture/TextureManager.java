// Stand-in for the game's texture manager: registered textures, else images from the class path.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> registered = new HashMap<>();
    private final Map<Identifier, BufferedImage> loaded = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        registered.put(id, texture);
    }

    /** The image for ns:path: a registered texture, else assets/ns/path; null when neither exists. */
    public BufferedImage getImage(Identifier id) {
        DynamicTexture texture = registered.get(id);
        return texture != null ? texture.image() : loaded.computeIfAbsent(id, TextureManager::load);
    }

    private static BufferedImage load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : ImageIO.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for the game client: its state, the open screen, ticks and frames.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public ClientLevel level;
    public Player player;
    public Screen screen;
    public int mouseX;
    public int mouseY;
    private final int width;
    private final int height;
    private final PrintStream out;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private BufferedImage frame;

    /** The GUI is width x height at scale 1; screen changes are reported to out. */
    public Minecraft(Path gameDir, int width, int height, PrintStream out) {
        this.options = new Options(gameDir);
        this.width = width;
        this.height = height;
        this.out = out;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues a task for the start of the next tick (any thread). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null) {
            old.removed();
        }
        this.screen = screen;
        if (old != screen) {
            out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        }
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    /** Runs the queued tasks, fires the end-of-tick event and draws a frame; a frame passes one tick. */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, textureManager);
        graphics.fill(0, 0, width, height, 0xFF000000);
        if (level != null) {
            graphics.fillGradient(0, 0, width, height, 0xFF78A7FF, 0xFF5A8F3C);
            gui.extractRenderState(graphics);
        }
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, 1f);
        }
    }

    /** The last frame drawn (null before the first tick). */
    public BufferedImage getFrame() {
        return frame;
    }
}

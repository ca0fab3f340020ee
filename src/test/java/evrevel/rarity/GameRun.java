package evrevel.rarity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standin.launch.Launcher;

/**
 * Runs the game with the mod through the stand-in launcher (mixins applied) on its own thread,
 * one typed command at a time, and lets a test look at the game between commands.
 */
final class GameRun implements AutoCloseable {
    private static final String END = "\u0000end";

    final Path gameDir;
    final Path configDir;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final Semaphore idle = new Semaphore(0);
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Thread thread;
    private volatile Throwable failure;

    GameRun(Path gameDir, String... options) throws InterruptedException {
        this.gameDir = gameDir;
        this.configDir = gameDir.resolve("config/TD-Rarity");
        String[] args = new String[options.length + 2];
        args[0] = "--gameDir";
        args[1] = gameDir.toString();
        System.arraycopy(options, 0, args, 2, options.length);
        PrintStream out = new PrintStream(output, true, StandardCharsets.UTF_8);
        thread = new Thread(() -> {
            try {
                Launcher.run(args, new LineReader(), out);
            } catch (Throwable e) {
                failure = e;
            } finally {
                idle.release();
            }
        });
        thread.start();
        waitIdle();
    }

    /** Sends each command, waits until the game asks for the next line and returns what it printed. */
    String send(String... commands) throws InterruptedException {
        int start = output.size();
        for (String command : commands) {
            lines.put(command);
            waitIdle();
        }
        return output.toString(StandardCharsets.UTF_8).substring(start);
    }

    /** Lets the mod's background config loads finish, then runs a tick so queued work runs too. */
    String settle() throws InterruptedException {
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        return send("tick 2");
    }

    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    String file(String name) throws IOException {
        Path path = configDir.resolve(name);
        return Files.exists(path) ? Files.readString(path) : "";
    }

    /** The game's {@code Minecraft} instance of this run. */
    Object minecraft() throws ReflectiveOperationException {
        return Class.forName("net.minecraft.client.Minecraft", true, thread.getContextClassLoader())
                .getMethod("getInstance").invoke(null);
    }

    Object screen() throws ReflectiveOperationException {
        return get(minecraft(), "screen");
    }

    BufferedImage frame() throws ReflectiveOperationException {
        return (BufferedImage) minecraft().getClass().getMethod("getFrame").invoke(minecraft());
    }

    /** Clicks the centre of the open config screen's visible button showing this text. */
    String clickButton(String label) throws ReflectiveOperationException, InterruptedException {
        for (Object button : (List<?>) get(get(screen(), "layout"), "buttons")) {
            if (label.equals(get(button, "message")) && (boolean) get(button, "visible")) {
                return click(button);
            }
        }
        throw new AssertionError("no visible button " + label);
    }

    /** Clicks the centre of one of the config screen's buttons and ticks. */
    String click(Object button) throws ReflectiveOperationException, InterruptedException {
        int x = (int) get(button, "x") + (int) get(button, "width") / 2;
        int y = (int) get(button, "y") + (int) get(button, "height") / 2;
        return send("click " + x + " " + y, "tick");
    }

    /** Calls a no-argument method, private ones included, of a game or mod object. */
    static Object call(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    return method.invoke(target);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object get(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private void waitIdle() throws InterruptedException {
        if (!idle.tryAcquire(60, TimeUnit.SECONDS)) {
            throw new AssertionError("the game did not answer:\n" + output());
        }
        if (failure != null) {
            throw new AssertionError("the game stopped: " + failure + "\n" + output(), failure);
        }
    }

    @Override
    public void close() throws InterruptedException {
        lines.put(END);
        thread.join(60_000);
    }

    /** Hands the game one queued line at a time and reports idle whenever it waits for one. */
    private final class LineReader extends Reader {
        private String pending = "";

        @Override
        public int read(char[] buffer, int offset, int length) throws IOException {
            if (pending.isEmpty()) {
                idle.release();
                try {
                    String line = lines.take();
                    if (line.equals(END)) {
                        return -1;
                    }
                    pending = line + "\n";
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            int count = Math.min(length, pending.length());
            pending.getChars(0, count, buffer, offset);
            pending = pending.substring(count);
            return count;
        }

        @Override
        public void close() {
        }
    }
}

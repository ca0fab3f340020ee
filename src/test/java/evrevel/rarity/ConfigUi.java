package evrevel.rarity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;

/** Drives the open config screen by clicks at the layout's own geometry. */
final class ConfigUi {
    final GameRun game;

    ConfigUi(GameRun game) {
        this.game = game;
    }

    /** Starts the game, joins (or stays on the title screen) and opens the config screen. */
    static ConfigUi open(GameRun game, boolean join) throws Exception {
        game.settle();
        game.send(join ? "join" : "tick", join ? "chat /td-rarity" : "modmenu", "tick");
        if (!game.screen().getClass().getSimpleName().equals("RarityConfigScreen")) {
            throw new AssertionError("config screen not open: " + game.output());
        }
        return new ConfigUi(game);
    }

    Object layout() throws ReflectiveOperationException {
        return GameRun.get(game.screen(), "layout");
    }

    Object invoke(String name, Object... args) throws ReflectiveOperationException {
        for (Method method : layout().getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (args.length == 0 || method.getParameterTypes()[0] == int.class
                            || method.getParameterTypes()[0].isInstance(args[0]))) {
                method.setAccessible(true);
                return method.invoke(layout(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    int at(String name, Object... args) throws ReflectiveOperationException {
        return (int) invoke(name, args);
    }

    Object field(String name) throws ReflectiveOperationException {
        return GameRun.get(layout(), name);
    }

    void click(int x, int y) throws Exception {
        game.send("click " + x + " " + y, "tick");
    }

    /** Clicks a sidebar row: configNavY, raritiesNavY, itemsNavY, profilesNavY, settingsNavY. */
    void nav(String row) throws Exception {
        click(at("windowX") + 40, at(row) + 5);
    }

    /** Clicks a footer control, dx pixels right of the footer's left edge. */
    void footer(int dx) throws Exception {
        click(at("windowX") + at("sidebarWidth") + 12 + dx, at("footerButtonY") + 7);
    }

    /** Clicks the Edit or Delete action of the index-th tile on the items or rarities page. */
    void tile(int index, boolean delete) throws Exception {
        Object card = invoke("pageTileBounds", index);
        int actionWidth = (int) invoke("pageActionWidth", card);
        int deleteX = (int) GameRun.get(card, "x") + (int) GameRun.get(card, "width") - actionWidth - 8;
        click((delete ? deleteX : deleteX - actionWidth - 4) + actionWidth / 2, (int) GameRun.get(card, "y") + 13);
    }

    /** Clicks an editor field at (dx, dy) from the open editor's top left, then replaces its text. */
    void fill(int editorHeight, int dy, String text) throws Exception {
        fill(editorHeight, 20, dy, text);
    }

    void fill(int editorHeight, int dx, int dy, String text) throws Exception {
        int width = Math.min(300, at("contentWidth") - 16);
        click(at("contentX") + (at("contentWidth") - width) / 2 + dx, at("editorY", editorHeight) + dy + 9);
        game.send("key 65 2", "type " + text, "tick");
    }

    /** Clicks the arrow zone (left or right) of a layout button field such as languageButton. */
    void arrow(String button, boolean right) throws Exception {
        Object b = field(button);
        int x = (int) GameRun.get(b, "x");
        click(right ? x + (int) GameRun.get(b, "width") - 5 : x + 5, (int) GameRun.get(b, "y") + 7);
    }

    void press(String button) throws Exception {
        game.click(field(button));
    }

    JsonElement json(String name) throws Exception {
        return JsonParser.parseString(game.file(name));
    }
}

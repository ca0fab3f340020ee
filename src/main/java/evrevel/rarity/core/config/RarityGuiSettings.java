/*
 * Keeps the GUI settings in public static fields and persists them through a single
 * RarityGuiStore. Data crosses that boundary as a RarityGuiData record: snapshot copies the fields
 * into a record for saving. apply copies a loaded record back while forcing each value into its
 * allowed set or range. Profile loading uses both directions, so a loaded profile is normalized
 * and then written as the active settings. A fixed layout table of offsets and style numbers is
 * also built here, and guiValue and guiInt read it with caller-supplied fallbacks.
 */
package evrevel.rarity.core.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RarityGuiSettings {

    public static boolean inventoryEnabled = true;
    public static boolean hotbarEnabled    = true;
    public static String panelColor      = "green"; // red, green, blue, pink, yellow, violet
    public static String panelTheme      = "standard"; // standard, color1, color2
    public static String guiLanguage     = "game"; // game, en, pl
    /**
     * Values outside 1 to 10 are clamped by apply.
     */
    public static int scrollSpeed      = 5; // 1-10

    /**
     * Built once at class initialization and not changed afterwards; maps an element key to its
     * property numbers, where -1 means no value.
     */
    private static final Map<String, Map<String, Double>> GUI_LAYOUT = createGuiLayout();

    private static final RarityGuiStore STORE = new RarityGuiStore();

    public static void load() {
        // The current field values serve as defaults, so a missing or broken file keeps them.
        // Writing back afterwards stores the normalized values and fills in any keys the file
        // lacked.
        apply(STORE.load(snapshot()));
        STORE.save(snapshot());
    }

    public static void save() {
        STORE.save(snapshot());
    }

    /**
     * These values must match the field initializers above; save runs afterwards so the reset is
     * persisted.
     */
    public static void resetDefaults() {
        inventoryEnabled = true;
        hotbarEnabled = true;
        panelColor = "green";
        panelTheme = "standard";
        guiLanguage = "game";
        scrollSpeed = 5;
        save();
    }

    public static List<String> getSavedProfiles() {
        return STORE.getSavedProfiles();
    }

    public static boolean saveProfile(String profileName) {
        return STORE.saveProfile(profileName, snapshot());
    }

    public static boolean profileExists(String profileName) {
        return STORE.profileExists(profileName);
    }

    public static boolean loadProfile(String profileName) {
        RarityGuiData current = snapshot();
        RarityGuiData loaded = STORE.loadProfile(profileName, current);
        // STORE.loadProfile returns the very defaults object it was given when the profile is
        // missing, unreadable or lacks the Panel and Rarity sections, so a reference comparison
        // detects failure; a successful read always builds a new record.
        if (loaded == current) return false;
        apply(loaded);
        save();
        return true;
    }

    public static boolean restoreProfile(String profileName) {
        boolean restored = loadProfile(profileName);
        // The store call is placed first so it always runs; with restored on the left, a
        // successful settings load would short-circuit the copying of rarities.json and
        // items.json. The result is true if either part succeeded.
        return STORE.restoreProfileContent(profileName) || restored;
    }

    public static boolean deleteProfile(String profileName) {
        return STORE.deleteProfile(profileName);
    }

    public static File getConfigFile() {
        return STORE.getFile();
    }

    /**
     * Returns the layout number for property under key, or defaultValue when the key or property
     * is unknown or still holds -1. For example guiValue("window", "topbarHeight", 30) gives 42,
     * while guiValue("window", "width", 300) gives 300 because width is only registered.
     */
    public static double guiValue(String key, String property, double defaultValue) {
        Map<String, Double> values = GUI_LAYOUT.get(key);
        if (values != null && values.containsKey(property)) {
            double value = values.get(property);
            // -1 marks a property without a configured value
            return value == -1 ? defaultValue : value;
        }
        return defaultValue;
    }

    public static int guiInt(String key, String property, int defaultValue) {
        // Math.round rounds half up, so a stored 2.5 becomes 3.
        return (int) Math.round(guiValue(key, property, defaultValue));
    }

    private static RarityGuiData snapshot() {
        return new RarityGuiData(
                inventoryEnabled,
                hotbarEnabled,
                panelColor,
                panelTheme,
                guiLanguage,
                scrollSpeed
        );
    }

    private static void apply(RarityGuiData data) {
        inventoryEnabled = data.inventoryEnabled();
        hotbarEnabled = data.hotbarEnabled();
        // Unknown colours fall back to green.
        panelColor = switch (data.panelColor()) {
            case "red", "green", "blue", "pink", "yellow", "violet" -> data.panelColor();
            default -> "green";
        };
        panelTheme = switch (data.panelTheme()) {
            case "color1" -> "color1";
            // Both "color2" and "color3" map to "color2", so a stored "color3" is written back as
            // "color2" on the next save.
            case "color2", "color3" -> "color2";
            default -> "standard";
        };
        // Matching is trimmed and case-insensitive and accepts full names as aliases; for example
        // " Polski " becomes "pl", while null or anything unrecognized becomes "game".
        String language = data.guiLanguage() == null ? "" : data.guiLanguage().trim().toLowerCase(Locale.ROOT);
        guiLanguage = switch (language) {
            case "pl", "polish", "polski" -> "pl";
            case "en", "english" -> "en";
            default -> "game";
        };
        // Clamps to 1..10; for example 0 becomes 1 and 15 becomes 10.
        scrollSpeed = Math.max(1, Math.min(10, data.scrollSpeed()));
    }

    /**
     * Each element is first registered with addLayout, which gives every listed property and
     * "size" the value -1, and is then given numbers with setLayout. Order matters because
     * addLayout replaces a key's whole map, so calling it after setLayout for the same key would
     * wipe the numbers. Registered but unset properties, such as the window's width and height,
     * stay at -1 so callers' defaults apply.
     */
    private static Map<String, Map<String, Double>> createGuiLayout() {
        Map<String, Map<String, Double>> layout = new LinkedHashMap<>();

        addLayout(layout, "window", "width", "height", "x", "y", "topbarHeight", "footerHeight", "contentPadding", "cardGap");
        setLayout(layout, "window", "topbarHeight", 42, "footerHeight", 38, "contentPadding", 8, "cardGap", 4);

        addLayout(layout, "sidebar", "width", "panelY", "brandDividerY", "searchY", "searchHeight", "searchTextY", "searchDividerY", "configY", "commandsY", "profilesY", "settingsY", "dividerProfilesY", "dividerSettingsY", "navTextY", "navIconY");
        setLayout(layout, "sidebar",
                "panelY", 2,
                "brandDividerY", 42,
                "searchY", 47,
                "searchHeight", 18,
                "searchTextY", 5,
                "searchDividerY", 22,
                "configY", 76,
                "commandsY", 139,
                "profilesY", 294,
                "settingsY", 315,
                "navTextY", 5,
                "navIconY", 3
        );

        for (String key : new String[]{"search", "rarityConfig", "commands", "profiles", "settings"}) {
            addLayout(layout, "text.sidebar." + key, "y", "iconY");
        }
        setLayout(layout, "text.sidebar.search", "y", 5);
        setLayout(layout, "text.sidebar.rarityConfig", "y", 5, "iconY", 1);
        setLayout(layout, "text.sidebar.commands", "y", 5, "iconY", 1);
        setLayout(layout, "text.sidebar.profiles", "y", 5, "iconY", 1);
        setLayout(layout, "text.sidebar.settings", "y", 5, "iconY", 1);
        // The sidebar key was registered earlier, so these two values join its existing map rather
        // than replacing it.
        setLayout(layout, "sidebar",
                "dividerProfilesY", 288,
                "dividerSettingsY", 332
        );

        String[] cardKeys = new String[]{"type", "color", "commandOpen", "commandReload", "settingsColor", "settingsLanguage", "settingsPanelTheme", "settingsScrollSpeed"};
        for (String key : cardKeys) {
            addLayout(layout, "card." + key, "x", "y", "width", "height");
            addLayout(layout, "text." + key + ".title", "x", "y", "width", "height");
            addLayout(layout, "text." + key + ".badge", "x", "y", "width", "height");
            // Every card title starts at y 6; the two command cards are overridden after the loop.
            setLayout(layout, "text." + key + ".title", "x", 0, "y", 6);
            setLayout(layout, "text." + key + ".badge", "x", 7, "width", 96, "height", 11);
        }
        addLayout(layout, "text.commandOpen.description", "x", "y", "width", "height");
        addLayout(layout, "text.commandReload.description", "x", "y", "width", "height");
        // Replaces the y of 6 set in the loop with 8 for the command cards.
        setLayout(layout, "text.commandOpen.title", "x", 0, "y", 8);
        setLayout(layout, "text.commandOpen.description", "x", 0, "y", 20);
        setLayout(layout, "text.commandReload.title", "x", 0, "y", 8);
        setLayout(layout, "text.commandReload.description", "x", 0, "y", 20);

        for (String key : new String[]{"type", "color", "panelColor", "language", "panelTheme", "openConfig", "reset", "close"}) {
            addLayout(layout, "button." + key, "x", "y", "width", "height");
            addLayout(layout, "text.button." + key, "y");
            setLayout(layout, "text.button." + key, "y", 3);
        }

        addLayout(layout, "text.section_title", "x", "y");
        addLayout(layout, "text.brand", "x", "y", "scale", "letterSpacing");
        addLayout(layout, "text.slider.value", "y");
        addLayout(layout, "text.fontBaseline", "y");
        setLayout(layout, "text.section_title", "y", 14);
        setLayout(layout, "text.brand", "x", 0, "y", 14, "scale", 2, "letterSpacing", 0);
        // Negative offsets are usable; only exactly -1 is read as unset.
        setLayout(layout, "text.slider.value", "y", -8);
        setLayout(layout, "text.fontBaseline", "y", 0);

        addLayout(layout, "profiles", "nameY", "inputY", "inputTextY", "saveTextY", "dividerY", "listY", "listTextY");
        setLayout(layout, "profiles",
                "nameY", -2,
                "inputY", 11,
                "inputTextY", 5,
                "saveTextY", 3,
                "dividerY", 36,
                "listY", 44,
                "listTextY", 5
        );

        addLayout(layout, "dropdown", "itemTextY");
        setLayout(layout, "dropdown", "itemTextY", 6);

        addLayout(layout, "footer", "dividerY", "panelY");
        setLayout(layout, "footer", "dividerY", 0, "panelY", 1);

        addLayout(layout, "topbar", "panelY", "dividerY");
        setLayout(layout, "topbar", "panelY", 2);

        addLayout(layout, "style",
                "panelRadius",
                "panelInnerRadius",
                "sidebarRadius",
                "topBarRadius",
                "footerRadius",
                "cardRadius",
                "cardInnerRadius",
                "badgeRadius",
                "badgeAccentRadius",
                "toggleInset",
                "toggleKnobWidth"
        );
        setLayout(layout, "style",
                "panelRadius", 0,
                "panelInnerRadius", 0,
                "sidebarRadius", 0,
                "topBarRadius", 0,
                "footerRadius", 0,
                "cardRadius", 0,
                "cardInnerRadius", 0,
                "badgeRadius", 0,
                "badgeAccentRadius", 0,
                "toggleInset", 2,
                "toggleKnobWidth", 8
        );

        return layout;
    }

    /**
     * A "size" property is always present, at -1 unless set later; registering a key a second time
     * drops its earlier values.
     */
    private static void addLayout(Map<String, Map<String, Double>> layout, String key, String... properties) {
        Map<String, Double> values = new LinkedHashMap<>();
        for (String property : properties) {
            values.put(property, -1.0);
        }
        values.putIfAbsent("size", -1.0);
        layout.put(key, values);
    }

    // values are alternating property names and numbers
    private static void setLayout(Map<String, Map<String, Double>> layout, String key, Object... values) {
        // A key that was never registered gets a fresh map here, without a "size" entry. Pairs are
        // read two at a time: a trailing unpaired name is ignored, and a name that is not a String
        // or a value that is not a Number throws ClassCastException.
        Map<String, Double> properties = layout.computeIfAbsent(key, ignored -> new LinkedHashMap<>());
        for (int i = 0; i + 1 < values.length; i += 2) {
            properties.put((String) values[i], ((Number) values[i + 1]).doubleValue());
        }
    }
}

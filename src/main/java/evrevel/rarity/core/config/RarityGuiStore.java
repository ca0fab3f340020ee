/*
 * Persists the GUI settings as config.json inside the TD-Rarity folder of the Fabric config
 * directory, and keeps named profiles in its saved-configs subfolder. Each profile is a folder
 * named from the sanitized profile name, holding its own config.json plus copies of rarities.json
 * and items.json from the main folder. Reads fall back to the caller's defaults on a missing
 * section or any error instead of throwing. Writes report failure only as a false result or not at
 * all. profileFile resolves a name by trying the sanitized folder first, then a stored
 * ProfileName.
 */
package evrevel.rarity.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class RarityGuiStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Main settings file; its parent folder also holds the profiles folder and the rarities.json
     * and items.json that are copied to and from profiles.
     */
    private final File file;

    public RarityGuiStore() {
        this.file = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("TD-Rarity/config.json")
                .toFile();
    }

    /**
     * A missing file is created from defaults. Any read or parse failure, including a value Gson
     * cannot convert, returns defaults whole rather than a mix of parsed and default fields.
     */
    public RarityGuiData load(RarityGuiData defaults) {
        try {
            ensureParentFolder();

            if (!file.exists()) {
                save(defaults);
                return defaults;
            }

            try (FileReader fr = new FileReader(file)) {
                JsonObject root = GSON.fromJson(fr, JsonObject.class);
                return read(root, defaults);
            }

        } catch (Exception e) {
            return defaults;
        }
    }

    public void save(RarityGuiData data) {
        try {
            ensureParentFolder();
            // Errors are swallowed, so callers cannot tell whether the write happened.
            write(file, data);
        } catch (Exception ignored) {}
    }

    public List<String> getSavedProfiles() {
        // Folders without a readable config.json are still listed, under their folder name.
        File[] profiles = profilesFolder().listFiles(File::isDirectory);
        if (profiles == null) return List.of();

        List<String> names = new ArrayList<>();
        for (File profile : profiles) {
            File profileFile = new File(profile, "config.json");
            // A ProfileName stored in the profile's config.json takes precedence over the folder
            // name.
            names.add(readProfileName(profileFile, profile.getName()));
        }
        // Natural String order is case-sensitive, so uppercase names sort before lowercase ones.
        names.sort(Comparator.naturalOrder());
        return names;
    }

    public boolean saveProfile(String profileName, RarityGuiData data) {
        if (profileName == null || profileName.trim().isEmpty()) return false;

        try {
            File folder = profilesFolder();
            if (!folder.exists() && !folder.mkdirs()) {
                return false;
            }

            // For example "My/Profile" is stored in a folder named "My_Profile".
            File profileFolder = new File(folder, directProfileFileName(profileName));
            if (!profileFolder.exists() && !profileFolder.mkdirs()) return false;

            File file = new File(profileFolder, "config.json");
            // The settings file must be written before the content copy, because
            // saveProfileContent finds the folder through profileFile, which takes the direct path
            // only once its config.json exists.
            writeProfile(file, data);
            return saveProfileContent(profileName);
        } catch (Exception ignored) {
            return false;
        }
    }

    public boolean profileExists(String profileName) {
        return profileFile(profileName).isFile();
    }

    public RarityGuiData loadProfile(String profileName, RarityGuiData defaults) {
        File profile = profileFile(profileName);
        // Returning the same defaults object on failure lets RarityGuiSettings detect failure by
        // reference comparison.
        if (!profile.isFile()) return defaults;

        try (FileReader fr = new FileReader(profile)) {
            JsonObject root = GSON.fromJson(fr, JsonObject.class);
            return read(root, defaults);
        } catch (Exception ignored) {
            return defaults;
        }
    }

    public boolean deleteProfile(String profileName) {
        File profileFolder = profileContentFolder(profileName);
        // The result reports whether the folder existed beforehand; failures to delete individual
        // files are not detected.
        boolean deleted = profileFolder.isDirectory();
        deleteRecursively(profileFolder);
        return deleted;
    }

    public boolean restoreProfileContent(String profileName) {
        try {
            File source = profileContentFolder(profileName);
            // Files absent from the profile are skipped by copyFile, so this still returns true
            // when the folder exists but holds neither file.
            if (!source.isDirectory()) return false;

            File configFolder = file.getParentFile();
            copyFile(new File(source, "rarities.json"), new File(configFolder, "rarities.json"));
            copyFile(new File(source, "items.json"), new File(configFolder, "items.json"));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public File getFile() {
        return file;
    }

    private RarityGuiData read(JsonObject root, RarityGuiData defaults) {
        // Both the Rarity and Panel sections must be present, otherwise every value comes from
        // defaults; within them, each missing key falls back to its own default.
        if (root == null || !root.has("Rarity")) return defaults;

        // A Rarity entry that is not an object makes getAsJsonObject throw, which load and
        // loadProfile turn into defaults.
        JsonObject rarity = root.getAsJsonObject("Rarity");
        if (!root.has("Panel") || !root.get("Panel").isJsonObject()) return defaults;

        JsonObject panel = root.getAsJsonObject("Panel");
        return new RarityGuiData(
                getBoolean(rarity, "Inventory", defaults.inventoryEnabled()),
                getBoolean(rarity, "Hotbar", defaults.hotbarEnabled()),
                getString(panel, "Color", defaults.panelColor()),
                getString(panel, "Theme", defaults.panelTheme()),
                getString(panel, "Language", defaults.guiLanguage()),
                getInt(panel, "ScrollSpeed", defaults.scrollSpeed())
        );
    }

    private void write(File target, RarityGuiData data) throws IOException {
        JsonObject root = settingsRoot(data);

        try (FileWriter fw = new FileWriter(target)) {
            GSON.toJson(root, fw);
        }
    }

    private void writeProfile(File target, RarityGuiData data) throws IOException {
        JsonObject root = settingsRoot(data);

        try (FileWriter fw = new FileWriter(target)) {
            GSON.toJson(root, fw);
        }
    }

    /**
     * Panel is added before Rarity, which fixes their order in the written file.
     */
    private JsonObject settingsRoot(RarityGuiData data) {
        JsonObject panel = new JsonObject();
        panel.addProperty("Language", data.guiLanguage());
        panel.addProperty("Theme", data.panelTheme());
        panel.addProperty("Color", data.panelColor());
        panel.addProperty("ScrollSpeed", data.scrollSpeed());

        JsonObject rarity = new JsonObject();
        rarity.addProperty("Inventory", data.inventoryEnabled());
        rarity.addProperty("Hotbar", data.hotbarEnabled());

        JsonObject root = new JsonObject();
        root.add("Panel", panel);
        root.add("Rarity", rarity);
        return root;
    }

    private File profilesFolder() {
        return new File(file.getParentFile(), "saved-configs");
    }

    private boolean saveProfileContent(String profileName) throws IOException {
        File target = profileContentFolder(profileName);
        // mkdirs returns false when the folder already exists, so the isDirectory check keeps that
        // case from counting as failure.
        if (!target.mkdirs() && !target.isDirectory()) return false;

        File configFolder = file.getParentFile();
        copyFile(new File(configFolder, "rarities.json"), new File(target, "rarities.json"));
        copyFile(new File(configFolder, "items.json"), new File(target, "items.json"));
        return true;
    }

    /**
     * The content folder is the parent of whatever config.json profileFile resolves, so a name
     * matched through ProfileName uses that folder.
     */
    private File profileContentFolder(String profileName) {
        File profile = profileFile(profileName);
        return profile.getParentFile();
    }

    private static void copyFile(File source, File target) throws IOException {
        // A missing source is skipped silently rather than failing the whole copy; an existing
        // target is overwritten.
        if (!source.isFile()) return;

        File parent = target.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("Could not create " + parent);
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Deletes children depth first because File.delete removes only empty directories; the delete
     * results are ignored.
     */
    private static void deleteRecursively(File target) {
        if (!target.exists()) return;

        File[] children = target.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        target.delete();
    }

    private static String profileFileName(String profileName) {
        String clean = profileName == null ? "" : profileName.trim().replaceAll("[^\\p{L}\\p{N}._-]", "_");
        if (clean.isBlank()) clean = "config";
        return "profile-" + sha256(clean) + ".json";
    }

    // Uses the folder named after the profile, otherwise searches for a stored ProfileName match.
    private File profileFile(String profileName) {
        File folder = profilesFolder();
        File direct = new File(new File(folder, directProfileFileName(profileName)), "config.json");
        if (direct.isFile()) return direct;

        File[] profiles = folder.listFiles(File::isDirectory);
        if (profiles != null) {
            for (File profile : profiles) {
                File config = new File(profile, "config.json");
                // The stored name must equal profileName exactly, with no trimming or case
                // folding.
                if (readProfileName(config, profile.getName()).equals(profileName)) return config;
            }
        }
        // When nothing matches, the direct path is returned even though it does not exist, so
        // callers can test it with isFile or create its folder.
        return direct;
    }

    private static String directProfileFileName(String profileName) {
        // Trims, then replaces each of the characters \ / : * ? " < > | with an underscore; a
        // blank name becomes "config".
        String clean = profileName == null ? "" : profileName.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        if (clean.isBlank()) clean = "config";
        // "." and ".." would point outside the profile folder
        if (clean.matches("\\.+")) clean = clean.replace('.', '_');
        return clean;
    }

    private String readProfileName(File profileFile, String fallback) {
        if (!profileFile.isFile()) return fallback;

        try (FileReader fr = new FileReader(profileFile)) {
            JsonObject root = GSON.fromJson(fr, JsonObject.class);
            if (root != null && root.has("ProfileName")) {
                // A ProfileName that Gson cannot read as a string throws, which is caught and
                // yields the fallback.
                return root.get("ProfileName").getAsString();
            }
        } catch (Exception ignored) {}
        return fallback;
    }

    private static String sha256(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 is unavailable", e);
        }
    }

    /**
     * The mkdirs result is ignored; a folder that could not be created shows up as a failure when
     * the file is opened.
     */
    private void ensureParentFolder() {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * A present value that Gson cannot convert throws instead of falling back; load and
     * loadProfile catch that and return all defaults.
     */
    private static boolean getBoolean(JsonObject json, String key, boolean defaultValue) {
        return json.has(key) ? json.get(key).getAsBoolean() : defaultValue;
    }

    private static String getString(JsonObject json, String key, String defaultValue) {
        return json.has(key) ? json.get(key).getAsString() : defaultValue;
    }

    private static int getInt(JsonObject json, String key, int defaultValue) {
        return json.has(key) ? json.get(key).getAsInt() : defaultValue;
    }
}

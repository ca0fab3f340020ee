package evrevel.rarity.core.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import evrevel.rarity.core.config.ConfigRarity;
import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.ConfiguredRarityCatalog;
import evrevel.rarity.core.config.RarityGuiSettings;

public final class RarityConfigScreenLayout {
    private final RarityScreenHost host;

    private String profileName = "";
    private boolean profileNameFocused;

    private int itemFilterIndex;
    private float pageEditorAnimation;
    private ConfiguredItemCatalog.ConfiguredItem editingItem;
    private String editorMaterial = "";
    private String editorName = "";
    private String editorCustomModelData = "0";
    private String editorRarity = "COMMON";
    private List<String> editorEnchantments = List.of();
    private final List<String> editorEnchantLevels = new ArrayList<>();
    private final List<String> editorAdditionalEnchantments = new ArrayList<>();
    private int itemEditorField;
    private String editingRarityName;
    private String rarityEditorName = "";
    private String rarityEditorPriority = "0";
    private final List<String> rarityEditorColors = new ArrayList<>();
    private int rarityEditorField;
    private boolean editorTextSelected;

    private record CardBounds(int x, int y, int width, int height) {
    }

    private void pasteRarityEditorValue() {
        String value = clipboardText();
        // Field indices are 0 name, 1 priority and 2 to 4 the three colour slots. Any other value,
        // such as -1 for no focus, pastes nothing. The colour list always holds exactly three
        // entries, so set() stays in range.
        if (rarityEditorField == 0) rarityEditorName = sanitizeName(value, 32);
        else if (rarityEditorField == 1) rarityEditorPriority = sanitizeInteger(value, 10);
        else if (rarityEditorField >= 2 && rarityEditorField <= 4) rarityEditorColors.set(rarityEditorField - 2, sanitizeHex(value));
        editorTextSelected = false;
    }

    private void pasteItemEditorValue() {
        String value = clipboardText();
        // Field indices are 0 material, 1 name, 2 custom model data, 3 the rarity cycler and 4
        // onward one enchantment level each. Field 3 and -1 ignore paste.
        if (itemEditorField == 0) editorMaterial = sanitizeText(value, 64);
        else if (itemEditorField == 1) editorName = sanitizeText(value, 64);
        else if (itemEditorField == 2) editorCustomModelData = sanitizeInteger(value, 12);
        else if (itemEditorField >= 4 && itemEditorField < 4 + editorEnchantments.size()) editorEnchantLevels.set(itemEditorField - 4, sanitizeEnchantmentLevel(value));
        editorTextSelected = false;
    }

    private static String sanitizeName(String value, int maxLength) {
        return sanitizeText(value, maxLength);
    }

    private void clearSelectedEditorText() {
        if (!editorTextSelected) return;
        // A non-null rarity name means the rarity editor is open, even when it holds "" for a new
        // rarity. That is why it is checked before the item editor.
        if (editingRarityName != null) {
            if (rarityEditorField == 0) rarityEditorName = "";
            else if (rarityEditorField == 1) rarityEditorPriority = "";
            else if (rarityEditorField >= 2 && rarityEditorField <= 4) rarityEditorColors.set(rarityEditorField - 2, "");
        } else if (editingItem != null) {
            if (itemEditorField == 0) editorMaterial = "";
            else if (itemEditorField == 1) editorName = "";
            else if (itemEditorField == 2) editorCustomModelData = "";
            else if (itemEditorField >= 4 && itemEditorField < 4 + editorEnchantments.size()) editorEnchantLevels.set(itemEditorField - 4, "");
        }
        editorTextSelected = false;
    }

    private static String sanitizeInteger(String value, int maxLength) {
        // Keeps one leading minus and every digit found anywhere in the text, and the sign counts
        // toward the length. For example, " -12a34 " with maxLength 10 gives "-1234". Text without
        // digits gives "" or "-".
        String trimmed = value == null ? "" : value.trim();
        String sign = trimmed.startsWith("-") ? "-" : "";
        String digits = trimmed.replaceAll("[^0-9]", "");
        return sign + digits.substring(0, Math.min(maxLength - sign.length(), digits.length()));
    }

    private static String sanitizeHex(String value) {
        // A '#' is kept, and letters are upper-cased. With a leading '#', at most 7 characters
        // remain, so "#abc123ff" becomes "#ABC123". Without one, 6 remain, so "abc1234" becomes
        // "ABC123".
        String hex = value == null ? "" : value.trim().replaceAll("[^#0-9A-Fa-f]", "").toUpperCase(java.util.Locale.ROOT);
        if (hex.startsWith("#")) return hex.substring(0, Math.min(7, hex.length()));
        return hex.length() > 6 ? hex.substring(0, 6) : hex;
    }

    private static String sanitizeText(String value, int maxLength) {
        // Line breaks and tabs become spaces so a pasted value stays on one line. The result is
        // then trimmed and cut to maxLength.
        String clean = value == null ? "" : value.replaceAll("[\\r\\n\\t]", " ").trim();
        return clean.substring(0, Math.min(maxLength, clean.length()));
    }

    private static void copyToClipboard(String value) {
        // Clipboard failures are ignored, so a copy can silently do nothing.
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(value), null);
        } catch (Exception ignored) {
        }
    }

    private static String clipboardText() {
        try {
            // A clipboard that is unavailable or holds no text gives "", so paste clears nothing
            // and never throws.
            Object value = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            return value instanceof String text ? text : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    private boolean handleProfilesClick(double mouseX, double mouseY) {
        CardBounds area = new CardBounds(contentX(), contentTop(), contentWidth(), contentViewportHeight());
        int inputY = profileInputY();
        int saveWidth = profileSaveWidth();
        // The input keeps at least 80 px even when the save button leaves less room. The button
        // sits 10 px to its right.
        int inputRight = area.x + Math.max(80, area.width - saveWidth - 10);
        int saveX = inputRight + 10;
        int saveY = inputY + 1;
        if (mouseY >= inputY && mouseY <= inputY + 18 && mouseX >= area.x && mouseX <= inputRight) {
            profileNameFocused = true;
            return true;
        }
        if (isInside(saveX, saveY, saveWidth, 15, mouseX, mouseY) && !profileName.trim().isEmpty()) {
            // Checked before saving, because after a save the profile always exists.
            boolean overwritten = RarityGuiSettings.profileExists(profileName);
            if (RarityGuiSettings.saveProfile(profileName)) showToast(tr(overwritten ? "profiles.overwritten" : "profiles.saved"), profileName);
            else showToast(tr("profiles.save_failed"), profileName);
            profileNameFocused = false;
            return true;
        }
        // Rows are 18 px high on a 21 px pitch. Rows scrolled above the list top still advance
        // rowY so later rows land in place, and the loop stops once a row starts below the area.
        int rowY = profileListTop(area) - Math.round(profileScroll());
        for (String profile : configEntries()) {
            if (rowY + 18 < profileListTop(area)) { rowY += 21; continue; }
            if (rowY > area.y + area.height) break;
            int restoreX = profileFirstActionX(area);
            int deleteX = restoreX + 21;
            // Bundled configs are applied through the host and cannot be deleted. Saved profiles
            // are restored from settings and then reloaded. A failed restore shows no toast.
            boolean bundled = isBundledConfig(profile);
            if (isInside(restoreX, rowY + 1, 15, 15, mouseX, mouseY)) {
                if (bundled) {
                    host.applyConfig(profile);
                    refreshRarityCache();
                } else {
                    if (!RarityGuiSettings.restoreProfile(profile)) return true;
                    refreshRarityCache(); host.reloadConfig();
                }
                showToast(tr("profiles.restored"), profile);
                return true;
            }
            if (isInside(deleteX, rowY + 1, 15, 15, mouseX, mouseY)) {
                if (!bundled && RarityGuiSettings.deleteProfile(profile)) showToast(tr("profiles.deleted"), profile);
                return true;
            }
            if (mouseY >= rowY && mouseY <= rowY + 18 && mouseX >= area.x && mouseX < restoreX - 2) {
                if (bundled) {
                    host.applyConfig(profile);
                    refreshRarityCache();
                } else {
                    if (!RarityGuiSettings.restoreProfile(profile)) return true;
                    refreshRarityCache(); host.reloadConfig();
                }
                showToast(tr("profiles.restored"), profile);
                profileNameFocused = false;
                return true;
            }
            rowY += 21;
        }
        profileNameFocused = false;
        // Any other click inside the profiles page clears focus but still counts as handled.
        return true;
    }

    private boolean handleItemsClick(double mouseX, double mouseY) {
        if (editingItem != null) return handleItemEditorClick(mouseX, mouseY);
        List<ConfiguredItemCatalog.ConfiguredItem> visibleItems = filteredItems();
        for (int index = 0; index < visibleItems.size(); index++) {
            CardBounds card = pageTileBounds(index);
            if (!isCardVisible(card)) continue;
            // Centres the 15 px buttons vertically. For example, a card 30 px high puts them at
            // card.y + 8. Delete sits 8 px from the right edge and edit 4 px to its left.
            int actionY = card.y + (card.height - 15 + 1) / 2;
            int actionWidth = pageActionWidth(card);
            int deleteX = card.x + card.width - actionWidth - 8;
            int editX = deleteX - actionWidth - 4;
            if (isInside(editX, actionY, actionWidth, 15, mouseX, mouseY)) { openItemEditor(visibleItems.get(index)); return true; }
            if (isInside(deleteX, actionY, actionWidth, 15, mouseX, mouseY)) { removeItem(visibleItems.get(index)); return true; }
        }
        return false;
    }

    private boolean handleItemEditorClick(double mouseX, double mouseY) {
        int width = Math.min(300, contentWidth() - 16);
        int x = contentX() + (contentWidth() - width) / 2;
        int height = itemEditorHeight();
        int y = editorY(height);
        int fieldWidth = width - 46;
        // The three text fields are 36 px apart starting at y + 18. The rarity cycler follows at y
        // + 126, which is 18 + 3 * 36.
        for (int field = 0; field < 3; field++) {
            if (isInside(x + 10, y + 18 + field * 36, fieldWidth, 18, mouseX, mouseY)) {
                itemEditorField = field; editorTextSelected = false; return true;
            }
        }
        if (isInside(x + 10, y + 126, fieldWidth, 18, mouseX, mouseY)) {
            List<String> rarityNames = rarityNames();
            if (!rarityNames.isEmpty()) {
                // An unknown rarity counts as index 0. A click on the left half steps back and the
                // right half steps forward, wrapping around. With 3 rarities, stepping back from 0
                // gives floorMod(-1, 3) = 2.
                int current = Math.max(0, rarityNames.indexOf(editorRarity));
                int next = mouseX < x + 10 + fieldWidth / 2 ? current - 1 : current + 1;
                editorRarity = rarityNames.get(Math.floorMod(next, rarityNames.size()));
            }
            itemEditorField = 3; editorTextSelected = false; return true;
        }
        for (int index = 0; index < editorEnchantments.size(); index++) {
            if (isInside(x + width - 72, itemEnchantmentRowY(y, index), 40, 18, mouseX, mouseY)) { itemEditorField = 4 + index; editorTextSelected = false; return true; }
        }
        int actionWidth = 74;
        int buttonY = y + height - 15 - 10;
        if (isInside(x + 10, buttonY, actionWidth, 15, mouseX, mouseY)) {
            // The click is consumed whether or not the editor is valid enough to save.
            if (isItemEditorValid()) saveItemEditor(); return true;
        }
        if (isInside(x + width - actionWidth - 10, buttonY, actionWidth, 15, mouseX, mouseY)) { editingItem = null; restoreEditorScroll(); return true; }
        // While the editor is open, every click is consumed, and clicks outside any control clear
        // focus.
        itemEditorField = -1; editorTextSelected = false; return true;
    }

    private boolean handleRarityEditorClick(double mouseX, double mouseY) {
        int width = Math.min(300, contentWidth() - 16);
        int x = contentX() + (contentWidth() - width) / 2;
        // The rarity editor has a fixed height of 224, which the button row below also uses.
        int y = editorY(224);
        int fieldWidth = width - 68;
        if (isInside(x + 10, y + 18, fieldWidth, 18, mouseX, mouseY)) { rarityEditorField = 0; editorTextSelected = false; return true; }
        if (isInside(x + 10, y + 54, fieldWidth, 18, mouseX, mouseY)) { rarityEditorField = 1; editorTextSelected = false; return true; }
        for (int index = 0; index < 3; index++) {
            int fieldY = y + 90 + index * 36;
            // The first colour is always present. The other two have a toggle that either clears
            // the slot or fills it with "#FFFFFF" and focuses it.
            if (index > 0 && isInside(x + width - 48, fieldY + 1, 16, 16, mouseX, mouseY)) {
                boolean present = !rarityEditorColors.get(index).isBlank();
                rarityEditorColors.set(index, present ? "" : "#FFFFFF"); rarityEditorField = present ? -1 : index + 2; editorTextSelected = false; return true;
            }
            if (isInside(x + 10, fieldY, fieldWidth, 18, mouseX, mouseY)) {
                // An empty optional slot cannot be focused by clicking its field.
                if (index > 0 && rarityEditorColors.get(index).isBlank()) { rarityEditorField = -1; editorTextSelected = false; return true; }
                rarityEditorField = index + 2; editorTextSelected = false; return true;
            }
        }
        int actionWidth = 74;
        int buttonY = y + 224 - 15 - 10;
        if (isInside(x + 10, buttonY, actionWidth, 15, mouseX, mouseY)) {
            if (isRarityEditorValid()) saveRarityEditor();
            return true;
        }
        if (isInside(x + width - actionWidth - 10, buttonY, actionWidth, 15, mouseX, mouseY)) { editingRarityName = null; restoreEditorScroll(); return true; }
        rarityEditorField = -1; editorTextSelected = false;
        return true;
    }

    /** Открывает редактор редкости. Пустое исходное имя означает создание. */
    private void openRarityEditor(String originalName, String name, List<String> colors) {
        saveEditorScroll();
        resetContentScroll();
        pageEditorAnimation = 0F;
        // "" marks creation, and null is reserved for "rarity editor closed".
        editingRarityName = originalName == null ? "" : originalName;
        rarityEditorName = name;
        ConfigRarity existing = originalName == null ? null : rarities().get(originalName);
        rarityEditorPriority = Integer.toString(existing == null ? 0 : existing.priority);
        rarityEditorColors.clear();
        // At most three colours are taken. If none are given, white is used, and blank slots pad
        // the list to exactly three.
        if (colors != null) for (String color : colors) {
            if (rarityEditorColors.size() == 3) break;
            rarityEditorColors.add(color);
        }
        if (rarityEditorColors.isEmpty()) rarityEditorColors.add("#FFFFFF");
        while (rarityEditorColors.size() < 3) rarityEditorColors.add("");
        rarityEditorField = 0; editorTextSelected = false;
    }

    private void saveRarityEditor() {
        if (!isRarityEditorValid()) return;
        String displayName = rarityEditorName.trim();
        if (displayName.isBlank()) return;
        // The stored key is normalized while the typed text is kept as the display name.
        String name = ConfiguredRarityCatalog.normalizeKey(displayName);
        List<String> colors = new ArrayList<>();
        for (String color : rarityEditorColors) if (!color.isBlank()) colors.add(normalizeRarityColor(color));
        if (colors.isEmpty()) colors.add("#FFFFFF");
        Map<String, ConfigRarity> rarities = new LinkedHashMap<>(rarities());
        String originalName = editingRarityName;
        // The old entry is removed first, so saving under the same key is not a clash. Any other
        // rarity with that key makes the save stop silently.
        if (!originalName.isEmpty()) rarities.remove(originalName);
        if (rarities.containsKey(name)) return;
        int priority;
        // An empty value, "-" or an overflowing one such as "9999999999" falls back to priority 0.
        try { priority = Integer.parseInt(rarityEditorPriority.trim()); }
        catch (NumberFormatException ignored) { priority = 0; }
        rarities.put(name, new ConfigRarity(displayName, priority, List.copyOf(colors)));
        if (!ConfiguredRarityCatalog.save(rarities)) return;
        // Items are rewritten only after the rarities were saved and the key actually changed.
        // Their rarity is matched case-insensitively.
        if (!originalName.isEmpty() && !originalName.equals(name)) {
            List<ConfiguredItemCatalog.ConfiguredItem> updatedItems = new ArrayList<>();
            for (ConfiguredItemCatalog.ConfiguredItem item : ConfiguredItemCatalog.read()) {
                updatedItems.add(originalName.equalsIgnoreCase(item.rarity()) ? withRarity(item, name) : item);
            }
            ConfiguredItemCatalog.save(updatedItems);
        }
        host.reloadConfig();
        refreshRarityCache();
        editingRarityName = null; restoreEditorScroll();
        showToast(tr(originalName.isEmpty() ? "rarity.added" : "rarity.edited"), name);
    }

    private void removeRarity(String name) {
        Map<String, ConfigRarity> rarities = new LinkedHashMap<>(rarities());
        if (rarities.remove(name) == null || !ConfiguredRarityCatalog.save(rarities)) return;
        // Items of the deleted rarity move to the first remaining rarity in insertion order, or to
        // "COMMON" if none remain.
        String fallback = rarities.isEmpty() ? "COMMON" : rarities.keySet().iterator().next();
        List<ConfiguredItemCatalog.ConfiguredItem> updatedItems = new ArrayList<>();
        for (ConfiguredItemCatalog.ConfiguredItem item : ConfiguredItemCatalog.read()) {
            updatedItems.add(name.equalsIgnoreCase(item.rarity()) ? withRarity(item, fallback) : item);
        }
        ConfiguredItemCatalog.save(updatedItems);
        host.reloadConfig();
        refreshRarityCache();
        // Filter indices run from 0 up to the number of rarities inclusive.
        if (itemFilterIndex > rarityNames().size()) itemFilterIndex = 0;
        invalidateItemsCache();
        showToast(tr("rarity.deleted"), name);
    }

    /** Открывает редактор позиции конкретного предмета. Пустой материал означает создание. */
    private void openItemEditor(ConfiguredItemCatalog.ConfiguredItem item) {
        saveEditorScroll();
        resetContentScroll();
        pageEditorAnimation = 0F;
        editingItem = item;
        editorMaterial = item.material(); editorName = item.name();
        editorCustomModelData = Integer.toString(item.customModelData()); editorRarity = item.rarity();
        resetEditorEnchantments(item.enchantments());
        itemEditorField = 0; editorTextSelected = false;
    }

    private void saveItemEditor() {
        if (!isItemEditorValid()) return;
        int customModelData;
        // Negative values are clamped to 0. Empty, "-" or out-of-int-range text also becomes 0.
        try { customModelData = Math.max(0, Integer.parseInt(editorCustomModelData)); }
        catch (NumberFormatException ignored) { customModelData = 0; }
        ConfiguredItemCatalog.ConfiguredItem replacement = new ConfiguredItemCatalog.ConfiguredItem(
                editorMaterial.trim(), ConfiguredRarityCatalog.normalizeKey(editorRarity), editorName.trim(),
                customModelData, configuredEditorEnchantments());
        // An empty material on the edited item means it is new, so it is appended rather than
        // replaced.
        boolean added = editingItem.material().isEmpty();
        // If the add or replace fails, the editor stays open with its values intact.
        if (added ? !addItem(replacement) : !replaceItem(editingItem, replacement)) return;
        editingItem = null; restoreEditorScroll();
        showToast(tr(added ? "item.added" : "item.edited"), replacement.name().isBlank() ? replacement.material() : replacement.name());
    }

    private boolean addItem(ConfiguredItemCatalog.ConfiguredItem item) {
        List<ConfiguredItemCatalog.ConfiguredItem> items = new ArrayList<>(ConfiguredItemCatalog.read());
        items.add(item);
        if (!ConfiguredItemCatalog.save(items)) return false;
        host.reloadConfig();
        invalidateItemsCache(); return true;
    }

    private void removeItem(ConfiguredItemCatalog.ConfiguredItem item) {
        List<ConfiguredItemCatalog.ConfiguredItem> items = new ArrayList<>(ConfiguredItemCatalog.read());
        // Removes only the first equal entry.
        items.remove(item);
        if (ConfiguredItemCatalog.save(items)) { host.reloadConfig(); invalidateItemsCache(); showToast(tr("item.deleted"), item.name().isBlank() ? item.material() : item.name()); }
    }

    private boolean replaceItem(ConfiguredItemCatalog.ConfiguredItem current, ConfiguredItemCatalog.ConfiguredItem replacement) {
        List<ConfiguredItemCatalog.ConfiguredItem> items = new ArrayList<>(ConfiguredItemCatalog.read());
        // The entry is matched by equals. If the catalog no longer holds it, nothing is saved and
        // false is returned.
        int index = items.indexOf(current);
        if (index >= 0) items.set(index, replacement);
        if (index < 0 || !ConfiguredItemCatalog.save(items)) return false;
        host.reloadConfig();
        invalidateItemsCache();
        return true;
    }

    /** Возвращает копию предмета с другой редкостью. */
    private ConfiguredItemCatalog.ConfiguredItem withRarity(
            ConfiguredItemCatalog.ConfiguredItem item, String rarity) {
        return new ConfiguredItemCatalog.ConfiguredItem(
                item.material(), rarity, item.name(), item.customModelData(), item.enchantments());
    }

    private void resetEditorEnchantments(List<String> enchantments) {
        editorEnchantLevels.clear(); editorAdditionalEnchantments.clear();
        editorEnchantments = availableEnchantments();
        // editorEnchantLevels stays parallel to editorEnchantments, with one level per available
        // enchantment and "" when unset.
        for (String id : editorEnchantments) editorEnchantLevels.add(enchantmentLevel(enchantments, id));
    }

    private String enchantmentLevel(List<String> enchantments, String id) {
        if (enchantments == null) return "";
        for (String entry : enchantments) {
            if (entry == null) continue;
            // Entries are lower-cased and an optional "minecraft:" prefix is dropped. For example,
            // "Minecraft:Sharpness 5" matches id "sharpness" with level "5". The first entry with
            // a valid level wins.
            String[] parts = entry.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+", 2);
            String entryId = parts[0].startsWith("minecraft:") ? parts[0].substring("minecraft:".length()) : parts[0];
            if (id.equals(entryId) && parts.length == 2 && isValidEnchantmentLevel(parts[1])) return parts[1];
        }
        return "";
    }

    private List<String> configuredEditorEnchantments() {
        List<String> enchantments = new ArrayList<>();
        for (int index = 0; index < editorEnchantments.size(); index++) {
            String level = editorEnchantLevels.get(index);
            // parseInt assumes a non-blank level is numeric, and it drops leading zeros, so "05"
            // is written as "sharpness 5".
            if (!level.isBlank()) enchantments.add(editorEnchantments.get(index) + " " + Integer.parseInt(level));
        }
        enchantments.addAll(editorAdditionalEnchantments);
        return List.copyOf(enchantments);
    }

    private List<String> configEntries() {
        // Bundled configs come first, followed by saved profiles not already listed. The click
        // handler relies on this same row order.
        List<String> entries = new ArrayList<>(host.availableConfigs());
        for (String profile : RarityGuiSettings.getSavedProfiles()) if (!entries.contains(profile)) entries.add(profile);
        return entries;
    }

    private boolean isBundledConfig(String name) {
        return host.availableConfigs().stream().anyMatch(config -> config.equals(name));
    }

    private boolean isInsideContent(double mouseX, double mouseY) {
        return mouseX >= contentX() && mouseX <= contentRight() && mouseY >= contentTop() && mouseY <= contentBottom();
    }

    private boolean isCardVisible(CardBounds card) {
        // A card counts as visible when any part of it overlaps the content area. Buttons, by
        // contrast, must lie fully inside it.
        return card.y + card.height > contentTop() && card.y < contentBottom();
    }

    private boolean isButtonInsideContent(RarityButton button) {
        return button.y >= contentTop() && button.y + button.height <= contentBottom();
    }

}

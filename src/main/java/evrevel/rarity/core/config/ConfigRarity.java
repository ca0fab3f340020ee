/*
 * Holds a rarity's name, priority and colors as mapped by Gson, which writes capitalized keys and
 * also reads lower-case or singular color keys. The two-argument constructor leaves name null.
 */
package evrevel.rarity.core.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigRarity {
    @SerializedName(value = "Name", alternate = "name")
    public String name;
    @SerializedName(value = "Priority", alternate = "priority")
    public int priority;
    @SerializedName(value = "Colors", alternate = {"colors", "Color", "color"})
    public List<String> colors;

    public ConfigRarity() {
    }

    public ConfigRarity(int priority, List<String> colors) {
        this.priority = priority;
        this.colors = colors;
    }

    public ConfigRarity(String name, int priority, List<String> colors) {
        this.name = name;
        this.priority = priority;
        this.colors = colors;
    }
}

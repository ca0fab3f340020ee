/*
 * Holds one item rule read from or written to JSON by Gson. Keys are written capitalized and
 * lower-case keys are also read. A missing rarity stays null.
 */
package evrevel.rarity.core.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConfigItemRule {
    @SerializedName(value = "Rarity", alternate = "rarity")
    public String rarity;
    @SerializedName(value = "Material", alternate = "material")
    public String material = "";
    @SerializedName(value = "Name", alternate = "name")
    public String name = "";
    @SerializedName(value = "CustomModelData", alternate = "customModelData")
    public int customModelData = 0;
    @SerializedName(value = "Enchantments", alternate = "enchantments")
    public List<String> enchantments = new ArrayList<>();
}

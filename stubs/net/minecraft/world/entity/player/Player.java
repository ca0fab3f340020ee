// Stand-in for the game's player (only what the mod and the HUD use).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class Player {
    private final Inventory inventory = new Inventory();
    private final HumanoidArm mainArm;

    public Player(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }
}

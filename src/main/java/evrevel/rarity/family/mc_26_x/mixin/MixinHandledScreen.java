/*
 * Lets the container screen share the stack under the cursor and paint a vertical color gradient
 * behind colored slots. Both injections run at the head of extractSlot for every slot drawn,
 * before the rest of that method. The remembered copy of the hovered stack and the on-demand
 * lookup through the shadowed hoveredSlot field give two ways to read the same hovered item.
 */
package evrevel.rarity.family.mc_26_x.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import evrevel.rarity.core.client.HoveredItemStackSource;
import evrevel.rarity.core.config.RarityGuiSettings;
import evrevel.rarity.family.mc_26_x.effect.ManagerItemColor;
import evrevel.rarity.family.mc_26_x.effect.RenderGradientDrawing;

@Mixin(AbstractContainerScreen.class)
public abstract class MixinHandledScreen implements HoveredItemStackSource {

    @Shadow
    protected Slot hoveredSlot;

    @Override
    public Object td_rarity$getHoveredItemStack() {
        // Yields null when nothing is hovered or the hovered slot is empty, so callers must handle
        // null.
        return hoveredSlot != null && hoveredSlot.hasItem() ? hoveredSlot.getItem() : null;
    }

    @Inject(
            method = "extractSlot(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/world/inventory/Slot;II)V",
            at = @At("HEAD")
    )
    private void td_rarity$rememberHoveredSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        // Reference comparison picks out the one slot the screen marks as hovered, so only that
        // slot's stack is remembered per frame.
        if (slot == hoveredSlot && slot.hasItem()) {
            // A copy is stored so later changes to the slot's stack don't alter what was
            // remembered.
            HoveredItemStackSource.rememberHoveredItemStack(slot.getItem().copy());
        }
    }
    @Inject(
            method = "extractSlot(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/world/inventory/Slot;II)V",
            at = @At("HEAD")
    )
    private void td_rarity$renderSlotBackground(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY,
                                       CallbackInfo ci) {
        // Nothing is drawn when the inventory setting is off or the slot holds no item.
        if (!RarityGuiSettings.inventoryEnabled || !slot.hasItem()) {
            return;
        }

        ItemStack stack = slot.getItem();
        int[] colors = ManagerItemColor.getColors(stack);
        // A null color array means the item gets no gradient.
        if (colors != null) {
            RenderGradientDrawing.fillVerticalGradient(graphics, slot.x, slot.y, colors);
        }
    }
}

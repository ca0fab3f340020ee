package evrevel.rarity.family.mc_26_x.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import evrevel.rarity.family.mc_26_x.effect.RenderHotbarBackground;

/**
 * Draws the baked hotbar and offhand rarity backgrounds once per frame, after the slot frames and
 * before the items.
 */
@Mixin(Gui.class)
public abstract class MixinInGameHud {

    @Shadow
    @Final
    private Minecraft minecraft;

    @Unique
    private RenderHotbarBackground td_rarity$hotbarBackground;

    @Inject(
            method = "extractItemHotbar(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/Gui;extractHotbarItems(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/world/entity/player/Player;)V")
    )
    private void td_rarity$renderHotbarBackground(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // The hotbar method has already returned when there is no player, so one is set here.
        // One texture cache for the HUD, created on the first drawn hotbar.
        if (this.td_rarity$hotbarBackground == null) {
            this.td_rarity$hotbarBackground = new RenderHotbarBackground(this.minecraft);
        }
        this.td_rarity$hotbarBackground.render(graphics, this.getCameraPlayer());
    }

    @Shadow
    protected abstract Player getCameraPlayer();
}

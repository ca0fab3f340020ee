/*
 * Changes how key mappings sort so the two rarity keys get a fixed order between themselves. The
 * open-GUI key has priority -1 and the quick-add key has priority 1, so comparing them returns -1
 * - 1 = -2 and the open-GUI key sorts first.
 */
package evrevel.rarity.family.mc_26_x.mixin;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KeyMapping.class)
public abstract class MixinKeyBinding {

    @Inject(method = "compareTo", at = @At("HEAD"), cancellable = true)
    private void td_rarity$prioritizeConfig(KeyMapping other, CallbackInfoReturnable<Integer> cir) {
        int currentPriority = td_rarity$priority((KeyMapping) (Object) this);
        int otherPriority = td_rarity$priority(other);
        // If either key is not one of the two rarity keys, the original compareTo result is kept.
        if (currentPriority == 0 || otherPriority == 0) {
            return;
        }

        cir.setReturnValue(currentPriority - otherPriority);
    }

    @Unique
    private static int td_rarity$priority(KeyMapping key) {
        String id = key.getName();
        return "key.evrevel.rarity.open_gui".equals(id) ? -1
                : "key.evrevel.rarity.quick_add_hovered_item".equals(id) ? 1 : 0;
    }
}

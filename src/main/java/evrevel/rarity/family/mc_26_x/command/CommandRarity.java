/*
 * Registers a client-side td-rarity command. Its bare form runs the supplied open-config action.
 * Its reload subcommand reloads config through ManagerItemColor and, once loading finishes, sends
 * a translated success message to the player.
 */
package evrevel.rarity.family.mc_26_x.command;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import evrevel.rarity.family.mc_26_x.effect.ManagerItemColor;

public final class CommandRarity {
    private CommandRarity() {
    }

    public static void register(Runnable openConfigAction) {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, ignoredRegistry) -> dispatcher.register(
                ClientCommands.literal("td-rarity")
                        .executes(context -> {
                            Minecraft client = Minecraft.getInstance();
                            // Handed to the client's executor, so the action runs on the client
                            // thread rather than inside command dispatch.
                            client.execute(openConfigAction);
                            return 1;
                        })
                        .then(ClientCommands.literal("reload")
                                .executes(context -> {
                                    // Loading runs asynchronously and the command returns at once;
                                    // the feedback goes back through the client thread. If the
                                    // future fails, thenRun is skipped and no message is sent.
                                    ManagerItemColor.loadConfig().thenRun(() -> Minecraft.getInstance().execute(() ->
                                                context.getSource().sendFeedback(Component.translatable("evrevel.rarity.command.reload_success"))));
                                    return 1;
                                }))
        ));
    }
}

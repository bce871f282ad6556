// Stand-in for Minecraft's local player: the player this client controls, who reads the action bar.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private Component overlay;

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** Shows a message on the action bar, printed as "[action bar] text". */
    public void sendOverlayMessage(Component message) {
        overlay = message;
        System.out.println("[action bar] " + message.getString());
    }

    /** The last action-bar message, or null if none was shown. */
    public Component lastOverlay() {
        return overlay;
    }
}

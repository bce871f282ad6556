// Stand-in for the game's screen layer: the open screen, and what the player sees of each screen
// opened, printed as it opens.
package net.minecraft.client.gui;

import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the open screen, if any, and opens the given one (null for none). */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            // The size is fixed here, while the game uses the window's scaled size.
            next.init(minecraft, 854, 480);
            System.out.println("[screen] " + next.getTitle().getString() + ": " + next.children().stream()
                    .map(widget -> "[" + widget.getMessage().getString() + "]").collect(Collectors.joining(" ")));
        }
    }
}

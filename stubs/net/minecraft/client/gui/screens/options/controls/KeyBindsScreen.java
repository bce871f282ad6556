// Stand-in for Minecraft's key binds screen: one row for each key mapping the game handles.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        for (KeyMapping mapping : options.keyMappings) {
            // Each row's button does nothing in this stub; in Minecraft, pressing it waits for the
            // next key to bind that mapping.
            addRenderableWidget(Button.builder(Component.translatable(mapping.getName()), button -> { }).build());
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}

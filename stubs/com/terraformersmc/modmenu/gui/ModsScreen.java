// Stand-in for Mod Menu's mods list: a Config button for each modmenu entrypoint's screen.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
    public ModsScreen() {
        super(Component.literal("Mods"));
    }

    @Override
    protected void init() {
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            // Adds a plain Config button, at the builder's default size and place, for every
            // modmenu entrypoint, whereas Mod Menu's own screen shows a list of the installed
            // mods.
            addRenderableWidget(Button.builder(Component.literal("Config"),
                    button -> minecraft.gui.setScreen(api.getModConfigScreenFactory().create(this))).build());
        }
    }
}

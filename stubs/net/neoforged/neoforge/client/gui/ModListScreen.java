// Stand-in for NeoForge's mods list: a Config button for each mod with a config screen factory.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public class ModListScreen extends Screen {
    public ModListScreen() {
        super(Component.literal("Mods"));
    }

    @Override
    protected void init() {
        for (ModContainer mod : ModList.get().getMods()) {
            mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory -> addRenderableWidget(Button.builder(
                    Component.literal("Config"), button -> minecraft.gui.setScreen(factory.createScreen(minecraft, this))).build()));
        }
    }
}

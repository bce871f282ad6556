// Stand-in for the game's start, and the example: starts Haze through the loader the launch
// chose, then plays the host's part for a few moments: ticks and a frame at a humid overworld
// dawn, the keys bound and pressed, the settings screen used, and the config screen opened from
// the loader's mods list. Run it through launch.Launch: Launch fabric|neoforge
// net.minecraft.client.main.Main <game folder>.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.nio.file.Path;

import launch.Launch;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ModListScreen;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Minecraft mc = new Minecraft(Path.of(args[0]));
        boolean neoforge = Launch.loader().equals("neoforge");
        System.out.println("[game] starting on " + (neoforge ? "NeoForge" : "Fabric"));
        if (neoforge) {
            ModLoader.start(mc);
        } else {
            FabricLoader.start(mc);
        }

        // A swamp at half past five in the morning, the player on the ground.
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        level.setBiome("minecraft:swamp", new Biome(true, 0.8F, 0x617B64));
        level.setOverworldClockTime(24000L * 3 - 500);
        mc.level = level;
        mc.player = new LocalPlayer(level);
        mc.player.setPos(0.5, 64, 0.5);
        for (int i = 0; i < 20; i++) {
            mc.tick();
        }
        mc.renderFrame(0.5F);

        // The player binds the two keys, then toggles fog off and on again and opens the settings.
        for (KeyMapping key : mc.options.keyMappings) {
            key.setKey(key.getName().equals("key.haze.toggle") ? InputConstants.KEY_H : InputConstants.KEY_O);
        }
        for (int press : new int[]{InputConstants.KEY_H, InputConstants.KEY_H, InputConstants.KEY_O}) {
            mc.keyPress(press);
            mc.tick();
        }
        AbstractWidget toggle = mc.gui.screen().children().get(5);
        toggle.onClick(toggle.getX() + 1, toggle.getY() + 1);
        System.out.println("[click] " + toggle.getMessage().getString());
        mc.pressEscape();

        mc.gui.setScreen(neoforge ? new ModListScreen() : new ModsScreen());
        mc.gui.screen().children().get(0).onClick(0, 0);
        mc.pressEscape();
        mc.pressEscape();
        System.out.println("[game] config saved to " + mc.gameDirectory.resolve("config/haze.json"));
    }
}

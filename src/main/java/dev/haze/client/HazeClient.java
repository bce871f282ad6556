/*
 * Holds the client-wide config and the two key mappings in static fields shared by the loader
 * entry points. The config path stays null until init resolves haze.json in the given directory,
 * so init should run before saveConfig. Keys are created unbound, stored through setKeys, and the
 * getters return null until then.
 */
package dev.haze.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.haze.config.HazeConfig;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;

/** Shared, loader-independent client state and the two keybinds. */
public final class HazeClient {
	public static final String MOD_ID = "haze";

	/**
	 * Defaults keep config() usable before init, which replaces them with the loaded file.
	 */
	private static HazeConfig config = new HazeConfig();
	private static Path configPath;
	private static KeyMapping toggleKey;
	private static KeyMapping settingsKey;

	private HazeClient() {
	}

	/** Load the persisted config from the given directory. */
	public static void init(final Path configDir) {
		configPath = configDir.resolve("haze.json");
		config = HazeConfig.load(configPath);
	}

	public static KeyMapping createToggleKey() {
		// UNKNOWN leaves the key unbound until the player assigns one.
		return KeyFactory.create("key.haze.toggle", InputConstants.UNKNOWN.getValue());
	}

	public static KeyMapping createSettingsKey() {
		return KeyFactory.create("key.haze.settings", InputConstants.UNKNOWN.getValue());
	}

	public static void setKeys(final KeyMapping toggle, final KeyMapping settings) {
		toggleKey = toggle;
		settingsKey = settings;
	}

	public static KeyMapping toggleKey() {
		return toggleKey;
	}

	public static KeyMapping settingsKey() {
		return settingsKey;
	}

	public static HazeConfig config() {
		return config;
	}

	public static Path configPath() {
		return configPath;
	}

	public static void saveConfig() {
		config.saveQuietly(configPath);
	}
}

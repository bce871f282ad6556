package dev.haze.client;

import net.minecraft.client.KeyMapping;

/** Builds Haze's key mappings, all in Haze's own key category. */
public final class KeyFactory {
	static final String CATEGORY = "key.categories.haze";

	private KeyFactory() {
	}

	/**
	 * Every mapping made here is filed under CATEGORY; callers choose only the name and the key.
	 */
	public static KeyMapping create(final String name, final int key) {
		return new KeyMapping(name, key, CATEGORY);
	}
}

/*
 * Each static helper forwards its arguments unchanged to the matching Component factory and
 * returns the component it builds.
 */
package dev.haze.client;

import net.minecraft.network.chat.Component;

/** The game's text components, built in one place. */
public final class Texts {
	private Texts() {
	}

	/**
	 * The varargs array is passed on whole as the translation's arguments.
	 */
	public static Component translatable(final String key, final Object... args) {
		return Component.translatable(key, args);
	}

	public static Component literal(final String text) {
		return Component.literal(text);
	}

	public static Component empty() {
		return Component.empty();
	}
}

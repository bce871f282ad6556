package dev.haze.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Tiny chat/overlay helpers, isolated from method-name churn. */
final class Messages {
	private Messages() {
	}

	/** Show a transient action-bar/overlay message to the local player. */
	static void overlay(final LocalPlayer player, final Component message) {
		player.sendOverlayMessage(message);
	}
}

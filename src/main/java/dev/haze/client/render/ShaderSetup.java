/*
 * Exposes an init hook taking the mod event bus that registers nothing.
 */
package dev.haze.client.render;

import net.neoforged.bus.api.IEventBus;

/**
 * Nothing to register.
 */
public final class ShaderSetup {

    private ShaderSetup() {}

    public static void init(final IEventBus modBus) {
    }
}

// Stand-in for Minecraft's status effects: the two that darken the view.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect BLINDNESS = new MobEffect();
    public static final MobEffect DARKNESS = new MobEffect();

    private MobEffects() {
    }
}

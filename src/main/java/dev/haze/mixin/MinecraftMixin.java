package dev.haze.mixin;

import dev.haze.client.HazeRuntime;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs Haze's key handling with the game's and its fog simulation once every client tick. */
@Mixin(Minecraft.class)
abstract class MinecraftMixin {

    /**
     * At HEAD, so Haze's keys are handled before the game's in the same tick.
     */
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void haze$keys(CallbackInfo ci) {
        HazeRuntime.beforeKeybinds();
    }

    /**
     * At TAIL, after the game's own tick has advanced the level and its clock.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void haze$tick(CallbackInfo ci) {
        HazeRuntime.tick();
    }
}

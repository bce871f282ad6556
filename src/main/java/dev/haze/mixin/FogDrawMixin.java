package dev.haze.mixin;

import dev.haze.client.render.FrameView;

import net.minecraft.client.renderer.WeatherEffectRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the pending fog pass at the start of the weather render. */
@Mixin(WeatherEffectRenderer.class)
abstract class FogDrawMixin {

    /**
     * The wildcard matches every render overload; runFog's flag keeps the pass to once per world
     * pass.
     */
    @Inject(method = "render*", at = @At("HEAD"))
    private void haze$fog(CallbackInfo ci) {
        FrameView.runFog();
    }
}

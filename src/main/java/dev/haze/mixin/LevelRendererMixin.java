package dev.haze.mixin;

import dev.haze.client.render.FrameView;
import dev.haze.client.render.LevelProjection;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands the world pass's camera to the fog draw before the level, and its weather, render. */
@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {

    /** The projection comes from a capture this frame when there was one, else the level render's own. */
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void haze$camera(DeltaTracker deltaTracker, Vec3 camera, Matrix4f view, Matrix4f projection, CallbackInfo ci) {
        // view.get copies the matrix into a new column-major array, so later changes to view do
        // not reach FrameView. The camera position passes as doubles.
        FrameView.set(camera.x, camera.y, camera.z, view.get(new float[16]), LevelProjection.take(projection));
    }
}

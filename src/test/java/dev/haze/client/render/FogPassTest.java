/*
 * Renders whole frames of a test game, built once for the class, and inspects the passes labelled
 * "Haze fog" that the fog draw records on the device. Each test starts from a plain morning fog
 * set in FogState. Order annotations sequence the tests, because the game and FogPass state carry
 * over between them: the frame count is checked after the first frame, a resize must close the
 * depth copy from earlier frames, and the missing-shader test, which leaves the pass off, comes
 * last among the ordered ones. The GLSL check runs only where glslangValidator is installed.
 */
package dev.haze.client.render;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.renderpearl.api.commands.RenderPass;
import dev.haze.client.FogState;
import dev.haze.core.Fog;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.dimension.DimensionType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.joml.Vector4f;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The fog draw, through the game's frame with the mixins woven in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FogPassTest {
    /**
     * Static because the frame count and the pass state build up across the ordered tests.
     */
    static Minecraft mc;

    @BeforeAll
    static void game(@TempDir Path dir) {
        mc = new Minecraft(dir);
        mc.level = new ClientLevel(DimensionType.OVERWORLD);
        mc.player = new LocalPlayer(mc.level);
        // The expected camera height below is worked out from this y of 70.
        mc.player.setPos(8, 70, 8);
    }

    /** A plain morning fog: a frame at partial tick 1 reads these values as they are. */
    @BeforeEach
    void foggy() {
        FogState.density = 0.6f;
        FogState.scale = 6f;
        FogState.base = 62f;
        FogState.hour = 7f;
        FogState.warmth = 0.4f;
    }

    /** Draws a frame and gives its fog passes. */
    static List<RenderPass> frame() {
        mc.renderFrame(1f);
        return fogPasses();
    }

    static List<RenderPass> fogPasses() {
        // Selects by the label the fog draw gives its pass, so the frame's other passes are
        // ignored.
        return RenderSystem.getDevice().passes().stream().filter(p -> p.label().equals("Haze fog")).toList();
    }

    static GpuTexture depthRead(RenderPass pass) {
        // The SceneDepth sampler is a view on a copy of a depth texture, and copiedFrom tells
        // which texture was copied.
        return ((GpuTextureView) pass.uniforms().get("SceneDepth")).texture();
    }

    @Test
    @Order(1)
    void foggyFrameDrawsOneFogPassWithTheFogStateValues() {
        List<RenderPass> fog = frame();
        // Exactly one fog pass per frame.
        assertEquals(1, fog.size());
        RenderPass pass = fog.get(0);
        assertEquals("haze:pipeline/fog", pass.pipeline().getLocation().toString());
        // A single draw of six vertices.
        assertEquals(List.of(6), pass.draws());
        float[] tint = Fog.tint(7f, 0f, 0f);
        // The colour modulator carries the tint for hour 7 with no rain or thunder, with density
        // 0.6 as its alpha.
        assertEquals(new Vector4f(tint[0], tint[1], tint[2], 0.6f), pass.transform().colorModulator());
        // The camera's height above the fog floor, from the player's eyes.
        assertEquals(70 + 1.62 - 62, pass.transform().modelOffset().x, 1e-4);
        // The depth read is copied from the main target's depth texture.
        assertSame(mc.gameRenderer.mainRenderTarget().getDepthTexture(), depthRead(pass).copiedFrom);
        // Only one frame has drawn fog so far in the run, so the count is 1.
        assertEquals(1, FogPass.frames());
    }

    @Test
    @Order(2)
    void nothingDrawnWhileFogIsInvisibleOrAShaderPackIsOn() {
        // Zero density leaves nothing to draw.
        FogState.density = 0f;
        assertEquals(List.of(), frame());
        foggy();
        // A shader pack in use suppresses the pass; the flag is cleared in finally so later tests
        // draw again.
        IrisApi.shaderPackInUse = true;
        try {
            assertEquals(List.of(), frame());
        } finally {
            IrisApi.shaderPackInUse = false;
        }
        // With both conditions cleared, the pass comes back.
        assertEquals(1, frame().size());
    }

    @Test
    @Order(3)
    void depthCopyFollowsAResizedMainTarget() {
        GpuTexture before = depthRead(frame().get(0));
        // After the resize, a new depth copy is made at the new size and the old one is closed.
        mc.gameRenderer.mainRenderTarget().resize(1280, 720);
        GpuTexture after = depthRead(frame().get(0));
        assertTrue(before.isClosed());
        assertEquals(List.of(1280, 720), List.of(after.getWidth(), after.getHeight()));
        assertSame(mc.gameRenderer.mainRenderTarget().getDepthTexture(), after.copiedFrom);
    }

    @Test
    @Order(4)
    void secondWeatherRenderInAFrameDrawsNoSecondPass() {
        assertEquals(1, frame().size());
        // Rendering weather a second time within the same frame must leave the count at one.
        mc.gameRenderer.levelRenderer().weatherEffectRenderer().render(mc.level, mc.player.getEyePosition(), 1f);
        assertEquals(1, fogPasses().size());
    }

    /** Last: a failure turns the pass off for the rest of the run. */
    @Test
    @Order(5)
    void missingShaderTurnsThePassOffLoggedOnce() {
        List<String> errors = new ArrayList<>();
        // Collects every message logged to the haze logger, so the test can check the error was
        // logged just once.
        AbstractAppender appender = new AbstractAppender("errors", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                errors.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        ((Logger) LogManager.getLogger("haze")).addAppender(appender);
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // The game finds no fog.fsh, as when a resource pack breaks it.
        thread.setContextClassLoader(new ClassLoader(loader) {
            @Override
            public URL getResource(String name) {
                // Only fog.fsh is hidden; every other resource still loads through the parent
                // loader.
                return name.endsWith("core/fog.fsh") ? null : super.getResource(name);
            }
        });
        try {
            assertEquals(List.of(), frame());
        } finally {
            // The loader is restored in finally, so the shader can be found again for the next
            // frame.
            thread.setContextClassLoader(loader);
        }
        // Even with the shader available again, the pass stays off and no second error is logged.
        assertEquals(List.of(), frame());
        assertTrue(FogPass.broken());
        assertEquals(List.of("Haze turned off fog: its shader did not compile"), errors);
    }

    @Test
    void shadersPassGlslangValidator() throws Exception {
        File tool = new File("/usr/bin/glslangValidator");
        // The test is skipped, not failed, where the tool is absent.
        Assumptions.assumeTrue(tool.canExecute(), "glslangValidator is not installed");
        for (String shader : new String[] {"screen.vsh", "fog.fsh"}) {
            Path source = Path.of("src/main/resources/assets/haze/shaders/core", shader);
            // The stage is chosen from the file extension: vert for .vsh, frag otherwise.
            String stage = shader.endsWith(".vsh") ? "vert" : "frag";
            // Merging stderr into stdout collects all of the validator's messages in one stream.
            Process run = new ProcessBuilder(tool.getPath(), "-S", stage, source.toString())
                    .redirectErrorStream(true).start();
            String output = new String(run.getInputStream().readAllBytes());
            // Exit code 0 means the source validated; on failure the validator's output becomes
            // the assertion message.
            assertEquals(0, run.waitFor(), output);
        }
    }
}

/*
 * Builds the mod's settings screen over the shared HazeConfig. addOptions lays out paired rows of
 * on/off buttons and stepped sliders under two headers. Each toggle and slider writes straight
 * back through a config setter, so a change takes effect the moment it is made. The config is
 * written to storage only in removed(). The reset button restores defaults and then reopens a
 * fresh copy of the screen, so every widget is rebuilt from the new values.
 */
package dev.haze.client.gui;

import dev.haze.client.HazeClient;
import dev.haze.client.Texts;
import dev.haze.config.HazeConfig;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The settings screen. Changes apply to the {@link HazeConfig} immediately and persist when the
 * screen closes.
 */
public final class HazeSettingsScreen extends HazeOptionsScreen {

    /**
     * Every toggle, slider and button is built at this width; the slider also passes HEIGHT to its
     * superclass, while buttons take only the width.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 20;

    public HazeSettingsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Texts.translatable("haze.options.title"));
    }

    public static void open(Minecraft client) {
        ScreenOpener.open(client, new HazeSettingsScreen(null, client.options));
    }

    @Override
    protected void addOptions() {
        // The method references below bind to this one config instance, captured when the widgets
        // are built.
        HazeConfig cfg = HazeClient.config();

        // Intensity runs from 10 to 200 in steps of 10, so a drag can only land on values such as
        // 10, 20 or 100.
        addRow(
                toggle("haze.options.enabled", cfg::enabled, cfg::setEnabled),
                slider("haze.options.intensity", 10, 200, 10, cfg.intensity(), cfg::setIntensity, HazeSettingsScreen::percent));

        // Frequency starts at 0 so its caption can read Off at the bottom end. Depth runs from 8
        // to 64 in steps of 4 and is captioned in blocks.
        addRow(
                slider("haze.options.frequency", 0, 200, 10, cfg.frequency(), cfg::setFrequency, HazeSettingsScreen::percentOrOff),
                slider("haze.options.depth", 8, 64, 4, cfg.depth(), cfg::setDepth, HazeSettingsScreen::blocks));

        addHeader(Texts.translatable("haze.options.section.fog"));

        addRow(toggle("haze.options.morning_fog", cfg::morningFog, cfg::setMorningFog),
               toggle("haze.options.rain_mist", cfg::rainMist, cfg::setRainMist));
        addRow(toggle("haze.options.swamp_mist", cfg::swampMist, cfg::setSwampMist),
               toggle("haze.options.sun_glow", cfg::sunGlow, cfg::setSunGlow));
        addRow(toggle("haze.options.wisps", cfg::wisps, cfg::setWisps),
               toggle("haze.options.cave_fog", cfg::caveFog, cfg::setCaveFog));
        addRow(toggle("haze.options.underwater", cfg::underwater, cfg::setUnderwater),
               toggle("haze.options.always_fog", cfg::alwaysFog, cfg::setAlwaysFog));

        addHeader(Texts.translatable("haze.options.section.other"));

        // The key-binding and reset buttons are the only widgets here that do not edit a config
        // value directly.
        addRow(keyBindsButton(), resetButton(cfg));
    }

    @Override
    public void removed() {
        // Persisting here, rather than in each setter, writes the config once, after the parent's
        // teardown has run.
        super.removed();
        HazeClient.saveConfig();
    }

    // ======================== buttons ========================

    private AbstractWidget keyBindsButton() {
        // Opens the key-binding screen with this screen as its parent and the same Options object.
        return tooltip(button(Texts.translatable("haze.options.keys"), WIDTH, b -> ScreenOpener.open(this.minecraft, KeyBinds.screen(this, this.options))),
                Texts.translatable("haze.options.keys.tooltip"));
    }

    private AbstractWidget resetButton(HazeConfig cfg) {
        return tooltip(button(Texts.translatable("haze.options.reset"), WIDTH, b -> {
            // Defaults are applied to the config first, so the screen opened next reads them when
            // it builds its widgets.
            cfg.resetToDefaults();
            // The existing widgets hold labels and slider positions computed from the old values
            // and cannot refresh themselves. The screen is rebuilt instead, keeping the same
            // parent and options.
            ScreenOpener.open(this.minecraft, new HazeSettingsScreen(this.lastScreen, this.options));
        }), Texts.translatable("haze.options.reset.tooltip"));
    }

    // ======================== value captions ========================

    private static Component percent(int v) {
        return Texts.literal(v + "%");
    }

    private static Component blocks(int v) {
        return Texts.translatable("haze.options.depth.blocks", v);
    }

    private static Component percentOrOff(int v) {
        // Zero shows the shared Off label instead of "0%"; any other value, for example 50, reads
        // "50%".
        return v == 0 ? Texts.translatable("options.off") : Texts.literal(v + "%");
    }

    // ======================== widget construction ========================

    private AbstractWidget toggle(String key, BooleanSupplier value, Consumer<Boolean> setter) {
        // The first label comes from the config value read when the screen is built.
        Button button = button(toggleLabel(key, value.getAsBoolean()), WIDTH, b -> {
            // The new value is read fresh from the config rather than from local state, so the
            // button flips whatever the config currently holds.
            setter.accept(!value.getAsBoolean());
            // The label is re-read after the setter runs, so it shows the value the config ended
            // up with.
            b.setMessage(toggleLabel(key, value.getAsBoolean()));
        });
        // Each toggle's tooltip key is its label key plus ".tooltip", so both entries must exist
        // in the language file.
        return tooltip(button, Texts.translatable(key + ".tooltip"));
    }

    private static Component toggleLabel(String key, boolean on) {
        Component state = Texts.translatable(on ? "options.on" : "options.off");
        // options.generic_value joins the option name and its On or Off state into one label.
        return Texts.translatable("options.generic_value", Texts.translatable(key), state);
    }

    private AbstractWidget slider(String key, int min, int max, int step, int initial,
                                  IntConsumer setter, IntFunction<Component> caption) {
        // The slider reports snapped integers to the setter and formats its own caption with the
        // given function.
        ValueSlider slider = new ValueSlider(key, min, max, step, initial, setter, caption);
        return tooltip(slider, Texts.translatable(key + ".tooltip"));
    }

    /**
     * A slider that snaps to a step.
     */
    private static final class ValueSlider extends AbstractSliderButton {
        /**
         * The slider keeps the untranslated key so updateMessage can rebuild the label on every
         * move.
         */
        private final String captionKey;
        private final int min, max, step;
        private final IntConsumer onChange;
        private final IntFunction<Component> caption;

        ValueSlider(String captionKey, int min, int max, int step, int initial,
                    IntConsumer onChange, IntFunction<Component> caption) {
            // The starting position is normalised to 0..1; for example, intensity 100 in 10..200
            // gives (100-10)/190 ≈ 0.474. This requires max to be greater than min.
            super(0, 0, WIDTH, HEIGHT, Texts.empty(), (double) (initial - min) / (max - min));
            this.captionKey = captionKey;
            this.min = min;
            this.max = max;
            this.step = step;
            this.onChange = onChange;
            this.caption = caption;
            // The superclass was given an empty message, so the real label has to be set once the
            // fields exist.
            this.updateMessage();
        }

        private int current() {
            // The raw fraction is first mapped to the nearest integer in range. For depth 8..64 at
            // value 0.3, that is 8 + round(16.8) = 25.
            int raw = this.min + (int) Math.round(this.value * (this.max - this.min));
            // The value is then rounded to the nearest whole step from min. Continuing the
            // example, (25-8)/4 = 4.25 rounds to 4, giving 8 + 16 = 24.
            int snapped = this.min + Math.round((float) (raw - this.min) / this.step) * this.step;
            // The clamp keeps the result inside min..max when rounding up would step past max.
            return Math.max(this.min, Math.min(this.max, snapped));
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Texts.translatable("options.generic_value", Texts.translatable(this.captionKey), this.caption.apply(current())));
        }

        @Override
        protected void applyValue() {
            int snapped = current();
            // The snapped fraction is written back so the handle jumps onto the step; for example,
            // 24 in 8..64 becomes 16/56 ≈ 0.286. Only then is the integer passed on.
            this.value = (double) (snapped - this.min) / (this.max - this.min);
            this.onChange.accept(snapped);
        }
    }
}

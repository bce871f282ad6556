// Stand-in for Minecraft's slider: a value from 0 to 1, set by a click along its width.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The game leaves out the handle's 4-pixel margins, but this uses the full width.
        setValue((mouseX - getX()) / width);
    }

    /** Moves the handle to a share of the width, clamped to 0..1. */
    public void setValue(double next) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, next));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }
}

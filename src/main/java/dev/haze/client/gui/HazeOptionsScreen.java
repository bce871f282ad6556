package dev.haze.client.gui;

import dev.haze.client.Texts;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * An options screen: rows of two widgets under the title, section headers, and a Done button;
 * closing it returns to the screen it was opened from.
 */
public abstract class HazeOptionsScreen extends Screen {

    /**
     * Row pitch: a 20-high widget plus a 4-pixel gap.
     */
    private static final int ROW = 24;

    protected final Screen lastScreen;
    protected final Options options;
    /** Top of the next row. */
    private int y;

    protected HazeOptionsScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    /** Adds the screen's rows and headers, top to bottom. */
    protected abstract void addOptions();

    @Override
    protected void init() {
        // The game calls init again on every resize, so the row cursor must restart at the top
        // before the rows are added again.
        this.y = 32;
        addOptions();
        // Done is added after the rows and centred: 200 wide, starting 100 left of the middle, 27
        // up from the bottom.
        Button done = addRenderableWidget(button(Texts.translatable("gui.done"), 200, b -> onClose()));
        done.setPosition(this.width / 2 - 100, this.height - 27);
    }

    @Override
    public void onClose() {
        // Returns to lastScreen, not to the game.
        this.minecraft.gui.setScreen(this.lastScreen);
    }

    /** Lays two widgets side by side on a new row. */
    protected void addRow(AbstractWidget left, AbstractWidget right) {
        // The two columns fit widgets up to 150 wide with a 10 gap. For a width of 400, the left
        // widget is at x 45 and the right at x 205.
        left.setPosition(this.width / 2 - 155, this.y);
        right.setPosition(this.width / 2 + 5, this.y);
        addRenderableWidget(left);
        addRenderableWidget(right);
        this.y += ROW;
    }

    /** A section title on a row of its own. */
    protected void addHeader(Component text) {
        // The header spans both columns: 310 wide from the left column's edge.
        addRenderableWidget(new StringWidget(this.width / 2 - 155, this.y, 310, 20, text));
        this.y += ROW;
    }

    /**
     * Only the width is set; the height stays the builder's default.
     */
    protected Button button(Component text, int width, Button.OnPress onPress) {
        return Button.builder(text, onPress).width(width).build();
    }

    /**
     * Returns the same widget so it can be wrapped inline while a row is built.
     */
    protected <T extends AbstractWidget> T tooltip(T widget, Component text) {
        widget.setTooltip(Tooltip.create(text));
        return widget;
    }
}

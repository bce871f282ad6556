// Stand-in for Minecraft's screen: a title and the widgets that init() adds, closed by Escape.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** The widgets in the order they were added. */
    public List<AbstractWidget> children() {
        return widgets;
    }

    public boolean keyPressed(int key) {
        // Every Escape closes the screen here, while the game first asks shouldCloseOnEsc.
        if (key == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    /** Called when the screen is replaced or closed. */
    public void removed() {
    }
}

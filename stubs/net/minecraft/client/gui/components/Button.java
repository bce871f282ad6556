// Stand-in for Minecraft's button: runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Only the width can be set in this stub's builder; Minecraft's builder also sets position, size,
 * bounds and tooltip.
 */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    /** What a button does when pressed. */
    public interface OnPress {
        void onPress(Button button);
    }

    /** Builds a button of a given size. */
    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int width = 150;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Button build() {
            return new Button(0, 0, width, 20, message, onPress);
        }
    }
}

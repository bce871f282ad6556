// Stand-in for Minecraft's key mapping: a named key in a category, bound to a key code, counting
// the presses that the game has not handled yet.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN.getValue();
    }

    /** Binds the mapping to a key, as the key binds screen does. */
    public void setKey(int key) {
        this.key = key;
    }

    /** Counts a press of the given key when this mapping is bound to it. */
    public void click(int pressed) {
        if (!isUnbound() && pressed == key) {
            clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}

// Stand-in for Minecraft's key codes (GLFW's numbering).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(-1);
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_H = 72;
    public static final int KEY_O = 79;

    private InputConstants() {
    }

    /** One key of the keyboard. */
    public record Key(int value) {
        public int getValue() {
            return value;
        }
    }
}

// Stand-in for Minecraft's text component: a literal or a translation key with arguments,
// resolved through the stand-in Language when read.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public static Component empty() {
        return literal("");
    }

    /** The text a player reads. */
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        // String.format throws on a malformed pattern, while the game shows the raw text.
        return String.format(Language.getInstance().getOrDefault(key), resolved);
    }

    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for Minecraft's language table: every assets/<namespace>/lang/en_us.json in the class
// path's folders plus the vanilla keys Haze uses.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    /**
     * Minecraft's table holds every vanilla key; this stub seeds only these five.
     */
    private final Map<String, String> table = new HashMap<>(Map.of(
            "options.on", "ON",
            "options.off", "OFF",
            "options.generic_value", "%s: %s",
            "gui.done", "Done",
            "controls.keybinds.title", "Key Binds"));

    /**
     * Minecraft loads languages through its resource manager; this stub reads only en_us.json from
     * class-path folders, a later file replacing an earlier file's keys.
     */
    private Language() {
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(assets.toURI()))) {
                    for (Path namespace : namespaces) {
                        Path lang = namespace.resolve("lang/en_us.json");
                        if (Files.isRegularFile(lang)) {
                            try (Reader reader = Files.newBufferedReader(lang)) {
                                table.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read the language files", e);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** The text for a key, or the key itself when no file names it. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}

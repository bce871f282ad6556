// Stand-in for the loaders' launchers (Fabric's and NeoForge's): starts a main class inside a class
// loader that weaves the mixin configs named by the chosen loader's manifest.
package launch;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Launch {
    /** The system property naming the loader the game runs on: fabric or neoforge. */
    public static final String LOADER = "launch.loader";

    private Launch() {
    }

    /** Usage: Launch fabric|neoforge MainClass [args...] */
    public static void main(String[] args) throws Throwable {
        System.setProperty(LOADER, args[0]);
        MixinClassLoader loader = new MixinClassLoader(Launch.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        try {
            loader.loadClass(args[1]).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The loader the game runs on, Fabric unless the launch named another. */
    public static String loader() {
        return System.getProperty(LOADER, "fabric");
    }

    /** The mod's fabric.mod.json. */
    public static JsonObject fabricManifest() {
        try (InputStream in = resource("fabric.mod.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    /** The mod's META-INF/neoforge.mods.toml. */
    public static Config neoforgeManifest() {
        try (InputStream in = resource("META-INF/neoforge.mods.toml")) {
            return new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read neoforge.mods.toml", e);
        }
    }

    /** The mixin configs the chosen loader's manifest names. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        if (loader().equals("neoforge")) {
            List<Config> mixins = neoforgeManifest().getOrElse("mixins", List.of());
            mixins.forEach(mixin -> configs.add(mixin.get("config")));
        } else {
            fabricManifest().getAsJsonArray("mixins").forEach(config -> configs.add(config.getAsString()));
        }
        return configs;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = Launch.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " is not on the class path");
        }
        return in;
    }
}

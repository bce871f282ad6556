// Stand-in for Fabric Loader: starts the mod from fabric.mod.json (its client entrypoints run,
// the others kept for the mods that ask for them) and answers lookups only once it has started.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import launch.Launch;
import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDirectory;
    private final Set<String> mods = new HashSet<>();
    private final Map<String, List<Object>> entrypoints = new HashMap<>();

    private FabricLoader(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    /** Starts the game's mods through Fabric: Haze and, listed beside it, the other mod ids. */
    public static void start(Minecraft game, String... otherMods) {
        JsonObject manifest = Launch.fabricManifest();
        instance = new FabricLoader(game.gameDirectory);
        instance.mods.add(manifest.get("id").getAsString());
        instance.mods.addAll(List.of(otherMods));
        for (Map.Entry<String, JsonElement> entry : manifest.getAsJsonObject("entrypoints").entrySet()) {
            List<Object> created = instance.entrypoints.computeIfAbsent(entry.getKey(), key -> new ArrayList<>());
            for (JsonElement name : entry.getValue().getAsJsonArray()) {
                try {
                    // Each entrypoint is built at start through a public no-argument constructor,
                    // whereas Fabric also accepts Class::member entries naming a static field or
                    // method.
                    created.add(Class.forName(name.getAsString(), true, FabricLoader.class.getClassLoader())
                            .getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create entrypoint " + name, e);
                }
            }
        }
        // Only client entrypoints run here, whereas Fabric also runs the main entrypoints, before
        // the client ones.
        instance.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    public static FabricLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("the game was not started through Fabric");
        }
        return instance;
    }

    public Path getConfigDir() {
        // Nothing is created here, whereas Fabric's getConfigDir creates the directory when it is
        // missing.
        return gameDirectory.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return entrypoints.getOrDefault(key, List.of()).stream().map(type::cast).toList();
    }
}

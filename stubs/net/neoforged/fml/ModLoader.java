// Stand-in for NeoForge's mod loading: reads neoforge.mods.toml, constructs the class annotated
// @Mod with its mod id for the client, with a mod event bus and a container, then posts the
// registration events on that bus.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import launch.Launch;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private ModLoader() {
    }

    /** Starts the game's mods through NeoForge: Haze and, listed beside it, the other mod ids. */
    public static void start(Minecraft game, String... otherMods) {
        FMLPaths.gameDirectory = game.gameDirectory;
        Config manifest = Launch.neoforgeManifest();
        List<Config> mods = manifest.get("mods");
        String modId = mods.get(0).get("modId");
        List<ModContainer> containers = new ArrayList<>();
        ModContainer container = new ModContainer(modId);
        containers.add(container);
        // Unlike NeoForge, which constructs every listed mod, this stub gives the other ids only
        // containers and loads no mod class for them.
        Arrays.stream(otherMods).map(ModContainer::new).forEach(containers::add);
        new ModList(containers);
        IEventBus modBus = BusBuilder.builder().build();
        try {
            Constructor<?> constructor = modClass(modId).getConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? modBus : type == Dist.class ? Dist.CLIENT : container)
                    .toArray();
            constructor.newInstance(args);
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot construct mod " + modId, e);
        }
        modBus.post(new RegisterKeyMappingsEvent(game.options));
    }

    /** The class annotated @Mod with the mod id and the client side, found in the manifest's folder. */
    private static Class<?> modClass(String modId) throws IOException, URISyntaxException, ClassNotFoundException {
        URL manifest = ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Path root = Path.of(manifest.toURI()).getParent().getParent();
        String annotation = Type.getDescriptor(Mod.class);
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                try (InputStream in = Files.newInputStream(file)) {
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                }
                for (AnnotationNode found : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    List<Object> values = found.values == null ? List.of() : found.values;
                    int at = values.indexOf("value");
                    int dist = values.indexOf("dist");
                    boolean client = dist < 0 || ((List<?>) values.get(dist + 1)).stream()
                            .anyMatch(side -> ((String[]) side)[1].equals(Dist.CLIENT.name()));
                    if (found.desc.equals(annotation) && at >= 0 && modId.equals(values.get(at + 1)) && client) {
                        return Class.forName(node.name.replace('/', '.'), true, ModLoader.class.getClassLoader());
                    }
                }
            }
        }
        throw new ClassNotFoundException("no @Mod(\"" + modId + "\") class");
    }
}

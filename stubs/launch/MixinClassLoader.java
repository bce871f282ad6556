// Stand-in for a loader's transforming class loader: defines the game's, the mod's and the tests'
// classes (those in class path folders) itself, each passed through the real Mixin transformer;
// libraries come from the parent. Also usable as the JVM's system class loader.
package launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                // Only classes read from plain files pass through Mixin here, while classes in
                // jars and in this package come from the parent unchanged; Fabric's Knot loader
                // also weaves game and mod classes read from jars.
                URL url = name.startsWith("launch.") ? null : getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || !url.getProtocol().equals("file")) {
                    return super.loadClass(name, resolve);
                }
                byte[] bytes = transform(name, read(url));
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** Whether this loader has defined the class. */
    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    private byte[] transform(String name, byte[] bytes) {
        synchronized (MixinClassLoader.class) {
            if (transformer == null) {
                MixinService.loader = this;
                MixinBootstrap.init();
                Launch.mixinConfigs().forEach(Mixins::addConfiguration);
                // The side is always set to client, whereas a real loader sets it to match the
                // environment the game runs in.
                MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
                try {
                    Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                    gotoPhase.setAccessible(true);
                    gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                    gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot start Mixin", e);
                }
                transformer = MixinService.transformer();
            }
        }
        return transformer.transformClassBytes(name, name, bytes);
    }

    static byte[] read(URL url) {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + url, e);
        }
    }
}

package dev.haze.client;

import java.lang.reflect.Method;

/**
 * Optional companion mods, detected once and only referenced reflectively, so
 * their absence never breaks Haze. Loader lookups go through reflection for the
 * same reason: it keeps the shared classes independent of any single loader and
 * means the missing API is simply "not there" on the other loader.
 */
public final class Compat {
	/**
	 * Set once the Iris lookup has run, so a failed lookup is never retried.
	 */
	private static boolean looked;
	private static Object irisApi;
	private static Method shaderPackInUse;

	private Compat() {
	}

	/** Whether a mod id is present on Fabric, NeoForge or Forge. */
	static boolean modLoaded(final String id) {
		try {
			final Class<?> fabric = Class.forName("net.fabricmc.loader.api.FabricLoader");
			final Object loader = fabric.getMethod("getInstance").invoke(null);
			return (Boolean) fabric.getMethod("isModLoaded", String.class).invoke(loader, id);
		} catch (final ReflectiveOperationException | LinkageError | RuntimeException ignored) {
			// Not Fabric (or its API moved) — fall through to the other loaders.
		}
		// NeoForge is tried before Forge; a null ModList means that loader has not finished
		// setting up yet.
		for (final String className: new String[]{"net.neoforged.fml.ModList", "net.minecraftforge.fml.ModList"}) {
			try {
				final Class<?> modList = Class.forName(className);
				final Object list = modList.getMethod("get").invoke(null);
				if (list == null) {
					continue;
				}
				return (Boolean) modList.getMethod("isLoaded", String.class).invoke(list, id);
			} catch (final ReflectiveOperationException | LinkageError | RuntimeException ignored) {
			}
		}
		// No loader answered, so every optional mod counts as absent.
		return false;
	}

	private static boolean dewLooked;
	private static Method dewyNight;

	/** Squall's {@code Dew.dewyNight(long)}, or false when it is unavailable. */
	static boolean dewyNight(final long dayTime) {
		// The method is looked up once; a missing class leaves it null for good.
		if (!dewLooked) {
			dewLooked = true;
			try {
				dewyNight = Class.forName("dev.squall.client.Dew").getMethod("dewyNight", long.class);
			} catch (final ReflectiveOperationException | LinkageError ignored) {
				dewyNight = null;
			}
		}
		if (dewyNight == null) {
			return false;
		}
		try {
			return (Boolean) dewyNight.invoke(null, dayTime);
		} catch (final ReflectiveOperationException | RuntimeException ignored) {
			// A failing call disables the hook for the rest of the session instead of failing
			// every tick.
			dewyNight = null;
			return false;
		}
	}

	/** Whether an Iris shader pack is currently active. */
	public static boolean shaderPackInUse() {
		if (!looked) {
			looked = true;
			try {
				final Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
				irisApi = api.getMethod("getInstance").invoke(null);
				shaderPackInUse = api.getMethod("isShaderPackInUse");
			} catch (final ReflectiveOperationException | LinkageError ignored) {
				irisApi = null;
			}
		}
		if (irisApi == null) {
			return false;
		}
		try {
			return (Boolean) shaderPackInUse.invoke(irisApi);
		} catch (final ReflectiveOperationException | RuntimeException ignored) {
			// Any failed call turns off Iris detection from then on, so later calls report no
			// shader pack.
			irisApi = null;
			return false;
		}
	}
}

/*
 * Holds the mod's settings as plain fields with getter and setter pairs, and moves them to and
 * from a pretty-printed JSON file through Gson. load never throws for a missing, empty or
 * unreadable file; each of those cases gives a fresh instance, whose field initialisers are the
 * defaults. saveQuietly writes the whole object back, creating parent directories first, and logs
 * any failure instead of throwing it. resetToDefaults copies every field from a new instance, so
 * the defaults are written down only in the initialisers.
 */
package dev.haze.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Haze's settings, kept as readable JSON in haze.json; a new config holds the defaults. */
public final class HazeConfig {
	private static final Logger LOGGER = LogManager.getLogger("haze");
	/**
	 * One Gson instance serves both load and save, and pretty printing keeps the file readable and
	 * editable by hand.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private boolean enabled = true;
	/** Fog strength in percent. */
	private int intensity = 100;
	/** Chance of morning fog in percent; 0 rolls none. */
	private int frequency = 100;
	/** Height scale of the fog bed in blocks. */
	private int depth = 32;
	private boolean morningFog = true;
	private boolean rainMist = true;
	private boolean swampMist = true;
	private boolean sunGlow = true;
	private boolean wisps = true;
	private boolean caveFog = true;
	private boolean underwater = true;
	/** Forces fog whatever the time and weather. */
	private boolean alwaysFog;

	/** Reads the config, or gives the defaults when the file is missing or cannot be read. */
	public static HazeConfig load(final Path path) {
		try (Reader reader = Files.newBufferedReader(path)) {
			// Gson builds the object through the implicit no-argument constructor, so keys absent
			// from the file keep their initialiser values.
			final HazeConfig config = GSON.fromJson(reader, HazeConfig.class);
			// An empty file parses to null.
			return config == null ? new HazeConfig() : config;
		} catch (final NoSuchFileException missing) {
			// This clause comes before the general IOException clause, which would otherwise catch
			// this case with a warning; a file not yet created gives the defaults silently.
			return new HazeConfig();
		} catch (final IOException | JsonParseException e) {
			// A read error or malformed JSON still yields the defaults, so a bad file never
			// escapes load as an exception; the exception is the last argument, so Log4j records
			// it with its stack trace.
			LOGGER.warn("Haze could not read {}, using the defaults", path, e);
			return new HazeConfig();
		}
	}

	/** Writes the config; a failure, or no path yet, is logged and otherwise ignored. */
	public void saveQuietly(final Path path) {
		// A null path returns before any file access happens.
		if (path == null) {
			return;
		}
		try {
			// getParent is null for a bare file name, which is then written in the working
			// directory with no directory created.
			if (path.getParent() != null) {
				Files.createDirectories(path.getParent());
			}
			try (Writer writer = Files.newBufferedWriter(path)) {
				// Gson writes every field, named as in the class, as a JSON key.
				GSON.toJson(this, writer);
			}
		} catch (final IOException | RuntimeException e) {
			// RuntimeException is caught as well, so a Gson failure during writing is logged
			// rather than thrown to the caller.
			LOGGER.warn("Haze could not save {}", path, e);
		}
	}

	/**
	 * Resets in place rather than swapping in a new object, so every holder of this instance sees
	 * the defaults; a field added to the class must also be copied here.
	 */
	public void resetToDefaults() {
		final HazeConfig defaults = new HazeConfig();
		enabled = defaults.enabled;
		intensity = defaults.intensity;
		frequency = defaults.frequency;
		depth = defaults.depth;
		morningFog = defaults.morningFog;
		rainMist = defaults.rainMist;
		swampMist = defaults.swampMist;
		sunGlow = defaults.sunGlow;
		wisps = defaults.wisps;
		caveFog = defaults.caveFog;
		underwater = defaults.underwater;
		alwaysFog = defaults.alwaysFog;
	}

	public boolean enabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public int intensity() {
		return intensity;
	}

	public void setIntensity(final int intensity) {
		this.intensity = intensity;
	}

	public int frequency() {
		return frequency;
	}

	public void setFrequency(final int frequency) {
		this.frequency = frequency;
	}

	public int depth() {
		return depth;
	}

	public void setDepth(final int depth) {
		this.depth = depth;
	}

	public boolean morningFog() {
		return morningFog;
	}

	public void setMorningFog(final boolean morningFog) {
		this.morningFog = morningFog;
	}

	public boolean rainMist() {
		return rainMist;
	}

	public void setRainMist(final boolean rainMist) {
		this.rainMist = rainMist;
	}

	public boolean swampMist() {
		return swampMist;
	}

	public void setSwampMist(final boolean swampMist) {
		this.swampMist = swampMist;
	}

	public boolean sunGlow() {
		return sunGlow;
	}

	public void setSunGlow(final boolean sunGlow) {
		this.sunGlow = sunGlow;
	}

	public boolean wisps() {
		return wisps;
	}

	public void setWisps(final boolean wisps) {
		this.wisps = wisps;
	}

	public boolean caveFog() {
		return caveFog;
	}

	public void setCaveFog(final boolean caveFog) {
		this.caveFog = caveFog;
	}

	public boolean underwater() {
		return underwater;
	}

	public void setUnderwater(final boolean underwater) {
		this.underwater = underwater;
	}

	public boolean alwaysFog() {
		return alwaysFog;
	}

	public void setAlwaysFog(final boolean alwaysFog) {
		this.alwaysFog = alwaysFog;
	}
}

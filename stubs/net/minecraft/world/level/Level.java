// Stand-in for Minecraft's level: one biome, the overworld clock, weather, a terrain surface per
// column, loaded chunks, sky light, placed blocks and the dimension's sky, all set by the caller.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public class Level {
    private final DimensionType dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private Holder<Biome> biome = new Holder<>(null, new Biome(true, 0.8F, 0x3F76E4));
    private long clockTime;
    private float rainLevel;
    private float thunderLevel;
    private int seaLevel = 63;
    private IntBinaryOperator surface = (x, z) -> 64;
    private BiPredicate<Integer, Integer> loaded = (cx, cz) -> true;

    public Level(DimensionType dimension) {
        this.dimension = dimension;
    }

    public DimensionType dimensionType() {
        return dimension;
    }

    /** Sets the biome everywhere, under a key such as "minecraft:swamp". */
    public void setBiome(String key, Biome biome) {
        this.biome = new Holder<>(new ResourceKey<>(Identifier.parse(key)), biome);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public long getOverworldClockTime() {
        return clockTime;
    }

    public void setOverworldClockTime(long time) {
        clockTime = time;
    }

    /**
     * Rain and thunder ignore partialTick here; Minecraft interpolates each between its previous
     * and current level.
     */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float level) {
        rainLevel = level;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public void setThunderLevel(float level) {
        thunderLevel = level;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    public void setSeaLevel(int level) {
        seaLevel = level;
    }

    /** Sets the height of the first open block above each column (x, z), water included. */
    public void setSurface(IntBinaryOperator surface) {
        this.surface = surface;
    }

    /**
     * The heightmap type is ignored; every column gives the one surface set by setSurface.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return surface.applyAsInt(x, z);
    }

    /** Sets which chunks (cx, cz) are loaded; all are, until this is called. */
    public void setChunksLoaded(BiPredicate<Integer, Integer> loaded) {
        this.loaded = loaded;
    }

    public boolean hasChunk(int cx, int cz) {
        return loaded.test(cx, cz);
    }

    /** Sky light is full in the open, at or above the surface, and none under cover; no block emits light. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        boolean open = pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        return layer == LightLayer.SKY && open ? 15 : 0;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
    }

    /** The block placed at a position, air where none is. */
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }
}

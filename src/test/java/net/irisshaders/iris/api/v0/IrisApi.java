// Stand-in for Iris's public API: whether a shader pack is in use, settable by a test.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    /**
     * Tests set this directly; it keeps its value across tests until reset.
     */
    public static boolean shaderPackInUse;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }
}

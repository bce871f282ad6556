// Stand-in for the render API's texture filtering modes.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST
}

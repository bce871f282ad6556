#version 330

// Haze's fog over the finished world: each pixel's view ray, rebuilt from the scene depth, through
// the ground fog, the cave or underwater medium and the rare wisps. Premultiplied alpha out.

layout(std140) uniform Projection {
    mat4 ProjMat;
};

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;   // the world pass's view matrix, camera-relative
    vec4 ColorModulator; // rgb the fog tint, a the density
    vec3 ModelOffset;    // x camera height above the fog floor, y height scale, z warmth or -water
    mat4 TextureMat;     // [0].xy sun direction, [1] wisps on, time, camera y,
                         // [2] camera x, z, medium strength, LOD distance, [3] medium tint, density
};

uniform sampler2D SceneDepth;

in vec2 texCoord;

out vec4 fragColor;

// Optical depth of extinction k over len blocks from height h0, rising dy per block, for a density
// falling off as exp(-h / s) and held below -1.5 s (FogState.column).
float column(float k, float h0, float s, float dy, float len) {
    float lowest = -1.5 * s;
    float h1 = h0 + dy * len;
    if (abs(dy * len) < 0.001 * s) {
        return k * len * exp(-max(0.5 * (h0 + h1), lowest) / s);
    }
    float cut = clamp((lowest - h0) / dy, 0.0, len);
    float low = dy > 0.0 ? cut : len - cut;
    float high = s * (exp(-max(h0, lowest) / s) - exp(-max(h1, lowest) / s)) / dy;
    return k * (exp(1.5) * low + max(high, 0.0));
}

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(127.1, 311.7, 74.7))) * 43758.5453);
}

// Smooth value noise in 0..1.
float noise(vec3 p) {
    vec3 i = floor(p);
    vec3 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    vec2 e = vec2(1.0, 0.0);
    return mix(mix(mix(hash(i), hash(i + e.xyy), f.x), mix(hash(i + e.yxy), hash(i + e.xxy), f.x), f.y),
               mix(mix(hash(i + e.yyx), hash(i + e.xyx), f.x), mix(hash(i + e.yxx), hash(i + e.xxx), f.x), f.y), f.z);
}

void main() {
    float depth = texture(SceneDepth, texCoord).r;
    vec4 eye = inverse(ProjMat) * vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec3 rel = inverse(mat3(ModelViewMat)) * (eye.xyz / eye.w);
    float dist = length(rel);
    vec3 dir = rel / max(dist, 1e-4);
    // The depth copy holds the far plane where nothing was drawn; an LOD mod's terrain stands there
    // at its render distance.
    if (depth >= 1.0 && TextureMat[2][3] > 0.0) {
        dist = TextureMat[2][3];
    }

    float density = ColorModulator.a;
    float scale = max(ModelOffset.y, 0.5);
    float warmth = max(ModelOffset.z, 0.0);
    float water = max(-ModelOffset.z, 0.0);
    float medium = TextureMat[2][2];

    // Ground fog: extinction density * 0.06 per block, falling off with height above the floor.
    float ground = column(density * 0.06, ModelOffset.x, scale, dir.y, dist);

    // Wisps: sparse noise drifting on the wind, fixed to the world, thickest near the fog floor.
    if (TextureMat[1][0] > 0.5) {
        vec3 camera = vec3(TextureMat[2][0], TextureMat[1][2], TextureMat[2][1]);
        float floorY = TextureMat[1][2] - ModelOffset.x;
        vec3 wind = vec3(0.6, 0.0, 0.25) * TextureMat[1][1];
        float stride = min(dist, 96.0) / 6.0;
        float wisps = 0.0;
        for (int i = 0; i < 6; i++) {
            vec3 p = camera + dir * (stride * (float(i) + 0.5));
            float n = noise((p - wind) * vec3(0.04, 0.12, 0.04));
            wisps += smoothstep(0.7, 0.9, n) * exp(-max(p.y - floorY, 0.0) / scale);
        }
        ground += wisps * stride * 0.04 * min(density * 4.0, 1.0);
    }
    // Caves and water close over the open-air fog.
    float groundAlpha = (1.0 - exp(-ground)) * (1.0 - medium);
    // The sun lights the fog toward it by the warmth.
    vec3 sun = vec3(TextureMat[0][0], TextureMat[0][1], 0.0);
    vec3 groundColor = ColorModulator.rgb + vec3(1.0, 0.72, 0.42) * warmth * pow(max(dot(dir, sun), 0.0), 8.0);

    // Cave fog or underwater murk: plain distance fog, deep water darker looking down.
    float mediumAlpha = medium * (1.0 - exp(-TextureMat[3][3] * dist));
    vec3 mediumColor = TextureMat[3].rgb * (1.0 - 0.5 * water * max(-dir.y, 0.0));

    float alpha = 1.0 - (1.0 - groundAlpha) * (1.0 - mediumAlpha);
    vec3 color = (groundColor * groundAlpha + mediumColor * mediumAlpha) / max(groundAlpha + mediumAlpha, 1e-4);
    fragColor = vec4(color * alpha, alpha);
}

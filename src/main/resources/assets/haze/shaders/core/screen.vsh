#version 330

// The fullscreen quad: Position holds the clip-space corners; texCoord is the screen uv.

in vec3 Position;

out vec2 texCoord;

void main() {
    gl_Position = vec4(Position.xy, 0.0, 1.0);
    texCoord = Position.xy * 0.5 + 0.5;
}

// Lights (and Halloween sprites) as point sprites. a_LightSize / 10 is the sprite size in pixels;
// with u_Resize 1 that is the size at the camera's starting distance of 130 units, shrinking
// further away and growing nearer.
uniform mat4 u_Matrix;
uniform int u_Resize;

attribute vec4 a_Position;
attribute vec3 a_Color;
attribute float a_LightSize;

varying vec3 v_Color;

void main()
{
    v_Color = a_Color;
    gl_Position = u_Matrix * a_Position;

    float size = a_LightSize / 10.0;
    if (u_Resize == 1) {
        size *= 130.0 / gl_Position.w;
    }
    gl_PointSize = size;
}

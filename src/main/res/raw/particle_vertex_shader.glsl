// Firework particles: each flies from its start point along a_DirectionVector (units per second)
// for the seconds since its start time, falling a little under gravity. Particles whose start
// time is still ahead wait at their start point (the fragment shader hides them). a_LightSize is
// the size in pixels, resized with distance as for the lights.
uniform mat4 u_Matrix;
uniform float u_Time;
uniform int u_Resize;

attribute vec4 a_Position;
attribute vec3 a_Color;
attribute vec3 a_DirectionVector;
attribute float a_ParticleStartTime;
attribute float a_LightSize;

varying vec3 v_Color;
varying float v_ElapsedTime;

void main()
{
    v_Color = a_Color;
    v_ElapsedTime = u_Time - a_ParticleStartTime;

    float t = max(v_ElapsedTime, 0.0);
    vec3 position = a_Position.xyz + a_DirectionVector * t;
    position.y -= 0.25 * t * t;
    gl_Position = u_Matrix * vec4(position, 1.0);

    float size = a_LightSize;
    if (u_Resize == 1) {
        size *= 130.0 / gl_Position.w;
    }
    gl_PointSize = size;
}

// The sprite tinted and cored as for the lights, fading out over the 4 seconds after the
// particle's start time, and dark before it.
precision mediump float;

uniform sampler2D u_TextureUnit;
uniform float u_CoreRadius;

varying vec3 v_Color;
varying float v_ElapsedTime;

void main()
{
    float fade = v_ElapsedTime < 0.0 ? 0.0 : clamp(1.0 - v_ElapsedTime / 4.0, 0.0, 1.0);
    vec4 sprite = texture2D(u_TextureUnit, gl_PointCoord);
    float brightness = max(v_Color.r, max(v_Color.g, v_Color.b));
    float core = 1.0 - smoothstep(u_CoreRadius * 0.5, u_CoreRadius, distance(gl_PointCoord, vec2(0.5)));

    gl_FragColor = vec4(mix(v_Color * sprite.rgb * sprite.a, vec3(brightness), core) * fade, 1.0);
}

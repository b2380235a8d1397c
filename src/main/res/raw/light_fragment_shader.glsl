// The sprite tinted by the light's colour, with a bright core of radius u_CoreRadius (in
// gl_PointCoord units) at its centre. The core is white scaled by the light's brightness, so an
// unlit (black) light stays dark. Blending is additive, so the output is premultiplied.
precision mediump float;

uniform sampler2D u_TextureUnit;
uniform float u_CoreRadius;

varying vec3 v_Color;

void main()
{
    vec4 sprite = texture2D(u_TextureUnit, gl_PointCoord);
    float brightness = max(v_Color.r, max(v_Color.g, v_Color.b));
    float core = 1.0 - smoothstep(u_CoreRadius * 0.5, u_CoreRadius, distance(gl_PointCoord, vec2(0.5)));

    gl_FragColor = vec4(mix(v_Color * sprite.rgb * sprite.a, vec3(brightness), core), 1.0);
}

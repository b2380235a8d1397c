// As the light fragment shader, but the picture keeps half of its own colours (lit by the
// light's brightness) and the core glows in the light's colour rather than white.
precision mediump float;

uniform sampler2D u_TextureUnit;
uniform float u_CoreRadius;

varying vec3 v_Color;

void main()
{
    vec4 sprite = texture2D(u_TextureUnit, gl_PointCoord);
    float brightness = max(v_Color.r, max(v_Color.g, v_Color.b));
    vec3 picture = mix(sprite.rgb * brightness, sprite.rgb * v_Color, 0.5) * sprite.a;
    float core = 1.0 - smoothstep(u_CoreRadius * 0.5, u_CoreRadius, distance(gl_PointCoord, vec2(0.5)));

    gl_FragColor = vec4(mix(picture, v_Color, core), 1.0);
}

// The background cube. Its position is the cube map direction; z is flipped because cube maps
// are left-handed, so looking down -z shows the +z face upright. Writing w into z puts every
// fragment on the far plane (depth 1), drawn with GL_LEQUAL behind everything else.
uniform mat4 u_Matrix;

attribute vec3 a_Position;

varying vec3 v_Position;

void main()
{
    v_Position = a_Position;
    v_Position.z = -v_Position.z;

    gl_Position = u_Matrix * vec4(a_Position, 1.0);
    gl_Position = gl_Position.xyww;
}

/*
 * Reads two GLSL sources from raw resources as UTF-8 text, compiles one as a vertex and one as a
 * fragment shader, then attaches both to a new program and links it. Subclasses then look up their
 * uniform and attribute locations through program. A read, compile or link failure is thrown as a
 * RuntimeException carrying the resource id or the GL info log.
 */
package uk.co.elvotro.christmaslightsultimate.shader;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Compiles a vertex and a fragment shader from raw resources and links them into one program.
 */
abstract class ShaderProgram {
	/**
	 * GL program name, set once; useProgram must make it current before subclasses set uniforms.
	 */
	protected final int program;

	ShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, readRawText(context, vertexShaderResourceId)));
		GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, readRawText(context, fragmentShaderResourceId)));
		GLES20.glLinkProgram(program);

		final int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			throw new RuntimeException("Linking failed: " + GLES20.glGetProgramInfoLog(program));
		}
	}

	public void useProgram() {
		GLES20.glUseProgram(program);
	}

	private static int compileShader(int type, String source) {
		final int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		final int[] status = new int[1];
		// Status 0 means the compile failed; the shader's info log gives the reason.
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			throw new RuntimeException("Compiling failed: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	private static String readRawText(Context context, int resourceId) {
		final StringBuilder text = new StringBuilder();
		try (InputStream in = context.getResources().openRawResource(resourceId);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so the newline is added back to keep GLSL lines
				// such as #version or // comments apart.
				text.append(line).append('\n');
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read shader resource " + resourceId, e);
		}
		return text.toString();
	}
}

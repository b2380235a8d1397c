/*
 * Links the background shaders, caches the matrix, texture-unit and position locations, and per
 * draw loads the matrix and binds a cube map on unit 0; callers feed vertices through the position
 * location.
 */
package uk.co.elvotro.christmaslightsultimate.shader;

import android.content.Context;
import android.opengl.GLES20;

import uk.co.elvotro.christmaslightsultimate.R;

/**
 * Draws the background cube from a cube map, always at the far plane.
 */
public class BackgroundShaderProgram extends ShaderProgram {
	private final int uMatrixLocation;
	private final int uTextureUnitLocation;
	private final int aPositionLocation;

	public BackgroundShaderProgram(Context context) {
		super(context, R.raw.background_vertex_shader, R.raw.background_fragment_shader);

		uMatrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
		uTextureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
		aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
	}

	/**
	 * glUniform calls act on the current program, so useProgram must run before this.
	 */
	public void setUniforms(float[] matrix, int textureId) {
		GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);

		// The sampler reads unit 0, so the cube map must be bound while GL_TEXTURE0 is active.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureId);
		GLES20.glUniform1i(uTextureUnitLocation, 0);
	}

	public int getPositionAttributeLocation() {
		return aPositionLocation;
	}
}

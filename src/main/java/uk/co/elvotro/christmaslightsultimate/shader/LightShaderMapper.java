package uk.co.elvotro.christmaslightsultimate.shader;

import android.content.Context;
import android.opengl.GLES20;

import uk.co.elvotro.christmaslightsultimate.R;

/**
 * Draws lights as textured point sprites tinted by their colour, with a bright core.
 */
public class LightShaderMapper extends ShaderProgram {
	private final int uMatrixLocation;
	private final int uTextureUnitLocation;
	private final int uResizeLocation;
	private final int uCoreRadiusLocation;
	private final int aPositionLocation;
	private final int aColorLocation;
	private final int aLightSizeLocation;

	public LightShaderMapper(Context context) {
		this(context, R.raw.light_fragment_shader);
	}

	/**
	 * Same vertex shader and inputs with another fragment shader, for HalloweenShaderMapper.
	 */
	LightShaderMapper(Context context, int fragmentShaderResourceId) {
		this(context, R.raw.light_vertex_shader, fragmentShaderResourceId);
	}

	/**
	 * Other shaders with the same uniforms and light inputs, for ParticleShaderMapper.
	 */
	LightShaderMapper(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
		super(context, vertexShaderResourceId, fragmentShaderResourceId);

		uMatrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
		uTextureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
		uResizeLocation = GLES20.glGetUniformLocation(program, "u_Resize");
		uCoreRadiusLocation = GLES20.glGetUniformLocation(program, "u_CoreRadius");
		aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
		aColorLocation = GLES20.glGetAttribLocation(program, "a_Color");
		aLightSizeLocation = GLES20.glGetAttribLocation(program, "a_LightSize");
	}

	/**
	 * resize 1 shrinks the sprites with distance; coreRadius is in point-coordinate units (0..1
	 * across the sprite).
	 */
	public void setUniforms(float[] matrix, int textureId, int resize, float coreRadius) {
		GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
		GLES20.glUniform1i(uResizeLocation, resize);
		GLES20.glUniform1f(uCoreRadiusLocation, coreRadius);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(uTextureUnitLocation, 0);
	}

	public int getPositionAttributeLocation() {
		return aPositionLocation;
	}

	public int getColorAttributeLocation() {
		return aColorLocation;
	}

	public int getLightSizeAttributeLocation() {
		return aLightSizeLocation;
	}
}

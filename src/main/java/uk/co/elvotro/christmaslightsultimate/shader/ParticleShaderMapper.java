package uk.co.elvotro.christmaslightsultimate.shader;

import android.content.Context;
import android.opengl.GLES20;

import uk.co.elvotro.christmaslightsultimate.R;

/**
 * Draws firework particles that fly from their start point along their direction, fall a little
 * and fade with the time since their start time.
 */
public class ParticleShaderMapper extends ShaderProgram {
	private final int uMatrixLocation;
	private final int uTimeLocation;
	private final int uTextureUnitLocation;
	private final int uResizeLocation;
	private final int uCoreRadiusLocation;
	private final int aPositionLocation;
	private final int aColorLocation;
	private final int aDirectionVectorLocation;
	private final int aParticleStartTimeLocation;
	private final int aLightSizeLocation;

	public ParticleShaderMapper(Context context) {
		super(context, R.raw.particle_vertex_shader, R.raw.particle_fragment_shader);

		uMatrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
		uTimeLocation = GLES20.glGetUniformLocation(program, "u_Time");
		uTextureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
		uResizeLocation = GLES20.glGetUniformLocation(program, "u_Resize");
		uCoreRadiusLocation = GLES20.glGetUniformLocation(program, "u_CoreRadius");
		aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
		aColorLocation = GLES20.glGetAttribLocation(program, "a_Color");
		aDirectionVectorLocation = GLES20.glGetAttribLocation(program, "a_DirectionVector");
		aParticleStartTimeLocation = GLES20.glGetAttribLocation(program, "a_ParticleStartTime");
		aLightSizeLocation = GLES20.glGetAttribLocation(program, "a_LightSize");
	}

	/**
	 * currentTime is in seconds on the same clock as the particles' start times.
	 */
	public void setUniforms(float[] matrix, float currentTime, int textureId, int resize, float coreRadius) {
		GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
		GLES20.glUniform1f(uTimeLocation, currentTime);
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

	public int getDirectionVectorAttributeLocation() {
		return aDirectionVectorLocation;
	}

	public int getParticleStartTimeAttributeLocation() {
		return aParticleStartTimeLocation;
	}

	public int getLightSizeAttributeLocation() {
		return aLightSizeLocation;
	}
}

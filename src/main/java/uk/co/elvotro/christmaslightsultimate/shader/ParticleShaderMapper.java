package uk.co.elvotro.christmaslightsultimate.shader;

import android.content.Context;
import android.opengl.GLES20;

import uk.co.elvotro.christmaslightsultimate.R;

/**
 * Draws firework particles that fly from their start point along their direction, fall a little
 * and fade with the time since their start time. The light inputs and uniforms are
 * LightShaderMapper's.
 */
public class ParticleShaderMapper extends LightShaderMapper {
	private final int uTimeLocation;
	private final int aDirectionVectorLocation;
	private final int aParticleStartTimeLocation;

	public ParticleShaderMapper(Context context) {
		super(context, R.raw.particle_vertex_shader, R.raw.particle_fragment_shader);

		uTimeLocation = GLES20.glGetUniformLocation(program, "u_Time");
		aDirectionVectorLocation = GLES20.glGetAttribLocation(program, "a_DirectionVector");
		aParticleStartTimeLocation = GLES20.glGetAttribLocation(program, "a_ParticleStartTime");
	}

	/**
	 * currentTime is in seconds on the same clock as the particles' start times.
	 */
	public void setUniforms(float[] matrix, float currentTime, int textureId, int resize, float coreRadius) {
		setUniforms(matrix, textureId, resize, coreRadius);
		GLES20.glUniform1f(uTimeLocation, currentTime);
	}

	public int getDirectionVectorAttributeLocation() {
		return aDirectionVectorLocation;
	}

	public int getParticleStartTimeAttributeLocation() {
		return aParticleStartTimeLocation;
	}
}

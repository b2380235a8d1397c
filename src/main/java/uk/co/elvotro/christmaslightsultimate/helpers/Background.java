package uk.co.elvotro.christmaslightsultimate.helpers;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import uk.co.elvotro.christmaslightsultimate.shader.BackgroundShaderProgram;

/**
 * The background cube: its eight corners double as the cube map directions.
 */
public class Background {
	private static final int POSITION_COMPONENT_COUNT = 3;
	private final VertexArray vertexArray;
	private final ByteBuffer indexArray;

	public Background() {
		vertexArray = new VertexArray(new float[] {
				-1f, -1f, -1f,    // 0
				 1f, -1f, -1f,    // 1
				-1f,  1f, -1f,    // 2
				 1f,  1f, -1f,    // 3
				-1f, -1f,  1f,    // 4
				 1f, -1f,  1f,    // 5
				-1f,  1f,  1f,    // 6
				 1f,  1f,  1f     // 7
		});

		// Two triangles per face, counter-clockwise seen from inside, in the order +x, -x, +y,
		// -y, +z, -z.
		indexArray = ByteBuffer.allocateDirect(6 * 6).put(new byte[] {
				1, 5, 3,   3, 5, 7,
				4, 0, 6,   6, 0, 2,
				2, 3, 6,   6, 3, 7,
				4, 5, 0,   0, 5, 1,
				5, 4, 7,   7, 4, 6,
				0, 1, 2,   2, 1, 3
		});
		indexArray.position(0);
	}

	public void bindData(BackgroundShaderProgram backgroundShaderProgram) {
		vertexArray.setVertexAttribPointer(0,
				backgroundShaderProgram.getPositionAttributeLocation(),
				POSITION_COMPONENT_COUNT, 0);
	}

	public void draw() {
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 36, GLES20.GL_UNSIGNED_BYTE, indexArray);
	}
}

/*
 * Stores up to maxParticleCount particles as a ring of eleven-float records, which is passed to a
 * VertexArray and drawn as GL points. addParticle writes the next slot and, once all slots are
 * used, overwrites from slot 0, so the newest particles replace the oldest. Each record holds a
 * start point, colour, velocity vector, start time and size. bindData must be called with the
 * shader mapper before draw.
 */
package uk.co.elvotro.christmaslightsultimate.particles;

import android.graphics.Color;
import android.opengl.GLES20;

import uk.co.elvotro.christmaslightsultimate.helpers.Constants;
import uk.co.elvotro.christmaslightsultimate.helpers.Geometry;
import uk.co.elvotro.christmaslightsultimate.helpers.VertexArray;
import uk.co.elvotro.christmaslightsultimate.shader.ParticleShaderMapper;

public class ParticleSystem {
    private static final int POSITION_COMPONENT_COUNT = 3;
    private static final int COLOR_COMPONENT_COUNT = 3;
    private static final int VECTOR_COMPONENT_COUNT = 3;
    private static final int PARTICLE_START_TIME_COMPONENT_COUNT = 1;
    private static final int LIGHTSIZE_COMPONENT_COUNT = 1;
    /**
     * Eleven floats per particle: position 3, colour 3, direction vector 3, start time 1, size 1.
     */
    private static final int TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT + VECTOR_COMPONENT_COUNT + PARTICLE_START_TIME_COMPONENT_COUNT + LIGHTSIZE_COMPONENT_COUNT;
    /**
     * Bytes between consecutive particle records, eleven floats times Constants.BYTES_PER_FLOAT.
     */
    private static final int STRIDE = TOTAL_COMPONENT_COUNT * Constants.BYTES_PER_FLOAT;
    private final float[] particles;
    private final VertexArray vertexArray;
    private final int maxParticleCount;

    /**
     * Filled slots, capped at maxParticleCount; draw renders this many.
     */
    private int currentParticleCount;
    /**
     * Slot the next addParticle writes; it wraps to 0 after the last slot.
     */
    private int nextParticle;

    public ParticleSystem(int maxParticleCount) {
        this.particles = new float[maxParticleCount * TOTAL_COMPONENT_COUNT];
        this.vertexArray = new VertexArray(particles);
        this.maxParticleCount = maxParticleCount;
    }

    public void addParticle(Geometry.Point position, int color, Geometry.Vector vector, float currentTime, float size) {
        final int startVertex = nextParticle * TOTAL_COMPONENT_COUNT;
        // With maxParticleCount 100, the hundredth add writes slot 99 and resets nextParticle to
        // 0. The 101st add then overwrites slot 0 while currentParticleCount stays 100.
        final int endVertex = ++nextParticle;

        if (currentParticleCount < maxParticleCount) {
            currentParticleCount++;
        }

        // Wrap around so the oldest particles get overwritten once the buffer is full
        if (endVertex == maxParticleCount) {
            nextParticle = 0;
        }

        particles[startVertex] = position.x;
        particles[startVertex + 1] = position.y;
        particles[startVertex + 2] = position.z;
        // Channels of 0 to 255 are scaled to 0 to 1, so 255 becomes 1.0.
        particles[startVertex + 3] = Color.red(color) / 255f;
        particles[startVertex + 4] = Color.green(color) / 255f;
        particles[startVertex + 5] = Color.blue(color) / 255f;
        particles[startVertex + 6] = vector.x;
        particles[startVertex + 7] = vector.y;
        particles[startVertex + 8] = vector.z;
        // Start time as the caller passes it; ParticleExplosion gives seconds since its global
        // start, staggered per particle.
        particles[startVertex + 9] = currentTime;
        particles[startVertex + 10] = size;

        // Hands the vertex array this record's float start index and eleven-float length.
        vertexArray.updateBuffer(particles, startVertex, TOTAL_COMPONENT_COUNT);
    }

    public void bindData(ParticleShaderMapper particleShaderMapper) {
        int dataOffset = 0;
        // Offsets 0, 3, 6, 9 and 10 match the record indexes addParticle writes, and every
        // attribute shares STRIDE.
        vertexArray.setVertexAttribPointer(
                dataOffset,
                particleShaderMapper.getPositionAttributeLocation(),
                POSITION_COMPONENT_COUNT,
                STRIDE
        );

        dataOffset += 3;
        vertexArray.setVertexAttribPointer(
                dataOffset,
                particleShaderMapper.getColorAttributeLocation(),
                COLOR_COMPONENT_COUNT,
                STRIDE
        );

        dataOffset += 3;
        vertexArray.setVertexAttribPointer(
                dataOffset,
                particleShaderMapper.getDirectionVectorAttributeLocation(),
                VECTOR_COMPONENT_COUNT,
                STRIDE
        );

        dataOffset += 3;
        vertexArray.setVertexAttribPointer(
                dataOffset,
                particleShaderMapper.getParticleStartTimeAttributeLocation(),
                PARTICLE_START_TIME_COMPONENT_COUNT,
                STRIDE
        );

        dataOffset++;
        vertexArray.setVertexAttribPointer(
                dataOffset,
                particleShaderMapper.getLightSizeAttributeLocation(),
                LIGHTSIZE_COMPONENT_COUNT,
                STRIDE
        );
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, currentParticleCount);
    }
}

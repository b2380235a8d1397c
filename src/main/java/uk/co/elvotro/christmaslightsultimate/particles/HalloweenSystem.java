/*
 * Keeps a fixed-size ring of point lights as a flat float array, nine floats per light, which is
 * passed to a VertexArray and drawn as GL points. addLight fills the next slot and, once all
 * maxLightCount slots are used, overwrites from slot 0. The change methods rewrite parts of an
 * existing slot chosen by id. Every write ends with updateBuffer on that record, and bindData must
 * be given the shader mapper before draw so the attribute pointers are set.
 */
package uk.co.elvotro.christmaslightsultimate.particles;

import android.graphics.Color;
import android.opengl.GLES20;

import uk.co.elvotro.christmaslightsultimate.helpers.Constants;
import uk.co.elvotro.christmaslightsultimate.helpers.Geometry;
import uk.co.elvotro.christmaslightsultimate.helpers.VertexArray;
import uk.co.elvotro.christmaslightsultimate.shader.HalloweenShaderMapper;

public class HalloweenSystem {
    private static final int POSITION_COMPONENT_COUNT = 3;
    private static final int COLOR_COMPONENT_COUNT = 3;
    private static final int RESIZE_COMPONENT_COUNT = 1;
    private static final int CORESIZE_COMPONENT_COUNT = 1;
    private static final int LIGHTSIZE_COMPONENT_COUNT = 1;
    /**
     * Nine floats per light: position x, y, z, colour r, g, b, the two core values, then size.
     */
    private static final int TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT + RESIZE_COMPONENT_COUNT + CORESIZE_COMPONENT_COUNT + LIGHTSIZE_COMPONENT_COUNT;
    /**
     * Byte distance between consecutive light records, nine floats times
     * Constants.BYTES_PER_FLOAT.
     */
    private static final int STRIDE = TOTAL_COMPONENT_COUNT * Constants.BYTES_PER_FLOAT;
    private final float[] lights;
    private final VertexArray vertexArray;
    private final int maxLightCount;

    /**
     * Number of filled slots, capped at maxLightCount; draw renders exactly this many.
     */
    private int currentLightCount;
    private int nextLight;

    public HalloweenSystem(int maxLightCount) {
        this.lights = new float[maxLightCount * TOTAL_COMPONENT_COUNT];
        this.vertexArray = new VertexArray(lights);
        this.maxLightCount = maxLightCount;
    }

    void addLight(Geometry.Point position, int color, float brightnessForRedRatioInCores, float brightnessForOrangeRatioInCores, float size) {
        final int startVertex = nextLight * TOTAL_COMPONENT_COUNT;
        // With maxLightCount 3, adds go to slots 0, 1 and 2, and the third sets nextLight back to
        // 0. The fourth add then overwrites slot 0 while currentLightCount stays 3.
        final int endVertex = ++nextLight;

        if (currentLightCount < maxLightCount) {
            currentLightCount++;
        }

        // Wrap around so the oldest lights get overwritten once the buffer is full
        if (endVertex == maxLightCount) {
            nextLight = 0;
        }

        lights[startVertex] = position.x;
        lights[startVertex + 1] = position.y;
        lights[startVertex + 2] = position.z;
        // Android colour channels run from 0 to 255 and are scaled to 0 to 1, so red 255 becomes
        // 1.0 and 51 becomes 0.2.
        lights[startVertex + 3] = Color.red(color) / 255f;
        lights[startVertex + 4] = Color.green(color) / 255f;
        lights[startVertex + 5] = Color.blue(color) / 255f;
        lights[startVertex + 6] = brightnessForRedRatioInCores;
        lights[startVertex + 7] = brightnessForOrangeRatioInCores;
        lights[startVertex + 8] = size;

        vertexArray.updateBuffer(lights, startVertex, TOTAL_COMPONENT_COUNT);
    }

    void changeColour(int id, int color) {
        // id selects the slot directly, so it must be in 0 to maxLightCount - 1 or the array write
        // throws; the record's other components keep their values.
        final int startVertex = id * TOTAL_COMPONENT_COUNT;

        lights[startVertex + 3] = Color.red(color) / 255f;
        lights[startVertex + 4] = Color.green(color) / 255f;
        lights[startVertex + 5] = Color.blue(color) / 255f;

        vertexArray.updateBuffer(lights, startVertex, TOTAL_COMPONENT_COUNT);
    }

    void changePosition(int id, Geometry.Point position) {
        final int startVertex = id * TOTAL_COMPONENT_COUNT;

        lights[startVertex] = position.x;
        lights[startVertex + 1] = position.y;
        lights[startVertex + 2] = position.z;

        vertexArray.updateBuffer(lights, startVertex, TOTAL_COMPONENT_COUNT);
    }

    void changeLightSize(int id, float size) {
        final int startVertex = id * TOTAL_COMPONENT_COUNT;

        lights[startVertex + 8] = size;

        vertexArray.updateBuffer(lights, startVertex, TOTAL_COMPONENT_COUNT);
    }

    public void bindData(HalloweenShaderMapper halloweenShaderMapper) {
        int dataOffset = 0;
        // Offsets 0, 3 and 8 are the record indexes where addLight writes position, colour and
        // size.
        vertexArray.setVertexAttribPointer(
                dataOffset,
                halloweenShaderMapper.getPositionAttributeLocation(),
                POSITION_COMPONENT_COUNT,
                STRIDE
        );

        dataOffset += 3;
        vertexArray.setVertexAttribPointer(
                dataOffset,
                halloweenShaderMapper.getColorAttributeLocation(),
                COLOR_COMPONENT_COUNT,
                STRIDE
        );

        // Skip the colour and both core components to reach the light size
        dataOffset += 5;
        vertexArray.setVertexAttribPointer(
                dataOffset,
                halloweenShaderMapper.getLightSizeAttributeLocation(),
                LIGHTSIZE_COMPONENT_COUNT,
                STRIDE
        );
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, currentLightCount);
    }
}

/*
 * Holds one light's id, position, colour, core values and size, and drives a LightSystem for it.
 * addLight appends the stored values as a new record in whichever slot the system fills next. Each
 * setter rewrites the record at index id inside the system before updating its cached field, so id
 * must name a slot the system already holds.
 */
package uk.co.elvotro.christmaslightsultimate.particles;

import uk.co.elvotro.christmaslightsultimate.helpers.Geometry;

public class LightSimple {
    private final LightSystem lightSystem;
    private final int id;
    private Geometry.Point position;
    private int color;
    private final float brightnessResize, coreRadius;
    private float size;

    public LightSimple(LightSystem lightSystem, int id, Geometry.Point position, int color, float brightnessResize, float coreRadius, float size) {
        this.lightSystem = lightSystem;
        this.id = id;
        this.position = position;
        this.color = color;
        this.brightnessResize = brightnessResize;
        this.coreRadius = coreRadius;
        this.size = size;
    }

    public void addLight() {
        lightSystem.addLight(position, color, brightnessResize, coreRadius, size);
    }

    public void setColour(int color) {
        lightSystem.changeColour(id, color);
        this.color = color;
    }

    public void setPosition(Geometry.Point position) {
        lightSystem.changePosition(id, position);
        this.position = position;
    }

    public void setLightSize(float size) {
        lightSystem.changeLightSize(id, size);
        this.size = size;
    }
}

package uk.co.elvotro.christmaslightsultimate.cameraanimation;

/**
 * A mutable 3D point or direction.
 */
public class Vector3 {
    public float x, y, z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}

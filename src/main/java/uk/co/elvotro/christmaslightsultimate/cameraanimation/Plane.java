package uk.co.elvotro.christmaslightsultimate.cameraanimation;

/**
 * A plane given by its normal and its distance from the origin along that normal.
 */
public class Plane {
    private final Vector3 mNormal;
    private final float mDistance;

    public Plane(Vector3 normal, float distance) {
        mNormal = normal;
        mDistance = distance;
    }
}

package uk.co.elvotro.christmaslightsultimate.layouts;

import uk.co.elvotro.christmaslightsultimate.cameraanimation.Vector3;

/**
 * One member of a {@link Boids} flock: where it is and how far it moves per step.
 */
public class Boid {
    public final Vector3 mPosition;
    final Vector3 mVelocity;

    Boid(Vector3 position, Vector3 velocity) {
        mPosition = position;
        mVelocity = velocity;
    }
}

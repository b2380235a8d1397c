/*
 * Spawns one explosion's particles into a ParticleSystem. Each ray rotates a +z unit direction
 * into a ray direction and scales it into a velocity. Then particlesOnRay particles leave the same
 * point with that velocity at staggered start times, growing darker and shifting hue.
 * explosionType picks either evenly spaced rays spun by elapsed time or randomly aimed rays of
 * random strength. The matrix, vector and HSV arrays are scratch fields reused for every ray.
 */
package uk.co.elvotro.christmaslightsultimate.particles;

import android.graphics.Color;
import android.opengl.Matrix;

import java.util.Random;

import uk.co.elvotro.christmaslightsultimate.helpers.Constants;
import uk.co.elvotro.christmaslightsultimate.helpers.Geometry;

public class ParticleExplosion {
    private final Random random = new Random();
    private final float[] rotationMatrix = new float[16];
    private final float[] directionVector = new float[]{0f, 0f, 1f, 1f};
    private final float[] resultVector = new float[4];
    private final float[] hsv = new float[3];
    private final boolean explosionType;

    public ParticleExplosion(boolean explosionType) {
        this.explosionType = explosionType;
    }

    public void addExplosion(ParticleSystem particleSystem, Geometry.Point point, int color, long globalStartTime, float lightSize, int rays, int particlesOnRay, int hueSteps, int intensity) {
        // Seconds since globalStartTime, so 2,500,000,000 ns elapsed gives 2.5. It is the first
        // particle's start time and, in this branch, also spins the rays.
        final float currentTime = (System.nanoTime() - globalStartTime) / 1000000000f;
        float tempTime;

        if (explosionType) {
            // Rays spread evenly around the circle, spinning with time
            for (int ray = 0; ray < rays; ray++) {
                Matrix.setRotateEulerM(
                        rotationMatrix,
                        0,
                        currentTime * 360f,
                        (ray * 360f) / rays,
                        currentTime * 360f
                );

                Matrix.multiplyMV(resultVector, 0, rotationMatrix, 0, directionVector, 0);

                // Intensity 20 gives a speed of 2 along the ray. The y part is cut to a tenth
                // below, so these rays spread mostly flat.
                float magnitude = intensity / 10f;
                // Reloaded for each ray, so every ray starts from the base colour rather than
                // where the previous ray's decay left it.
                Color.colorToHSV(color, hsv);
                tempTime = currentTime;

                for (int particle = 0; particle < particlesOnRay; particle++) {
                    particleSystem.addParticle(
                            point,
                            Color.HSVToColor(hsv),
                            new Geometry.Vector(
                                    resultVector[0] * magnitude,
                                    resultVector[1] * magnitude * 0.1f,
                                    resultVector[2] * magnitude
                            ),
                            tempTime,
                            lightSize
                    );

                    // Each later particle starts EXPLOSION_STREAM_TIME after the previous one and
                    // has its HSV value multiplied by EXPLOSION_LEVEL_DECAY, so the ray trails out
                    // and dims. Its hue advances by hueSteps degrees, so 350 plus 20 is 370, which
                    // wraps to 10.
                    tempTime += Constants.EXPLOSION_STREAM_TIME;
                    hsv[2] *= Constants.EXPLOSION_LEVEL_DECAY;

                    hsv[0] += hueSteps;

                    if (hsv[0] > 360f) {
                        hsv[0] -= 360f;
                    }
                }
            }
        } else {
            // Rays point in random directions with a random strength
            for (int ray = 0; ray < rays; ray++) {
                Matrix.setRotateEulerM(
                        rotationMatrix,
                        0,
                        random.nextFloat() * 360f,
                        random.nextFloat() * 360f,
                        random.nextFloat() * 360f
                );

                Matrix.multiplyMV(resultVector, 0, rotationMatrix, 0, directionVector, 0);

                // The random factor is in [0.5, 1), so intensity 20 gives a speed between 1 and 2;
                // the y velocity below also gets a fixed 0.5 added.
                float magnitude = intensity / 10f * (random.nextFloat() / 2f + 0.5f);
                Color.colorToHSV(color, hsv);
                tempTime = currentTime;

                for (int particle = 0; particle < particlesOnRay; particle++) {
                    particleSystem.addParticle(
                            point,
                            Color.HSVToColor(hsv),
                            new Geometry.Vector(
                                    resultVector[0] * magnitude,
                                    0.5f + resultVector[1] * magnitude,
                                    resultVector[2] * magnitude
                            ),
                            tempTime,
                            lightSize
                    );

                    tempTime += Constants.EXPLOSION_STREAM_TIME;
                    hsv[2] *= Constants.EXPLOSION_LEVEL_DECAY;

                    hsv[0] += hueSteps;

                    if (hsv[0] > 360f) {
                        hsv[0] -= 360f;
                    }
                }
            }
        }
    }
}

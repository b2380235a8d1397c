package uk.co.elvotro.christmaslightsultimate.layouts;

import java.util.Random;

import uk.co.elvotro.christmaslightsultimate.cameraanimation.Vector3;

/**
 * A flock in a box centred on the origin (-width/2..width/2 and likewise for height and depth).
 * Each {@link #moveToNext()} steers every boid by its neighbours (separation, alignment and
 * cohesion), keeps its speed between a minimum and a maximum and keeps it inside the box.
 * Sizes that are not positive fall back to a phone-like 1080 x 1920 x 1080.
 */
public class Boids {
    private final Boid[] mBoids;
    private final float mHalfW, mHalfH, mHalfD;
    // Distances and speeds scale with the smaller of width and height.
    private final float mNeighbourDist, mSeparationDist, mMaxSpeed, mMinSpeed, mMargin;

    public Boids(int count, int width, int height, int depth) {
        mHalfW = (width > 0 ? width : 1080) / 2f;
        mHalfH = (height > 0 ? height : 1920) / 2f;
        mHalfD = (depth > 0 ? depth : 1080) / 2f;
        float size = 2f * Math.min(mHalfW, mHalfH);
        mNeighbourDist = size / 10f;
        mSeparationDist = size / 30f;
        mMaxSpeed = size / 100f;
        mMinSpeed = mMaxSpeed / 3f;
        mMargin = size / 10f;

        Random random = new Random();
        mBoids = new Boid[count];
        for (int i = 0; i < count; i++) {
            Vector3 position = new Vector3((random.nextFloat() * 2f - 1f) * mHalfW,
                    (random.nextFloat() * 2f - 1f) * mHalfH, (random.nextFloat() * 2f - 1f) * mHalfD);
            Vector3 velocity = new Vector3((random.nextFloat() * 2f - 1f) * mMaxSpeed,
                    (random.nextFloat() * 2f - 1f) * mMaxSpeed, (random.nextFloat() * 2f - 1f) * mMaxSpeed);
            mBoids[i] = new Boid(position, velocity);
            limitSpeed(velocity);
        }
    }

    public Boid[] getBoids() {
        return mBoids;
    }

    public int getTotal() {
        return mBoids.length;
    }

    /** Moves the flock one step. Every boid steers from the positions before the step. */
    public void moveToNext() {
        int n = mBoids.length;
        float[] dv = new float[n * 3];

        for (int i = 0; i < n; i++) {
            Vector3 p = mBoids[i].mPosition;
            float sepX = 0, sepY = 0, sepZ = 0;
            float aliX = 0, aliY = 0, aliZ = 0;
            float cohX = 0, cohY = 0, cohZ = 0;
            int neighbours = 0;

            for (int j = 0; j < n; j++) {
                if (j == i) continue;
                Vector3 q = mBoids[j].mPosition;
                float dx = q.x - p.x, dy = q.y - p.y, dz = q.z - p.z;
                float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (d >= mNeighbourDist) continue;
                neighbours++;
                Vector3 v = mBoids[j].mVelocity;
                aliX += v.x;
                aliY += v.y;
                aliZ += v.z;
                cohX += q.x;
                cohY += q.y;
                cohZ += q.z;
                // Separation pushes away harder the closer the neighbour is.
                if (d < mSeparationDist && d > 0) {
                    float push = (mSeparationDist - d) / d;
                    sepX -= dx * push;
                    sepY -= dy * push;
                    sepZ -= dz * push;
                }
            }

            Vector3 v = mBoids[i].mVelocity;
            float ax = sepX * 0.05f, ay = sepY * 0.05f, az = sepZ * 0.05f;
            if (neighbours > 0) {
                // Alignment matches the neighbours' mean velocity; cohesion heads for their centre.
                ax += (aliX / neighbours - v.x) * 0.05f + (cohX / neighbours - p.x) * 0.005f;
                ay += (aliY / neighbours - v.y) * 0.05f + (cohY / neighbours - p.y) * 0.005f;
                az += (aliZ / neighbours - v.z) * 0.05f + (cohZ / neighbours - p.z) * 0.005f;
            }
            // Near a wall the boid turns back inwards.
            float turn = mMaxSpeed * 0.1f;
            ax += edge(p.x, mHalfW) * turn;
            ay += edge(p.y, mHalfH) * turn;
            az += edge(p.z, mHalfD) * turn;

            dv[i * 3] = ax;
            dv[i * 3 + 1] = ay;
            dv[i * 3 + 2] = az;
        }

        for (int i = 0; i < n; i++) {
            Vector3 p = mBoids[i].mPosition;
            Vector3 v = mBoids[i].mVelocity;
            v.x += dv[i * 3];
            v.y += dv[i * 3 + 1];
            v.z += dv[i * 3 + 2];
            limitSpeed(v);
            p.x += v.x;
            p.y += v.y;
            p.z += v.z;
            // A boid that still reaches a wall is put back on it and bounces.
            if (p.x < -mHalfW || p.x > mHalfW) {
                p.x = Math.max(-mHalfW, Math.min(mHalfW, p.x));
                v.x = -v.x;
            }
            if (p.y < -mHalfH || p.y > mHalfH) {
                p.y = Math.max(-mHalfH, Math.min(mHalfH, p.y));
                v.y = -v.y;
            }
            if (p.z < -mHalfD || p.z > mHalfD) {
                p.z = Math.max(-mHalfD, Math.min(mHalfD, p.z));
                v.z = -v.z;
            }
        }
    }

    /** +1 within the margin of the low wall, -1 within the margin of the high wall, else 0. */
    private float edge(float c, float half) {
        if (c < -half + mMargin) return 1f;
        if (c > half - mMargin) return -1f;
        return 0f;
    }

    private void limitSpeed(Vector3 v) {
        float speed = (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        float limited = Math.max(mMinSpeed, Math.min(mMaxSpeed, speed));
        if (speed > 0 && limited != speed) {
            float s = limited / speed;
            v.x *= s;
            v.y *= s;
            v.z *= s;
        }
    }
}

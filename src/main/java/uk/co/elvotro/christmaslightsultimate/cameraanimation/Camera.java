package uk.co.elvotro.christmaslightsultimate.cameraanimation;

import android.opengl.Matrix;

/**
 * A camera at a position looking at a point, with the y axis up.
 */
public class Camera extends AFrameTask {
    protected final Vector3 mPosition = new Vector3();
    protected final Vector3 mLookAt = new Vector3();
    // Stored for the projection; the renderer builds its own projection matrix.
    protected float mFarPlane;

    @Override
    public TYPE getFrameTaskType() {
        return TYPE.CAMERA;
    }

    /** The camera's own position object, which changes as the camera moves. */
    public Vector3 getPosition() {
        return mPosition;
    }

    /** Copies the given coordinates; the argument is not kept. */
    public void setPosition(Vector3 position) {
        mPosition.x = position.x;
        mPosition.y = position.y;
        mPosition.z = position.z;
    }

    public void setZ(float z) {
        mPosition.z = z;
    }

    public void setLookAt(float x, float y, float z) {
        mLookAt.x = x;
        mLookAt.y = y;
        mLookAt.z = z;
    }

    public void setFarPlane(float farPlane) {
        mFarPlane = farPlane;
    }

    /** A new view matrix from the current position and look-at point. */
    public float[] getViewMatrix() {
        float[] m = new float[16];
        Matrix.setLookAtM(m, 0, mPosition.x, mPosition.y, mPosition.z,
                mLookAt.x, mLookAt.y, mLookAt.z, 0f, 1f, 0f);
        return m;
    }
}

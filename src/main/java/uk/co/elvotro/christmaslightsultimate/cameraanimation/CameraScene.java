/*
 * Keeps one camera plus lists of cameras and animations, and changes those lists only on the
 * render side. Any thread can queue an add with queueAddTask or registerAnimation. The add waits
 * in a queue until the next renderCamera call drains it. After that, renderCamera reads the
 * camera's view matrix and advances each playing animation to time t.
 */
package uk.co.elvotro.christmaslightsultimate.cameraanimation;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.elvotro.christmaslightsultimate.MainRenderer;

/**
 * Holds the scene camera and its animations. Cameras and animations are queued as frame
 * tasks and added on the next call to {@link #renderCamera(double)}.
 */
public class CameraScene extends AFrameTask {
    protected MainRenderer mRenderer;
    /**
     * The camera's starting Z position, applied once in the constructor.
     */
    protected float mAlpha, mEyeZ = 4;
    private List<Animation3D> mAnimations;
    private List<Camera> mCameras;
    /**
     * Pending adds, guarded by locking the queue itself, so producers and the render-side drain
     * never interleave.
     */
    private LinkedList<AFrameTask> mFrameTaskQueue;
    protected Camera mCamera;
    protected float[] mVMatrix = new float[16];

    public CameraScene(MainRenderer renderer) {
        mRenderer = renderer;
        mAlpha = 0f;
        mAnimations = Collections.synchronizedList(new CopyOnWriteArrayList<Animation3D>());
        mCameras = Collections.synchronizedList(new CopyOnWriteArrayList<Camera>());
        mFrameTaskQueue = new LinkedList<AFrameTask>();

        mCamera = new Camera();
        mCamera.setZ(mEyeZ);

        mCameras = Collections.synchronizedList(new CopyOnWriteArrayList<Camera>());
        mCameras.add(mCamera);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public boolean registerAnimation(Animation3D anim) {
        return queueAddTask(anim);
    }

    public float[] renderCamera(double t) {
        performFrameTasks();

        // The matrix is read before the animations advance to t.
        mVMatrix = mCamera.getViewMatrix();

        // Queued animations were just added by performFrameTasks, so they already update in this
        // frame.
        synchronized (mAnimations) {
            int len = mAnimations.size();
            for (int i = 0; i < len; i++) {
                Animation3D anim = mAnimations.get(i);
                if (anim.isPlaying())
                    anim.update(t);

            }
        }
        return mVMatrix;
    }

    @Override
    public TYPE getFrameTaskType() {
        return TYPE.SCENE;
    }

    public boolean queueAddTask(AFrameTask task) {
        task.setTask(TASK.ADD);
        // Index -1 makes the pending add append to the end of its list rather than insert at a
        // position.
        task.setIndex(-1);
        return addTaskToQueue(task);
    }

    private boolean addTaskToQueue(AFrameTask task) {
        synchronized (mFrameTaskQueue) {
            return mFrameTaskQueue.offer(task);
        }
    }

    private void performFrameTasks() {
        synchronized (mFrameTaskQueue) {
            AFrameTask task = mFrameTaskQueue.poll();

            while (task != null) {
                TASK currentTask = task.getTask();

                switch (currentTask) {
                    // A NONE task is dropped and stops the drain. Tasks behind it stay queued
                    // until the next frame.
                    case NONE:
                        return;
                    case ADD:
                        handleAddTask(task);
                        break;
                }
                task = mFrameTaskQueue.poll();
            }
        }
    }

    private void handleAddTask(AFrameTask task) {
        TYPE type = task.getFrameTaskType();

        // Task types other than CAMERA and ANIMATION are polled and discarded without effect.
        switch (type) {
            case CAMERA:
                internalAddCamera((Camera) task, task.getIndex());
                break;
            case ANIMATION:
                internalAddAnimation((Animation3D) task, task.getIndex());
                break;
        }
    }

    // An index of -1 appends to the end of the list
    private void internalAddAnimation(Animation3D a, int index) {
        if (index == -1)
            mAnimations.add(a);
        else
            mAnimations.add(index, a);
    }

    private void internalAddCamera(Camera c, int index) {
        if (index == -1)
            mCameras.add(c);
        else mCameras.add(index, c);
    }


}

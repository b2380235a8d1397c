package uk.co.elvotro.christmaslightsultimate.cameraanimation;

/**
 * Base of the objects queued to be added, replaced or removed on the next frame. The task says
 * what to do, the index where (-1 for the end or the object's own position), and for REPLACE
 * the new object holds what is put in place.
 */
public abstract class AFrameTask {

    public enum TYPE {
        SCENE, CAMERA, ANIMATION
    }

    public enum TASK {
        NONE, ADD, REPLACE, REMOVE
    }

    protected TASK mTask = TASK.NONE;
    protected int mIndex = -1;
    protected AFrameTask mNewObject;

    public abstract TYPE getFrameTaskType();

    public TASK getTask() {
        return mTask;
    }

    public void setTask(TASK task) {
        mTask = task;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /** The object a REPLACE task puts in place of this one. */
    public AFrameTask getNewObject() {
        return mNewObject;
    }
}

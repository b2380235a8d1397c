package uk.co.elvotro.christmaslightsultimate.cameraanimation;

import android.view.animation.Interpolator;

/**
 * A timed animation of a camera. Each {@link #update(double)} advances the elapsed time, turns it
 * into a fraction 0..1 of the duration, passes it through the interpolator (linear if none) and
 * hands it to {@link #applyTransformation(double)}.
 */
public abstract class Animation3D extends AFrameTask {

    public enum RepeatMode {
        /** Plays once and stops on the end. */
        NONE,
        /** Runs forwards and backwards for ever, turning at each end. */
        REVERSE_INFINITE
    }

    protected long mDuration;
    protected double mElapsed;
    protected boolean mPlaying;
    protected boolean mReversing;
    protected RepeatMode mRepeatMode = RepeatMode.NONE;
    protected Interpolator mInterpolator;
    protected Camera mTransformable3D;

    @Override
    public TYPE getFrameTaskType() {
        return TYPE.ANIMATION;
    }

    /** Length of one pass in milliseconds. */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        mRepeatMode = repeatMode;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setTransformable3D(Camera transformable) {
        mTransformable3D = transformable;
    }

    public void play() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Advances the animation by the seconds since the last frame. A NONE animation that reaches
     * its end applies fraction 1 exactly and stops playing.
     */
    public void update(double deltaSeconds) {
        if (!mPlaying) return;
        mElapsed += deltaSeconds * 1000.0;

        if (mElapsed >= mDuration) {
            if (mRepeatMode == RepeatMode.NONE) {
                mElapsed = mDuration;
                applyTransformation(1.0);
                mPlaying = false;
                return;
            }
            // Whole passes are dropped; each one turns the direction round.
            long passes = (long) Math.floor(mElapsed / mDuration);
            mElapsed -= passes * (double) mDuration;
            if (passes % 2 == 1) mReversing = !mReversing;
        }

        double fraction = Math.min(1.0, Math.max(0.0, mElapsed / mDuration));
        if (mReversing) fraction = 1.0 - fraction;
        if (mInterpolator != null) fraction = mInterpolator.getInterpolation((float) fraction);
        applyTransformation(fraction);
    }

    /** Moves the object to the state at the given (interpolated) fraction. */
    protected abstract void applyTransformation(double interpolatedTime);
}

package uk.co.elvotro.christmaslightsultimate.cameraanimation;

/**
 * Moves its camera along a curve: fraction 0 is the curve's start and 1 its end.
 */
public class TranslateAnimation3D extends Animation3D {
    protected final CatmullRomCurve3D mPath;
    private final Vector3 mTmp = new Vector3();

    public TranslateAnimation3D(CatmullRomCurve3D path) {
        mPath = path;
    }

    @Override
    protected void applyTransformation(double interpolatedTime) {
        mPath.calculatePoint(mTmp, interpolatedTime);
        mTransformable3D.setPosition(mTmp);
    }
}

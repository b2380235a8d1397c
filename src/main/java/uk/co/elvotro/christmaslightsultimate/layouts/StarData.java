package uk.co.elvotro.christmaslightsultimate.layouts;

/**
 * Size and spin of one bauble drawn by {@link CreateLayouts#drawItemBauble}. The bauble is
 * turned by tetaZ, tetaX and tetaY; each draw advances tetaZ by tetaDeltaZ times its sign.
 */
public class StarData {
    private final float mScale, mScaleFull;
    private final float mTetaX, mTetaY;
    private float mTetaZ;
    private final float mTetaDeltaZ, mTetaDeltaZsign;

    /**
     * Parameter order: scale (of the flat item), scaleFull (of the sphere), two further scale
     * values that drawItemBauble does not use, then angle, delta and sign for X, for Y and for
     * Z. Only the Z angle is advanced, so the X and Y deltas and signs are not stored.
     */
    public StarData(float scale, float scaleFull, float scaleX, float scaleY,
                    float tetaX, float tetaDeltaX, float tetaDeltaXsign,
                    float tetaY, float tetaDeltaY, float tetaDeltaYsign,
                    float tetaZ, float tetaDeltaZ, float tetaDeltaZsign) {
        mScale = scale;
        mScaleFull = scaleFull;
        mTetaX = tetaX;
        mTetaY = tetaY;
        mTetaZ = tetaZ;
        mTetaDeltaZ = tetaDeltaZ;
        mTetaDeltaZsign = tetaDeltaZsign;
    }

    public float getScale() {
        return mScale;
    }

    public float getScaleFull() {
        return mScaleFull;
    }

    public float getTetaX() {
        return mTetaX;
    }

    public float getTetaY() {
        return mTetaY;
    }

    public float getTetaZ() {
        return mTetaZ;
    }

    public void setTetaZ(float tetaZ) {
        mTetaZ = tetaZ;
    }

    public float getTetaDeltaZ() {
        return mTetaDeltaZ;
    }

    public float getTetaDeltaZsign() {
        return mTetaDeltaZsign;
    }
}

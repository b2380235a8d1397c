package uk.co.elvotro.christmaslightsultimate.cameraanimation;

import java.util.ArrayList;
import java.util.List;

/**
 * A uniform Catmull-Rom spline. With points p0..pn the path runs from p1 (fraction 0) to p(n-1)
 * (fraction 1); each segment p(i)..p(i+1) uses p(i-1) and p(i+2) for its tangents, and every
 * segment takes an equal share of the fraction. At least four points are needed.
 */
public class CatmullRomCurve3D {
    private final List<Vector3> mPoints = new ArrayList<Vector3>();

    /** Adds a copy of the point, so later changes to the argument do not move the curve. */
    public void addPoint(Vector3 point) {
        mPoints.add(new Vector3(point.x, point.y, point.z));
    }

    /** Sets result to the point at fraction t (clamped to 0..1) of the whole path. */
    public void calculatePoint(Vector3 result, double t) {
        int segments = mPoints.size() - 3;
        if (t <= 0) {
            set(result, mPoints.get(1));
            return;
        }
        if (t >= 1) {
            set(result, mPoints.get(segments + 1));
            return;
        }
        double pos = t * segments;
        int i = Math.min((int) pos, segments - 1);
        double u = pos - i;
        Vector3 p0 = mPoints.get(i);
        Vector3 p1 = mPoints.get(i + 1);
        Vector3 p2 = mPoints.get(i + 2);
        Vector3 p3 = mPoints.get(i + 3);
        result.x = (float) spline(p0.x, p1.x, p2.x, p3.x, u);
        result.y = (float) spline(p0.y, p1.y, p2.y, p3.y, u);
        result.z = (float) spline(p0.z, p1.z, p2.z, p3.z, u);
    }

    private static void set(Vector3 result, Vector3 p) {
        result.x = p.x;
        result.y = p.y;
        result.z = p.z;
    }

    private static double spline(double p0, double p1, double p2, double p3, double u) {
        double u2 = u * u;
        double u3 = u2 * u;
        return 0.5 * (2 * p1 + (p2 - p0) * u + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u2
                + (3 * p1 - p0 - 3 * p2 + p3) * u3);
    }
}

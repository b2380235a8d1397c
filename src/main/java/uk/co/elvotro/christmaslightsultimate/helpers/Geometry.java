package uk.co.elvotro.christmaslightsultimate.helpers;

public class Geometry {

	/**
	 * A light position. The rotate methods turn the point itself, in place, about an axis through
	 * the origin; angles are in radians and positive angles turn counter-clockwise when looking
	 * down the axis towards the origin (right-handed).
	 */
	public static class Point {
		public float x, y, z;

		public Point(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public void rotateX(float angle) {
			final float cos = (float) Math.cos(angle);
			final float sin = (float) Math.sin(angle);
			final float newY = y * cos - z * sin;
			z = y * sin + z * cos;
			y = newY;
		}

		public void rotateY(float angle) {
			final float cos = (float) Math.cos(angle);
			final float sin = (float) Math.sin(angle);
			final float newZ = z * cos - x * sin;
			x = z * sin + x * cos;
			z = newZ;
		}

		public void rotateZ(float angle) {
			final float cos = (float) Math.cos(angle);
			final float sin = (float) Math.sin(angle);
			final float newX = x * cos - y * sin;
			y = x * sin + y * cos;
			x = newX;
		}
	}

	/**
	 * A direction, e.g. a particle's velocity in units per second.
	 */
	public static class Vector {
		public final float x, y, z;

		public Vector(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}

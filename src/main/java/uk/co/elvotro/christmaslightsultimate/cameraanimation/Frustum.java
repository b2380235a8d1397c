/*
 * Holds six planes and eight scratch vectors, all created once in the constructor.
 */
package uk.co.elvotro.christmaslightsultimate.cameraanimation;

public class Frustum {
	public final Plane []planes = new Plane[6];
	private Vector3 [] mTmp = new Vector3[8];
	
	public Frustum() {
		int i;
		for(i = 0; i < 6; i++) {
			planes[i] = new Plane(new Vector3(), 0);
		}
		for(i=0; i<8; i++) {
			mTmp[i] = new Vector3();
		}
	}
}

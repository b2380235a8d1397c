/*
 * Two static helpers: a position that rises and falls over on/off periods, and a linear rescale
 * between ranges.
 */
package uk.co.elvotro.christmaslightsultimate.helpers;

public class MiscFunctions {
	
	/**
	 * Example on=3, off=2, maxpos=10, pos=7: part 5, index 1, first branch, 7 − 4 = 3; a zero part
	 * or maxpos throws ArithmeticException.
	 */
	public static int GetSimpleOscillatePos(final int pos, final int onduration, final int offduration, final int maxpos) {

		int part = onduration + offduration;
		int index = pos / part;
		int tmpPos = 0;
		
		if (index * part <= pos && pos <= (index + 1) * onduration + index * offduration) {
			tmpPos = pos - (index * 2) * offduration;
		} else if ((index + 1) * onduration + index * offduration <= pos && pos <= part * (index + 1)) {
			tmpPos = 2 * (index + 1) * onduration - pos;
		}

		return tmpPos % maxpos;
	}
	
	/**
	 * Maps x linearly from [xmin, xmax] to [rmin, rmax], with xmax passed before xmin; (5, 10, 0,
	 * 0, 100) gives 50.
	 */
	public static double ScaleRange(final double x, final double xmax, final double xmin, final double rmin, final double rmax) {
		return (((rmax - rmin) * (x - xmin)) / (xmax - xmin)) + rmin;
	}

}

package uk.co.elvotro.christmaslightsultimate.patterns;

import java.util.Random;

import uk.co.elvotro.christmaslightsultimate.helpers.ColorConversion;
import uk.co.elvotro.christmaslightsultimate.helpers.MiscFunctions;

/**
 * The colour programs. Each ProgramNN call is one frame of its animation for one slot (0 or 1):
 * it writes RGB triples (0..255) for the first numLights lights into pixelState[slot]. A program
 * sets its state up on the first call after isInitialised[slot] is cleared.
 */
public class Patterns {
	/** Two slots of maxPixels RGB triples. */
	public final int[][] pixelState;
	/** Cleared by the renderer at each pattern change; a program then sets its state up afresh. */
	public final boolean[] isInitialised = new boolean[2];
	/** Per-slot effect variables. [0] is the step a frame moves the animation on by. */
	public final int[][] fxIntVars = new int[2][16];
	/** The renderer's copy of its pattern counter. */
	public int patternCounter;
	/** When set, a program picks its variation at random on setup. */
	public boolean meoprefVariationRandom = false;
	/** When set, the pattern set up next moves on to its next variation. */
	public boolean varChangeUp = false;

	private final int maxPixels;
	private final Random rand = new Random();
	private final ChaserVariations chaser;
	private final Fades fades;
	/** Per-slot frame counter, reset on setup. */
	private final int[] frame = new int[2];
	/** Per-slot variation of the program in that slot. */
	private final int[] variation = new int[2];
	/** Per-slot, per-light scratch state for programs that remember each light. */
	private final int[][] fxPixelVars;

	public Patterns(int maxPixels, int maxLevel) {
		this.maxPixels = maxPixels;
		pixelState = new int[2][maxPixels * 3];
		fxPixelVars = new int[2][maxPixels];
		chaser = new ChaserVariations(maxLevel);
		fades = new Fades(maxLevel);
	}

	// ---------------------------------------------------------------------------------------
	// Shared helpers
	// ---------------------------------------------------------------------------------------

	/**
	 * True on the first call after the slot was cleared: marks it initialised, zeroes its frame
	 * counter, effect variables and per-light state, and sets the step to 1.
	 */
	private boolean setup(int slot) {
		if (isInitialised[slot]) return false;
		isInitialised[slot] = true;
		frame[slot] = 0;
		java.util.Arrays.fill(fxIntVars[slot], 0);
		java.util.Arrays.fill(fxPixelVars[slot], 0);
		fxIntVars[slot][0] = 1;
		return true;
	}

	/**
	 * Picks the variation, 0..count-1, for a program being set up: at random when
	 * meoprefVariationRandom is set; the one after the other slot's when varChangeUp is set
	 * (which it clears); otherwise the slot keeps its last one.
	 */
	private int pickVariation(int slot, int count) {
		if (meoprefVariationRandom) {
			variation[slot] = rand.nextInt(count);
		} else if (varChangeUp) {
			varChangeUp = false;
			variation[slot] = variation[1 - slot] + 1;
		}
		variation[slot] = Math.floorMod(variation[slot], count);
		return variation[slot];
	}

	private void setPixel(int slot, int i, int r, int g, int b) {
		int[] p = pixelState[slot];
		p[i * 3] = clamp(r);
		p[i * 3 + 1] = clamp(g);
		p[i * 3 + 2] = clamp(b);
	}

	private void setPixel(int slot, int i, int[] rgb) {
		setPixel(slot, i, rgb[0], rgb[1], rgb[2]);
	}

	/** Sets lights 0..n-1 to black. */
	private void clear(int slot, int n) {
		java.util.Arrays.fill(pixelState[slot], 0, n * 3, 0);
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** RGB 0..255 of an Android colour int. */
	private static int[] rgbOf(int color) {
		return new int[]{(color >> 16) & 255, (color >> 8) & 255, color & 255};
	}

	/** The user's colour, or color2 when useColor2 is set and second is true. */
	private static int[] userColour(int color, boolean useColor2, int color2, boolean second) {
		return rgbOf(useColor2 && second ? color2 : color);
	}

	/** Hue, 0..1535, of an Android colour int. */
	private static int hueOf(int color) {
		int[] rgb = rgbOf(color);
		return ColorConversion.RGBtoHSV(rgb[0], rgb[1], rgb[2])[0];
	}

	/** rgb with each channel scaled by level / 255 (integer division). */
	private static int[] scale(int[] rgb, int level) {
		return new int[]{rgb[0] * level / 255, rgb[1] * level / 255, rgb[2] * level / 255};
	}

	/** Side of the square grid the layouts put numLights on. */
	private static int side(int numLights) {
		return Math.max(1, (int) Math.sqrt(numLights));
	}

	/** Grid column of light i (CreateLayouts.createGrid). */
	private static int column(int i, int numLights) {
		return i / side(numLights);
	}

	/** Grid row of light i, counted from the bottom. */
	private static int row(int i, int numLights) {
		return i % side(numLights);
	}

	// ---------------------------------------------------------------------------------------
	// Programs 00 to 16
	// ---------------------------------------------------------------------------------------

	/** Returns the slot's frame number and moves it on by the step in fxIntVars[slot][0]. */
	private int tick(int slot) {
		int t = frame[slot];
		frame[slot] += fxIntVars[slot][0];
		return t;
	}

	/** Full colour of hue h (0..1535, wrapping) at brightness v. */
	private static int[] hueColour(int h, int v) {
		return ColorConversion.HSVtoRGB(h, 255, v, 0);
	}

	/** Mix of a and b: f 0 gives a, 255 gives b. */
	private static int[] mix(int[] a, int[] b, int f) {
		return new int[]{a[0] + (b[0] - a[0]) * f / 255, a[1] + (b[1] - a[1]) * f / 255,
				a[2] + (b[2] - a[2]) * f / 255};
	}

	/**
	 * The user's colours standing in for hue h: a ramp from a to b and back round the hue circle,
	 * or, with b null, a's brightness falling to a quarter and back.
	 */
	private static int[] userHue(int h, int[] a, int[] b) {
		int f = Math.floorMod(h, 1536) / 3;
		if (f > 255) f = 511 - f;
		return b == null ? scale(a, 255 - f * 3 / 4) : mix(a, b, f);
	}

	/** Hue steps per frame of Program00's variations. */
	private static final int[] P00_DRIFT = {2, 5, -3};

	/**
	 * Every light one colour, its hue drifting. Variations start red, green or blue and drift at
	 * different speeds. With useColor every light shows exactly color.
	 */
	public void Program00SolidColor(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) {
			int v = pickVariation(slot, P00_DRIFT.length);
			fxIntVars[slot][1] = v * 512;
			fxIntVars[slot][2] = P00_DRIFT[v];
		}
		int[] rgb;
		if (useColor) {
			rgb = rgbOf(color);
		} else {
			rgb = hueColour(fxIntVars[slot][1], 255);
			fxIntVars[slot][1] = Math.floorMod(fxIntVars[slot][1] + fxIntVars[slot][2] * fxIntVars[slot][0], 1536);
		}
		for (int i = 0; i < numLights; i++) setPixel(slot, i, rgb);
	}

	/** Doubled permutation of 0..255 for the simplex noise. */
	private static final int[] P01_PERM = new int[512];
	/** Gradients to the edge centres of a cube. */
	private static final int[][] P01_GRAD = {{1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1},
			{1, 0, -1}, {-1, 0, -1}, {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}};

	static {
		int[] p = new int[256];
		for (int i = 0; i < 256; i++) p[i] = i;
		Random r = new Random(1);
		for (int i = 255; i > 0; i--) {
			int j = r.nextInt(i + 1);
			int s = p[i];
			p[i] = p[j];
			p[j] = s;
		}
		for (int i = 0; i < 512; i++) P01_PERM[i] = p[i & 255];
	}

	/** 3D simplex noise, about -1..1. */
	private static float p01Noise(float x, float y, float z) {
		final float G3 = 1f / 6f;
		float s = (x + y + z) / 3f;
		int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s), k = (int) Math.floor(z + s);
		float t = (i + j + k) * G3;
		float x0 = x - i + t, y0 = y - j + t, z0 = z - k + t;
		// Which simplex of the skewed cube the point is in: offsets of its second and third corners.
		int i1, j1, k1, i2, j2, k2;
		if (x0 >= y0) {
			if (y0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
			else if (x0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1; }
			else { i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1; }
		} else {
			if (y0 < z0) { i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1; }
			else if (x0 < z0) { i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1; }
			else { i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
		}
		int ii = i & 255, jj = j & 255, kk = k & 255;
		int[] pm = P01_PERM;
		float n = p01Corner(x0, y0, z0, pm[ii + pm[jj + pm[kk]]])
				+ p01Corner(x0 - i1 + G3, y0 - j1 + G3, z0 - k1 + G3, pm[ii + i1 + pm[jj + j1 + pm[kk + k1]]])
				+ p01Corner(x0 - i2 + 2 * G3, y0 - j2 + 2 * G3, z0 - k2 + 2 * G3, pm[ii + i2 + pm[jj + j2 + pm[kk + k2]]])
				+ p01Corner(x0 - 1 + 3 * G3, y0 - 1 + 3 * G3, z0 - 1 + 3 * G3, pm[ii + 1 + pm[jj + 1 + pm[kk + 1]]]);
		return 32f * n;
	}

	/** One corner's share of the noise at offset (x, y, z) from it. */
	private static float p01Corner(float x, float y, float z, int hash) {
		float t = 0.6f - x * x - y * y - z * z;
		if (t < 0) return 0;
		int[] g = P01_GRAD[hash % 12];
		t *= t;
		return t * t * (g[0] * x + g[1] * y + g[2] * z);
	}

	/** Hues from simplex noise over the grid, with time as the third dimension. */
	public void Program01SimplexNoise(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 1);
		int t = tick(slot);
		float scale = 3f / side(numLights);
		float z = t * 0.015f;
		int[] a = rgbOf(color), b = useColor2 ? rgbOf(color2) : null;
		for (int i = 0; i < numLights; i++) {
			float n = p01Noise(column(i, numLights) * scale, row(i, numLights) * scale, z);
			int h = (int) ((n + 1f) * 1152f) + t * 2;
			setPixel(slot, i, useColor ? userHue(h, a, b) : hueColour(h, 255));
		}
	}

	/**
	 * Grid lines light one after another, two frames apart, and fade over the 27-step table.
	 * Variation 0 lights the columns, 1 the rows. The user's colours alternate line by line.
	 */
	public void Program02LineFade(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 2);
		int t = tick(slot);
		int side = side(numLights);
		int[] a = rgbOf(color), b = useColor2 ? rgbOf(color2) : a;
		for (int i = 0; i < numLights; i++) {
			int line = variation[slot] == 0 ? column(i, numLights) : row(i, numLights);
			int level = fades.GetSmoothFade27(Math.floorMod(t - 2 * line, 2 * side));
			if (level == 0) {
				setPixel(slot, i, 0, 0, 0);
				continue;
			}
			int[] c = useColor ? (line % 2 == 0 ? a : b) : hueColour(line * 1536 / side + t * 4, 255);
			setPixel(slot, i, scale(c, level));
		}
	}

	/** Number of Program03 variations: 9 ChaserVariations sequences, then 10 palettes. */
	private static final int P03_VARIATIONS = 19;

	/** Colour of chase step p in chaser variation v; shift turns the rotating hues. */
	private int[] p03Colour(int v, int p, int shift) {
		switch (v) {
			case 0: return chaser.ChaseSeqRGB(p);
			case 1: return chaser.ChaseSeqRWB(p);
			case 2: return chaser.ChaseSeqGWR(p);
			case 3: return chaser.ChaseSeqRotateCompliment(p, shift);
			case 4: return chaser.ChaseSeqRotateAnalogic45(p, shift);
			case 5: return chaser.ChaseSeqRotateAccentedAnalogic30(p, shift);
			case 6: return chaser.ChaseSeqFadeTrail9Bright(p, shift);
			case 7: return chaser.ChaseSeqFadeTrail9RBBright(p);
			case 8: return chaser.ChaseSeqFadeTrail9RGBright(p);
			case 9: return chaser.ChasePalette(p, chaser.PaletteGreensAndPurplesStripes);
			case 10: return chaser.ChasePalette(p, chaser.PaletteBluesAndYellowsStripes);
			case 11: return chaser.ChasePalette(p, chaser.PaletteRedsAndGreensStripes);
			case 12: return chaser.ChasePalette(p, chaser.PalettePartyColors);
			case 13: return chaser.ChasePalette(p, chaser.PaletteRainbowStripes);
			case 14: return chaser.ChasePalette(p, chaser.PaletteHeat);
			case 15: return chaser.ChasePalette(p, chaser.PaletteClouds);
			case 16: return chaser.ChasePalette(p, chaser.PaletteLava);
			case 17: return chaser.ChasePalette(p, chaser.PaletteOcean);
			default: return chaser.ChasePalette(p, chaser.PaletteForest);
		}
	}

	/**
	 * Colour sequences chasing along the string, one light every two frames. The variation picks
	 * the sequence or palette; with useColor even variations alternate the user's hue(s) (with
	 * black when there is one) and odd ones run 9-light fading trails of them.
	 */
	public void Program03Chaser(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, P03_VARIATIONS);
		int t = tick(slot);
		int v = variation[slot];
		int shift = (t * 2) % 1536;
		int h1 = hueOf(color), h2 = hueOf(color2);
		for (int i = 0; i < numLights; i++) {
			// 23040 is a multiple of every sequence length and of the hue circle, so the wrap leaves no seam.
			int p = Math.floorMod(i - t / 2, 23040);
			int[] c;
			if (!useColor) c = p03Colour(v, p, shift);
			else if (v % 2 == 0) c = useColor2 ? chaser.ChaseSeqCustom2(p, h2, h1) : chaser.ChaseSeqCustom(p, h1);
			else c = useColor2 ? chaser.ChaseSeqFadeTrail9CustomColors(p, h1, h2) : chaser.ChaseSeqFadeTrail9CustomColor(p, h1);
			setPixel(slot, i, c);
		}
	}

	/** A scrolling rainbow: twice along the string (variation 0) or diagonally over the grid (1). */
	public void Program04Rainbow(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 2);
		int t = tick(slot);
		int side = side(numLights);
		int[] a = rgbOf(color), b = useColor2 ? rgbOf(color2) : null;
		for (int i = 0; i < numLights; i++) {
			int pos = variation[slot] == 0 ? i * 3072 / numLights
					: (column(i, numLights) + row(i, numLights)) * 1536 / side;
			int h = pos + t * 8;
			setPixel(slot, i, useColor ? userHue(h, a, b) : hueColour(h, 255));
		}
	}

	/**
	 * A sine wave of brightness travelling along the string, 20 lights long (variation 0), or
	 * across the grid's columns, two waves wide (1). The hue drifts slowly; with useColor2 the
	 * troughs show color2 instead of black.
	 */
	public void Program05Wave(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 2);
		int t = tick(slot);
		int side = side(numLights);
		int[] a = useColor ? rgbOf(color) : hueColour(t, 255);
		int[] b = useColor && useColor2 ? rgbOf(color2) : null;
		double k = variation[slot] == 0 ? 2 * Math.PI / 20 : 4 * Math.PI / side;
		for (int i = 0; i < numLights; i++) {
			int x = variation[slot] == 0 ? i : column(i, numLights);
			int level = (int) ((Math.sin(x * k - t * 0.1) + 1) * 127.5);
			setPixel(slot, i, b == null ? scale(a, level) : mix(b, a, level));
		}
	}

	/**
	 * Red, green and blue waves along the string (five to its length) moving at different speeds,
	 * so they drift in and out of phase. With useColor: a wave of color and one of color2 (or a
	 * second of color).
	 */
	public void Program06Phasing(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 1);
		int t = tick(slot);
		double k = 10 * Math.PI / numLights;
		int[] a = rgbOf(color), b = useColor2 ? rgbOf(color2) : a;
		for (int i = 0; i < numLights; i++) {
			double x = i * k;
			int l1 = (int) ((Math.sin(x - t * 0.05) + 1) * 127.5);
			int l2 = (int) ((Math.sin(x - t * 0.07) + 1) * 127.5);
			if (useColor) {
				setPixel(slot, i, (a[0] * l1 + b[0] * l2) / 255, (a[1] * l1 + b[1] * l2) / 255, (a[2] * l1 + b[2] * l2) / 255);
			} else {
				setPixel(slot, i, l1, l2, (int) ((Math.sin(x - t * 0.09) + 1) * 127.5));
			}
		}
	}

	/** Plasma: a sum of four sines over the grid and time, taken as a hue. */
	public void Program07Plasma(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 1);
		int t = tick(slot);
		float scale = 8f / side(numLights);
		double ft = t * 0.05;
		int[] a = rgbOf(color), b = useColor2 ? rgbOf(color2) : null;
		for (int i = 0; i < numLights; i++) {
			double x = column(i, numLights) * scale, y = row(i, numLights) * scale;
			double v = Math.sin(x + ft) + Math.sin(y * 1.3 - ft * 0.7) + Math.sin((x + y) * 0.7 + ft * 1.3)
					+ Math.sin(Math.sqrt(x * x + y * y) * 1.1 - ft);
			int h = (int) ((v + 4) * 384);
			setPixel(slot, i, useColor ? userHue(h, a, b) : hueColour(h, 255));
		}
	}

	/** Frames from one Program08 flash to the next. */
	private static final int P08_PERIOD = 32;

	/**
	 * Every light flashes, then fades over the 27-step table and stays dark until the next flash.
	 * Each flash takes a new hue; the user's colours alternate flash by flash.
	 */
	public void Program08StrobeFade(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) {
			pickVariation(slot, 1);
			fxIntVars[slot][1] = rand.nextInt(1536);
		}
		int t = tick(slot);
		int flash = t / P08_PERIOD;
		int[] c = useColor ? userColour(color, useColor2, color2, flash % 2 == 1) : hueColour(fxIntVars[slot][1] + flash * 608, 255);
		int[] rgb = scale(c, fades.GetSmoothFade27(t % P08_PERIOD));
		for (int i = 0; i < numLights; i++) setPixel(slot, i, rgb);
	}

	/** Splashes alive at once in Program09, each fxIntVars[slot][1 + 3k .. 3 + 3k]: centre, start, hue. */
	private static final int P09_SPLASHES = 4;

	/**
	 * Splashes spread along the string from random lights and fade (Fades.GetSplash). They start
	 * 12 frames apart and each lasts 48; overlapping splashes add up.
	 */
	public void Program09SplashFade(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		int[] vars = fxIntVars[slot];
		if (setup(slot)) {
			pickVariation(slot, 1);
			for (int k = 0; k < P09_SPLASHES; k++) {
				vars[1 + 3 * k] = rand.nextInt(numLights);
				vars[2 + 3 * k] = -12 * k;
				vars[3 + 3 * k] = rand.nextInt(1536);
			}
		}
		int t = tick(slot);
		float spread = numLights / 400f;
		int[][] cols = new int[P09_SPLASHES][];
		for (int k = 0; k < P09_SPLASHES; k++) {
			if (t - vars[2 + 3 * k] >= 48) {
				vars[1 + 3 * k] = rand.nextInt(numLights);
				vars[2 + 3 * k] = t;
				vars[3 + 3 * k] = rand.nextInt(1536);
			}
			cols[k] = useColor ? userColour(color, useColor2, color2, k % 2 == 1) : hueColour(vars[3 + 3 * k], 255);
		}
		for (int i = 0; i < numLights; i++) {
			int r = 0, g = 0, b = 0;
			for (int k = 0; k < P09_SPLASHES; k++) {
				int level = fades.GetSplash(i, t, vars[1 + 3 * k], vars[2 + 3 * k], spread);
				if (level == 0) continue;
				r += cols[k][0] * level / 255;
				g += cols[k][1] * level / 255;
				b += cols[k][2] * level / 255;
			}
			setPixel(slot, i, r, g, b);
		}
	}

	/** Colour of Program10's fill n (black before the first); own hues step on 400 a fill. */
	private int[] p10FillColour(int slot, int n, boolean useColor, int color, boolean useColor2, int color2) {
		if (n < 0) return new int[3];
		if (useColor) return n % 2 == 0 ? rgbOf(color) : (useColor2 ? rgbOf(color2) : new int[3]);
		return hueColour(fxIntVars[slot][3] + n * 400, 255);
	}

	/**
	 * Lights fill one by one (numLights/100 a frame, so a fill takes about 100 frames) with a
	 * colour over the previous one, starting over black. With useColor the fills alternate color
	 * and color2, or color and black.
	 */
	public void Program10SlowFill(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		int[] vars = fxIntVars[slot];
		if (setup(slot)) {
			pickVariation(slot, 1);
			vars[3] = rand.nextInt(1536);
		}
		// vars[1]: lights filled; vars[2]: number of the fill under way.
		vars[1] += Math.max(1, numLights / 100) * vars[0];
		if (vars[1] > numLights) {
			vars[1] = vars[1] - numLights;
			vars[2]++;
		}
		int[] over = p10FillColour(slot, vars[2], useColor, color, useColor2, color2);
		int[] under = p10FillColour(slot, vars[2] - 1, useColor, color, useColor2, color2);
		for (int i = 0; i < numLights; i++) setPixel(slot, i, i < vars[1] ? over : under);
	}

	/**
	 * An eye on each grid row sweeping back and forth across the columns (variation 0), or on each
	 * column sweeping up and down its rows (1), each a little behind the last, leaving fading trails.
	 * fxPixelVars holds each light's step in the 27-step fade table.
	 */
	public void Program11LarsonScanners(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		int[] steps = fxPixelVars[slot];
		if (setup(slot)) {
			pickVariation(slot, 2);
			java.util.Arrays.fill(steps, 27);
		}
		int t = tick(slot);
		int side = side(numLights);
		boolean across = variation[slot] == 0;
		int decay = Math.max(1, 54 / side);
		for (int i = 0; i < numLights; i++) steps[i] = Math.min(27, steps[i] + decay);
		for (int line = 0; line < side; line++) {
			int pos = MiscFunctions.GetSimpleOscillatePos(t + line * 2, side - 1, side - 1, side);
			int idx = across ? pos * side + line : line * side + pos;
			if (idx < numLights) steps[idx] = 0;
		}
		int[] a = rgbOf(color), b = useColor2 ? rgbOf(color2) : a;
		for (int i = 0; i < numLights; i++) {
			int level = fades.GetSmoothFade27(steps[i]);
			if (level == 0) {
				setPixel(slot, i, 0, 0, 0);
				continue;
			}
			int line = across ? row(i, numLights) : column(i, numLights);
			int[] c = useColor ? (line % 2 == 0 ? a : b) : hueColour(line * 1536 / side, 255);
			setPixel(slot, i, scale(c, level));
		}
	}

	/** Frames of one Program12 pulse. */
	private static final int P12_PERIOD = 90;

	/**
	 * Every light one colour, its brightness pulsing between a tenth and full. Own hue drifts
	 * slowly; with useColor2 the colour swaps between color and color2 at each dimmest point.
	 */
	public void Program12SolidColorPulse(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) {
			pickVariation(slot, 1);
			fxIntVars[slot][1] = rand.nextInt(1536);
		}
		int t = tick(slot);
		int level = (int) (255 * (0.55 + 0.45 * Math.cos(t * 2 * Math.PI / P12_PERIOD)));
		boolean second = ((t + P12_PERIOD / 2) / P12_PERIOD) % 2 == 1;
		int[] rgb = useColor ? scale(userColour(color, useColor2, color2, second), level) : hueColour(fxIntVars[slot][1] + t, level);
		for (int i = 0; i < numLights; i++) setPixel(slot, i, rgb);
	}

	/**
	 * Each frame a twentieth of the lights, picked at random, flash for that frame alone: white
	 * (variation 0) or random hues (1); with useColor color, or color and color2 at random.
	 */
	public void Program13RandomStrobe(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 2);
		clear(slot, numLights);
		int[] a = useColor ? rgbOf(color) : new int[]{255, 255, 255}, b = rgbOf(color2);
		for (int k = Math.max(1, numLights / 20); k > 0; k--) {
			int[] c = useColor ? (useColor2 && rand.nextBoolean() ? b : a)
					: (variation[slot] == 0 ? a : hueColour(rand.nextInt(1536), 255));
			setPixel(slot, rand.nextInt(numLights), c);
		}
	}

	/**
	 * A bar of lights (one grid column) sweeping back and forth with a fading trail, its
	 * brightness beating like a heart: a strong beat, a softer one 10 frames later, then a rest, 50
	 * frames in all. Red, or color. fxPixelVars holds each light's level.
	 */
	public void Program14LarsonHeartbeat(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 1);
		int t = tick(slot);
		int side = side(numLights);
		int[] levels = fxPixelVars[slot];
		int beat = t % 50;
		int pulse = Math.max(48, fades.GetSmoothFade27(beat * 2));
		if (beat >= 10) pulse = Math.max(pulse, fades.GetSmoothFade27((beat - 10) * 2) * 3 / 4);
		int pos = MiscFunctions.GetSimpleOscillatePos(t, side - 1, side - 1, side);
		for (int i = 0; i < numLights; i++) {
			levels[i] = levels[i] * 3 / 4;
			if (column(i, numLights) == pos) levels[i] = Math.max(levels[i], pulse);
		}
		int[] c = useColor ? rgbOf(color) : new int[]{255, 0, 0};
		for (int i = 0; i < numLights; i++) setPixel(slot, i, scale(c, levels[i]));
	}

	/**
	 * Flames rising up each grid column: every frame the heat (fxPixelVars, 0..255) cools at
	 * random, drifts up, and random sparks heat the bottom rows; ColorConversion.HeatRamp colours
	 * it. With useColor the heat sets color's brightness, ramping to color2 when hot.
	 */
	public void Program15Flames(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		int side = side(numLights);
		int[] heat = fxPixelVars[slot];
		if (setup(slot)) {
			pickVariation(slot, 1);
			for (int c = 0; c < side; c++) heat[c * side] = 200;
		}
		int cooling = 550 / side + 2;
		for (int base = 0; base + side <= numLights; base += side) {
			for (int r = 0; r < side; r++) heat[base + r] = Math.max(0, heat[base + r] - rand.nextInt(cooling));
			for (int r = side - 1; r >= 2; r--) heat[base + r] = (heat[base + r - 1] + 2 * heat[base + r - 2]) / 3;
			if (rand.nextInt(255) < 120) {
				int y = base + rand.nextInt(3);
				heat[y] = Math.min(255, heat[y] + 160 + rand.nextInt(96));
			}
		}
		int[] a = rgbOf(color), b = useColor2 ? rgbOf(color2) : a;
		for (int i = 0; i < numLights; i++) {
			int h = heat[i];
			setPixel(slot, i, useColor ? scale(mix(a, b, h), Math.min(255, h * 2)) : ColorConversion.HeatRamp(h));
		}
	}

	/**
	 * A hue fading to its complement (+768) and back, 240 frames a round, its base hue drifting;
	 * variation 1 runs alternate lights the opposite way. With useColor: color to color2, or to
	 * color's complement.
	 */
	public void Program16ComplimentaryFade(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) {
			pickVariation(slot, 2);
			fxIntVars[slot][1] = rand.nextInt(1536);
		}
		int t = tick(slot);
		int f = t % 240;
		f = (f < 120 ? f : 240 - f) * 255 / 120;
		int h = fxIntVars[slot][1] + t / 4;
		int[] a = useColor ? rgbOf(color) : hueColour(h, 255);
		int[] b = !useColor ? hueColour(h + 768, 255) : (useColor2 ? rgbOf(color2) : ColorConversion.HueShift(a, 768));
		int[] one = mix(a, b, f), other = mix(a, b, 255 - f);
		for (int i = 0; i < numLights; i++) setPixel(slot, i, variation[slot] == 1 && i % 2 == 1 ? other : one);
	}

	// ---------------------------------------------------------------------------------------
	// Programs 17 to 33, the text message and Halloween
	// ---------------------------------------------------------------------------------------

	/** Adds rgb to light i, each channel capped at 255. */
	private void addColour(int slot, int i, int[] rgb) {
		int[] p = pixelState[slot];
		setPixel(slot, i, p[i * 3] + rgb[0], p[i * 3 + 1] + rgb[1], p[i * 3 + 2] + rgb[2]);
	}

	/**
	 * Random Levels: each light shows a random level, and numLights / 16 + 1 random lights take a
	 * new one each frame. Own colours are a rainbow drifting along the string; with useColor the
	 * lights take color (odd lights color2 when useColor2).
	 */
	public void Program17RandomLevels(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		int[] level = fxPixelVars[slot];
		if (setup(slot)) {
			for (int i = 0; i < numLights; i++) level[i] = rand.nextInt(256);
		}
		for (int k = numLights / 16 + 1; k > 0; k--) level[rand.nextInt(numLights)] = rand.nextInt(256);
		int hue = frame[slot]++ * 2;
		for (int i = 0; i < numLights; i++) {
			if (useColor) setPixel(slot, i, scale(userColour(color, useColor2, color2, (i & 1) != 0), level[i]));
			else setPixel(slot, i, ColorConversion.HSVtoRGB(hue + i * 8, 255, level[i], 0));
		}
	}

	/**
	 * Gentle Random Fade: every channel of a light moves 3 a frame towards that light's target
	 * colour (fxPixelVars, packed 0xRRGGBB); a light that reaches it picks a new random one.
	 */
	public void Program18GentleRandomFade(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		int[] target = fxPixelVars[slot];
		int[] p = pixelState[slot];
		if (setup(slot)) {
			for (int i = 0; i < numLights; i++) target[i] = p18Target(useColor, color, useColor2, color2);
		}
		frame[slot]++;
		for (int i = 0; i < numLights; i++) {
			boolean reached = true;
			for (int c = 0; c < 3; c++) {
				int want = (target[i] >> (16 - 8 * c)) & 255;
				int have = p[i * 3 + c];
				if (have != want) {
					reached = false;
					p[i * 3 + c] = have < want ? Math.min(want, have + 3) : Math.max(want, have - 3);
				}
			}
			if (reached) target[i] = p18Target(useColor, color, useColor2, color2);
		}
	}

	/** A random target colour, packed 0xRRGGBB: a random hue, or color / color2, at a random level. */
	private int p18Target(boolean useColor, int color, boolean useColor2, int color2) {
		int level = 32 + rand.nextInt(224);
		int[] rgb = useColor ? scale(userColour(color, useColor2, color2, rand.nextBoolean()), level)
				: ColorConversion.HSVtoRGB(rand.nextInt(1536), 255, level, 0);
		return rgb[0] << 16 | rgb[1] << 8 | rgb[2];
	}

	/**
	 * Random Complementary Levels: each light shows a slowly turning hue or its complement (bit 8
	 * of fxPixelVars) at a random level (bits 0-7); numLights / 16 + 1 lights are re-rolled each
	 * frame. With useColor the pair is color and its complement, or color and color2.
	 */
	public void Program19RandomCompLevels(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		int[] v = fxPixelVars[slot];
		if (setup(slot)) {
			for (int i = 0; i < numLights; i++) v[i] = rand.nextInt(512);
		}
		for (int k = numLights / 16 + 1; k > 0; k--) v[rand.nextInt(numLights)] = rand.nextInt(512);
		int[] a, b;
		if (useColor) {
			a = rgbOf(color);
			b = useColor2 ? rgbOf(color2) : ColorConversion.HueShift(a, 768);
		} else {
			int hue = frame[slot] * 2;
			a = ColorConversion.HSVtoRGB(hue, 255, 255, 0);
			b = ColorConversion.HSVtoRGB(hue + 768, 255, 255, 0);
		}
		frame[slot]++;
		for (int i = 0; i < numLights; i++) {
			setPixel(slot, i, scale((v[i] & 256) == 0 ? a : b, v[i] & 255));
		}
	}

	/**
	 * Bright Pulse: a pulse every max(16, numLights / 8) lights runs one light a frame up the
	 * string. Its head is its colour halfway to white and its tail fades by Fades.GetSmoothFade27
	 * down to a dim glow. Pulses take turning hues, or color (every other pulse color2).
	 */
	public void Program20BrightPulse(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		setup(slot);
		int f = frame[slot]++;
		int gap = Math.max(16, numLights / 8);
		for (int i = 0; i < numLights; i++) {
			int d = Math.floorMod(f - i, gap);
			int pulse = Math.floorDiv(f - i, gap);
			int[] rgb = useColor ? userColour(color, useColor2, color2, (pulse & 1) != 0)
					: ColorConversion.HSVtoRGB(pulse * 320, 255, 255, 0);
			if (d == 0) {
				setPixel(slot, i, (rgb[0] + 255) / 2, (rgb[1] + 255) / 2, (rgb[2] + 255) / 2);
			} else {
				setPixel(slot, i, scale(rgb, Math.max(20, fades.GetSmoothFade27(d))));
			}
		}
	}

	/**
	 * Stipple: one light in four, staggered every seven lights, is lit and the rest are dark; the
	 * stipple moves on one place every 8 frames. Fills all maxPixels lights. Own colours are a
	 * drifting rainbow; with useColor the dots take color (alternate dots color2).
	 */
	public void Program21Stipple(int slot, boolean useColor, int color, boolean useColor2, int color2) {
		setup(slot);
		int f = frame[slot]++;
		int shift = f / 8;
		for (int i = 0; i < maxPixels; i++) {
			int s = i + (i / 7) * 2 + shift;
			if (s % 4 != 0) {
				setPixel(slot, i, 0, 0, 0);
			} else if (useColor) {
				setPixel(slot, i, userColour(color, useColor2, color2, ((s / 4) & 1) != 0));
			} else {
				setPixel(slot, i, ColorConversion.HSVtoRGB(i * 6 + f * 4, 255, 255, 0));
			}
		}
	}

	/**
	 * Double Rainbow: even lights carry a rainbow spread over the string running up it, odd lights
	 * one running down it, 8 hue steps a frame. With useColor they carry waves of brightness in
	 * color (odd lights color2 when useColor2) instead.
	 */
	public void Program22DoubleRainbow(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		setup(slot);
		int f = frame[slot]++ * 8;
		for (int i = 0; i < numLights; i++) {
			boolean up = (i & 1) == 0;
			int pos = i * 1536 / numLights + (up ? -f : f);
			if (useColor) {
				int level = 128 + (int) (127 * Math.sin(pos * Math.PI * 8 / 1536));
				setPixel(slot, i, scale(userColour(color, useColor2, color2, !up), level));
			} else {
				setPixel(slot, i, ColorConversion.HSVtoRGB(pos, 255, 255, 0));
			}
		}
	}

	/** Glyphs of TEXT_FIRST (space) to '_': five columns each, left to right, bit 0 the top row. */
	private static final int[] textFont = {
			0x00, 0x00, 0x00, 0x00, 0x00, // space
			0x00, 0x00, 0x5F, 0x00, 0x00, // !
			0x00, 0x07, 0x00, 0x07, 0x00, // "
			0x14, 0x7F, 0x14, 0x7F, 0x14, // #
			0x24, 0x2A, 0x7F, 0x2A, 0x12, // $
			0x23, 0x13, 0x08, 0x64, 0x62, // %
			0x36, 0x49, 0x55, 0x22, 0x50, // &
			0x00, 0x05, 0x03, 0x00, 0x00, // '
			0x00, 0x1C, 0x22, 0x41, 0x00, // (
			0x00, 0x41, 0x22, 0x1C, 0x00, // )
			0x14, 0x08, 0x3E, 0x08, 0x14, // *
			0x08, 0x08, 0x3E, 0x08, 0x08, // +
			0x00, 0x50, 0x30, 0x00, 0x00, // ,
			0x08, 0x08, 0x08, 0x08, 0x08, // -
			0x00, 0x60, 0x60, 0x00, 0x00, // .
			0x20, 0x10, 0x08, 0x04, 0x02, // /
			0x3E, 0x51, 0x49, 0x45, 0x3E, // 0
			0x00, 0x42, 0x7F, 0x40, 0x00, // 1
			0x42, 0x61, 0x51, 0x49, 0x46, // 2
			0x21, 0x41, 0x45, 0x4B, 0x31, // 3
			0x18, 0x14, 0x12, 0x7F, 0x10, // 4
			0x27, 0x45, 0x45, 0x45, 0x39, // 5
			0x3C, 0x4A, 0x49, 0x49, 0x30, // 6
			0x01, 0x71, 0x09, 0x05, 0x03, // 7
			0x36, 0x49, 0x49, 0x49, 0x36, // 8
			0x06, 0x49, 0x49, 0x29, 0x1E, // 9
			0x00, 0x36, 0x36, 0x00, 0x00, // :
			0x00, 0x56, 0x36, 0x00, 0x00, // ;
			0x08, 0x14, 0x22, 0x41, 0x00, // <
			0x14, 0x14, 0x14, 0x14, 0x14, // =
			0x00, 0x41, 0x22, 0x14, 0x08, // >
			0x02, 0x01, 0x51, 0x09, 0x06, // ?
			0x32, 0x49, 0x79, 0x41, 0x3E, // @
			0x7E, 0x11, 0x11, 0x11, 0x7E, // A
			0x7F, 0x49, 0x49, 0x49, 0x36, // B
			0x3E, 0x41, 0x41, 0x41, 0x22, // C
			0x7F, 0x41, 0x41, 0x22, 0x1C, // D
			0x7F, 0x49, 0x49, 0x49, 0x41, // E
			0x7F, 0x09, 0x09, 0x09, 0x01, // F
			0x3E, 0x41, 0x49, 0x49, 0x7A, // G
			0x7F, 0x08, 0x08, 0x08, 0x7F, // H
			0x00, 0x41, 0x7F, 0x41, 0x00, // I
			0x20, 0x40, 0x41, 0x3F, 0x01, // J
			0x7F, 0x08, 0x14, 0x22, 0x41, // K
			0x7F, 0x40, 0x40, 0x40, 0x40, // L
			0x7F, 0x02, 0x0C, 0x02, 0x7F, // M
			0x7F, 0x04, 0x08, 0x10, 0x7F, // N
			0x3E, 0x41, 0x41, 0x41, 0x3E, // O
			0x7F, 0x09, 0x09, 0x09, 0x06, // P
			0x3E, 0x41, 0x51, 0x21, 0x5E, // Q
			0x7F, 0x09, 0x19, 0x29, 0x46, // R
			0x46, 0x49, 0x49, 0x49, 0x31, // S
			0x01, 0x01, 0x7F, 0x01, 0x01, // T
			0x3F, 0x40, 0x40, 0x40, 0x3F, // U
			0x1F, 0x20, 0x40, 0x20, 0x1F, // V
			0x3F, 0x40, 0x38, 0x40, 0x3F, // W
			0x63, 0x14, 0x08, 0x14, 0x63, // X
			0x07, 0x08, 0x70, 0x08, 0x07, // Y
			0x61, 0x51, 0x49, 0x45, 0x43, // Z
			0x00, 0x7F, 0x41, 0x41, 0x00, // [
			0x02, 0x04, 0x08, 0x10, 0x20, // backslash
			0x00, 0x41, 0x41, 0x7F, 0x00, // ]
			0x04, 0x02, 0x01, 0x02, 0x04, // ^
			0x40, 0x40, 0x40, 0x40, 0x40, // _
	};
	private static final char TEXT_FIRST = ' ';
	/** Frames (scroll ticks) per one-column step of the text. */
	private static final int TEXT_FRAMES_PER_STEP = 3;
	/** The message being scrolled, its scroll tick, and the tick each slot drew last. */
	private String textMessage;
	private int textTick;
	private final int[] textDrawn = {-1, -1};

	/** Column mask of glyph column fc (0..4) of ch; lower case shows as upper case, unknown characters blank. */
	private static int textGlyphColumn(char ch, int fc) {
		if (ch >= 'a' && ch <= 'z') ch -= 32;
		int g = ch - TEXT_FIRST;
		return g >= 0 && g * 5 < textFont.length ? textFont[g * 5 + fc] : 0;
	}

	/**
	 * Text Message: the message scrolls right to left across the grid in a 5x7 font (textFont).
	 * <p>
	 * Clock: one scroll tick is shared by both slots. It restarts at 0 whenever the message
	 * differs from the one drawn before (so on the first call), and otherwise moves on by one when
	 * a slot is drawn that already drew the current tick: the renderer, drawing both slots each
	 * frame, so shows tick k on its k-th frame with this message (from 0), and a caller drawing one
	 * slot moves it on each call. Neither setup() nor the slot's frame counter is used.
	 * <p>
	 * Geometry, with side S = (int) sqrt(numLights), grid column x = i / S (0 at the left) and row
	 * y = i % S (0 at the bottom): the glyph scale is k = max(1, S / 10) (1 for S 10 to 19, 2 for
	 * 20, 3 for 30, 5 for 50). Each character takes 6k message columns: 5k for its glyph columns
	 * (glyph column fc covers message columns 6k*ch + fc*k .. + k-1) and k blank. A glyph's rows
	 * are grid rows b .. b + 7k - 1 with b = (S - 7k) / 2, its top glyph row (bit 0) highest:
	 * glyph row r covers grid rows b + (6 - r) * k .. + k-1. For S = 16: k = 1, rows 4 (bottom
	 * glyph row, bit 6) to 10 (top, bit 0). With W = 6k * message length and step
	 * p = (tick / TEXT_FRAMES_PER_STEP) % (S + W), message column m shows at grid column
	 * x = S - 1 - p + m: on tick 0 the first column is at the right-most grid column, and it moves
	 * one column left every 3 ticks; after the whole message has left the grid (p = S + W - 1) it
	 * starts again at the right. Lit cells are red (255,0,0) for even characters (0-based, spaces
	 * counted) and green (0,255,0) for odd ones; with useColor they are color, odd characters
	 * color2 when useColor2. Every other light is black; an empty or null message is all black.
	 */
	public void Program23ScrollText(int slot, int numLights, String message, boolean useColor, int color, boolean useColor2, int color2) {
		if (message == null) message = "";
		if (!message.equals(textMessage)) {
			textMessage = message;
			textTick = 0;
			textDrawn[0] = -1;
			textDrawn[1] = -1;
		} else if (textDrawn[slot] == textTick) {
			textTick++;
		}
		textDrawn[slot] = textTick;
		clear(slot, numLights);
		if (message.isEmpty()) return;

		int s = side(numLights);
		int k = Math.max(1, s / 10);
		int charWidth = 6 * k;
		int width = charWidth * message.length();
		int step = (textTick / TEXT_FRAMES_PER_STEP) % (s + width);
		int bottom = (s - 7 * k) / 2;
		int[] red = {255, 0, 0};
		int[] green = {0, 255, 0};
		for (int x = 0; x < s; x++) {
			int m = x - (s - 1) + step;
			if (m < 0 || m >= width) continue;
			int ch = m / charWidth;
			int fc = (m % charWidth) / k;
			if (fc == 5) continue;
			int bits = textGlyphColumn(message.charAt(ch), fc);
			boolean odd = (ch & 1) != 0;
			int[] rgb = useColor ? userColour(color, useColor2, color2, odd) : (odd ? green : red);
			for (int r = 0; r < 7; r++) {
				if ((bits >> r & 1) == 0) continue;
				int y0 = bottom + (6 - r) * k;
				for (int y = y0; y < y0 + k; y++) setPixel(slot, x * s + y, rgb);
			}
		}
	}

	/**
	 * UK Flag: the Union flag on the grid (a red cross over a wider white one, red diagonals edged
	 * in white, on blue), waving: a brightness wave runs across the columns. With useColor the red
	 * is color, and with useColor2 too the blue is color2.
	 */
	public void Program24FlagUK(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		setup(slot);
		int f = frame[slot]++;
		int s = side(numLights);
		int[] red = useColor ? rgbOf(color) : new int[]{204, 0, 0};
		int[] blue = useColor && useColor2 ? rgbOf(color2) : new int[]{0, 36, 125};
		int[] white = {255, 255, 255};
		float mid = (s - 1) / 2f;
		for (int i = 0; i < numLights; i++) {
			int x = column(i, numLights);
			float dx = Math.abs(x - mid);
			float dy = Math.abs(row(i, numLights) - mid);
			float diag = Math.abs(dx - dy);
			int[] rgb;
			if (dx <= s / 10f || dy <= s / 10f) rgb = red;
			else if (dx <= s / 6f || dy <= s / 6f) rgb = white;
			else if (diag <= s / 30f + 0.5f) rgb = red;
			else if (diag <= s / 10f + 0.5f) rgb = white;
			else rgb = blue;
			setPixel(slot, i, scale(rgb, 191 + (int) (64 * Math.sin(x * 0.6 - f * 0.15))));
		}
	}

	/**
	 * Fire: heat (fxPixelVars, by light index) in each grid column cools at random, drifts up and
	 * is sparked near the bottom. Variation 0 colours heat with ColorConversion.HeatRamp, 1 with
	 * ChaserVariations.PaletteHeat. With useColor heat runs black to color, and with useColor2
	 * black to color to color2.
	 */
	public void Program25Fire(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		if (setup(slot)) pickVariation(slot, 2);
		frame[slot]++;
		int s = side(numLights);
		int[] heat = fxPixelVars[slot];
		int cooling = 1100 / s + 4;
		for (int x = 0; x < s; x++) {
			int b = x * s;
			for (int y = 0; y < s; y++) heat[b + y] = Math.max(0, Math.min(255, heat[b + y]) - rand.nextInt(cooling));
			for (int y = s - 1; y >= 2; y--) heat[b + y] = (heat[b + y - 1] + 2 * heat[b + y - 2]) / 3;
			if (rand.nextInt(255) < 120) {
				int y = b + rand.nextInt(3);
				heat[y] = Math.min(255, heat[y] + 160 + rand.nextInt(96));
			}
		}
		int[] c1 = rgbOf(color), c2 = rgbOf(color2);
		for (int i = 0; i < numLights; i++) {
			int h = i < s * s ? heat[i] : 0;
			int[] rgb;
			if (useColor && useColor2) {
				if (h < 128) {
					rgb = scale(c1, h * 2);
				} else {
					int t = (h - 128) * 2;
					rgb = new int[3];
					for (int c = 0; c < 3; c++) rgb[c] = (c1[c] * (255 - t) + c2[c] * t) / 255;
				}
			} else if (useColor) {
				rgb = scale(c1, h);
			} else if (variation[slot] == 1) {
				rgb = chaser.ColorFromPalette(chaser.PaletteHeat, h * 240 / 255);
			} else {
				rgb = ColorConversion.HeatRamp(h);
			}
			setPixel(slot, i, rgb);
		}
	}

	/**
	 * Sparks: numLights / 32 + 1 sparks appear at random lights each frame at full level, and every
	 * light's level falls by an eighth a frame. fxPixelVars holds level (bits 0-7) and hue (bits
	 * 8+). Own sparks start white and fade into their hue; with useColor they are color (about half
	 * color2 when useColor2).
	 */
	public void Program26Sparks(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		setup(slot);
		frame[slot]++;
		int[] v = fxPixelVars[slot];
		for (int i = 0; i < numLights; i++) v[i] = (v[i] & ~255) | ((v[i] & 255) * 7 / 8);
		for (int k = numLights / 32 + 1; k > 0; k--) v[rand.nextInt(numLights)] = rand.nextInt(1536) << 8 | 255;
		for (int i = 0; i < numLights; i++) {
			int level = v[i] & 255;
			int hue = v[i] >>> 8;
			if (useColor) setPixel(slot, i, scale(userColour(color, useColor2, color2, (hue & 1) != 0), level));
			else setPixel(slot, i, ColorConversion.HSVtoRGB(hue, Math.min(255, (255 - level) * 4), level, 0));
		}
	}

	/**
	 * Fixed Ripple: every 40 frames a ring spreads from the middle of the grid, fading as it goes.
	 * Fades.GetSplash gives its radius and level, one splash step every two frames (so 0.9 of the
	 * level and 3s / 80 more radius per step); the previous ring is still drawn. Each ring takes
	 * the next hue.
	 */
	public void Program27FixedRipple(int slot, int numLights) {
		setup(slot);
		int f = frame[slot]++;
		int s = side(numLights);
		float mid = (s - 1) / 2f;
		float speed = s * 3 / 80f;
		int width = Math.max(1, s / 8);
		clear(slot, numLights);
		for (int r = 0; r < 2; r++) {
			int age = f % 40 + 40 * r;
			int start = f - age;
			if (start < 0) continue;
			int[] hue = ColorConversion.HSVtoRGB(start / 40 * 320, 255, 255, 0);
			for (int i = 0; i < s * s; i++) {
				float dx = column(i, numLights) - mid;
				float dy = row(i, numLights) - mid;
				int d = (int) Math.sqrt(dx * dx + dy * dy);
				int level = fades.GetSplash(d, age / 2, 0, 0, speed);
				if (level > 0 && fades.GetSplash(d + width, age / 2, 0, 0, speed) == 0) {
					addColour(slot, i, scale(hue, Math.min(255, level)));
				}
			}
		}
	}

	/**
	 * Meteors: meteors start at the top of random grid columns and fall a row a frame, leaving
	 * tails that fade. fxPixelVars holds each light's level (bits 0-7), its meteor's hue (bits
	 * 8-18) and a head flag (bit 19).
	 */
	public void Program28Meteors(int slot, int numLights) {
		setup(slot);
		int f = frame[slot]++;
		int s = side(numLights);
		int[] v = fxPixelVars[slot];
		int head = 1 << 19;
		for (int i = 0; i < s * s; i++) {
			if ((v[i] & head) == 0) v[i] = (v[i] & ~255) | ((v[i] & 255) * (12 + rand.nextInt(3)) / 16);
		}
		// Ascending order: a head moved down to i - 1 is not met again this frame.
		for (int i = 0; i < s * s; i++) {
			if ((v[i] & head) != 0) {
				if (i % s > 0) v[i - 1] = v[i];
				v[i] &= ~head;
			}
		}
		for (int k = 1 + s / 16; k > 0; k--) {
			if (f == 0 || rand.nextInt(3) == 0) {
				v[rand.nextInt(s) * s + s - 1] = head | rand.nextInt(1536) << 8 | 255;
			}
		}
		for (int i = 0; i < numLights; i++) {
			int level = i < s * s ? v[i] & 255 : 0;
			setPixel(slot, i, ColorConversion.HSVtoRGB((v[i] >> 8) & 2047, 255 - level / 2, level, 0));
		}
	}

	private static final int[][] p29Colours = {{255, 180, 0}, {255, 255, 255}, {160, 0, 255}};
	/** Speeds of the three dots, in sixteenths of a light a frame. */
	private static final int[] p29Speeds = {16, 11, 7};

	/**
	 * Dots: three dots (gold, white and purple) travel up the string at different speeds, starting
	 * a third of the string apart, each with a fading tail of seven lights.
	 */
	public void Program29ThreeWiseMen(int slot, int numLights) {
		setup(slot);
		int f = frame[slot]++;
		clear(slot, numLights);
		for (int k = 0; k < 3; k++) {
			int pos = (f * p29Speeds[k] / 16 + k * numLights / 3) % numLights;
			for (int t = 0; t < 8; t++) {
				addColour(slot, Math.floorMod(pos - t, numLights), scale(p29Colours[k], fades.GetSmoothFade27(t * 2)));
			}
		}
	}

	/** Per slot, four circles of six floats: centre x, y, its velocity, radius and hue. */
	private final float[][] p30Circles = new float[2][4 * 6];

	/**
	 * Moving Circles: four rings drift over the grid, bouncing off its edges, while their radius
	 * grows by s / 80 a frame and they dim; a ring grown wider than the grid starts again, small,
	 * at a random place in a new hue.
	 */
	public void Program30Circles(int slot, int numLights) {
		int s = side(numLights);
		float[] c = p30Circles[slot];
		if (setup(slot)) {
			for (int k = 0; k < 4; k++) {
				p30NewCircle(c, k, s);
				c[k * 6 + 4] = k * s / 4f;
			}
		}
		frame[slot]++;
		clear(slot, numLights);
		for (int k = 0; k < 4; k++) {
			int o = k * 6;
			for (int a = 0; a < 2; a++) {
				c[o + a] += c[o + 2 + a];
				if (c[o + a] < 0 || c[o + a] > s - 1) {
					c[o + 2 + a] = -c[o + 2 + a];
					c[o + a] = Math.max(0, Math.min(s - 1, c[o + a]));
				}
			}
			c[o + 4] += s / 80f;
			if (c[o + 4] > s) p30NewCircle(c, k, s);
			float r = c[o + 4];
			int[] rgb = ColorConversion.HSVtoRGB((int) c[o + 5], 255, 255 - (int) (r * 160 / s), 0);
			for (int i = 0; i < s * s; i++) {
				float dx = column(i, numLights) - c[o];
				float dy = row(i, numLights) - c[o + 1];
				if (Math.abs((float) Math.sqrt(dx * dx + dy * dy) - r) < 0.75f) addColour(slot, i, rgb);
			}
		}
	}

	private void p30NewCircle(float[] c, int k, int s) {
		int o = k * 6;
		c[o] = rand.nextFloat() * (s - 1);
		c[o + 1] = rand.nextFloat() * (s - 1);
		c[o + 2] = rand.nextFloat() - 0.5f;
		c[o + 3] = rand.nextFloat() - 0.5f;
		c[o + 4] = 0;
		c[o + 5] = rand.nextInt(1536);
	}

	/**
	 * Color Palettes: one of ChaserVariations' ten palettes (the variation) is blended twice along
	 * the string and scrolls two palette steps a frame.
	 */
	public void Program31ColorPalettes(int slot, int numLights) {
		if (setup(slot)) pickVariation(slot, 10);
		int f = frame[slot]++;
		int[][] palettes = {chaser.PaletteGreensAndPurplesStripes, chaser.PaletteBluesAndYellowsStripes,
				chaser.PaletteRedsAndGreensStripes, chaser.PalettePartyColors, chaser.PaletteRainbowStripes,
				chaser.PaletteHeat, chaser.PaletteClouds, chaser.PaletteLava, chaser.PaletteOcean, chaser.PaletteForest};
		int[] pal = palettes[Math.floorMod(variation[slot], palettes.length)];
		for (int i = 0; i < numLights; i++) {
			setPixel(slot, i, chaser.ColorFromPalette(pal, i * 512 / numLights + f * 2));
		}
	}

	/** Scratch copy of the lights for the blur of Program32. */
	private int[] p32Blur;

	/**
	 * Random Dot Blur: numLights / 100 + 1 dots of random hue appear each frame, and every light
	 * becomes the weighted average of itself (weight 4) and its grid neighbours (1 each), less a
	 * thirty-second, so the dots blur out into their neighbours and fade.
	 */
	public void Program32RandomDotBlur(int slot, int numLights) {
		int[] p = pixelState[slot];
		if (setup(slot)) clear(slot, numLights);
		frame[slot]++;
		if (p32Blur == null) p32Blur = new int[maxPixels * 3];
		int s = side(numLights);
		int n = Math.min(numLights, s * s);
		for (int i = 0; i < n; i++) {
			int x = i / s, y = i % s;
			for (int c = 0; c < 3; c++) {
				int sum = 4 * p[i * 3 + c], w = 4;
				if (y > 0) { sum += p[(i - 1) * 3 + c]; w++; }
				if (y < s - 1) { sum += p[(i + 1) * 3 + c]; w++; }
				if (x > 0) { sum += p[(i - s) * 3 + c]; w++; }
				if (x < s - 1) { sum += p[(i + s) * 3 + c]; w++; }
				p32Blur[i * 3 + c] = sum * 31 / (32 * w);
			}
		}
		System.arraycopy(p32Blur, 0, p, 0, n * 3);
		for (int k = numLights / 100 + 1; k > 0; k--) {
			setPixel(slot, rand.nextInt(n), ColorConversion.HSVtoRGB(rand.nextInt(1536), 255, 255, 0));
		}
	}

	/**
	 * Soft Twinkles: an idle light starts a 64-frame twinkle with chance 1 in 48 each frame, its
	 * level a sine hump rising and falling; a third of the lights start mid-twinkle. fxPixelVars
	 * holds the phase (bits 0-6, 0 idle) and hue (bits 8+). Own colours are soft random hues; with
	 * useColor color (about half color2 when useColor2).
	 */
	public void Program33SoftTwinkles(int slot, int numLights, boolean useColor, int color, boolean useColor2, int color2) {
		int[] v = fxPixelVars[slot];
		if (setup(slot)) {
			for (int i = 0; i < numLights; i++) {
				if (rand.nextInt(3) == 0) v[i] = rand.nextInt(1536) << 8 | (1 + rand.nextInt(63));
			}
		}
		frame[slot]++;
		for (int i = 0; i < numLights; i++) {
			int phase = v[i] & 127;
			if (phase == 0) {
				if (rand.nextInt(48) == 0) v[i] = rand.nextInt(1536) << 8 | 1;
			} else {
				v[i] = phase >= 63 ? v[i] & ~127 : v[i] + 1;
			}
			phase = v[i] & 127;
			int level = (int) (255 * Math.sin(Math.PI * phase / 64));
			int hue = v[i] >>> 8;
			if (useColor) setPixel(slot, i, scale(userColour(color, useColor2, color2, (hue & 1) != 0), level));
			else setPixel(slot, i, ColorConversion.HSVtoRGB(hue, 160, level, 0));
		}
	}

	/** ProgramCreepyHalloween's base colours: light i takes halColours[i % 3]. */
	private static final int[][] halColours = {{255, 100, 0}, {128, 0, 255}, {0, 255, 0}};
	/** Per slot, each light's flicker level (0..255) and the level it drifts towards. */
	private int[][] halLevel, halTarget;

	/**
	 * Creepy Halloween: light i shows halColours[i % 3], orange (255,100,0), purple (128,0,255) or
	 * green (0,255,0), each channel scaled as base * level / 255 (integer division) by its own
	 * flicker level 0..255. Each frame a light's level moves a quarter of the way to its target
	 * and jitters by up to 8 either way; with chance 1 in 8 it takes a new target (96..255), and
	 * with chance 1 in 40 it gutters to a level below 48. Uses its own state, not setup(), so it
	 * works whatever ran in the slot before.
	 */
	public void ProgramCreepyHalloween(int slot, int numLights) {
		if (halLevel == null) {
			halLevel = new int[2][maxPixels];
			halTarget = new int[2][maxPixels];
		}
		int[] level = halLevel[slot];
		int[] target = halTarget[slot];
		for (int i = 0; i < numLights; i++) {
			if (rand.nextInt(8) == 0) target[i] = 96 + rand.nextInt(160);
			int l = level[i] + (target[i] - level[i]) / 4 + rand.nextInt(17) - 8;
			if (rand.nextInt(40) == 0) l = rand.nextInt(48);
			level[i] = l = Math.max(0, Math.min(255, l));
			setPixel(slot, i, scale(halColours[i % 3], l));
		}
	}
}

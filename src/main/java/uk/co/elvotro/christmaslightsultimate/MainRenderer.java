package uk.co.elvotro.christmaslightsultimate;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import uk.co.elvotro.christmaslightsultimate.cameraanimation.AFrameTask;
import uk.co.elvotro.christmaslightsultimate.cameraanimation.Animation3D;
import uk.co.elvotro.christmaslightsultimate.cameraanimation.CameraScene;
import uk.co.elvotro.christmaslightsultimate.cameraanimation.CatmullRomCurve3D;
import uk.co.elvotro.christmaslightsultimate.cameraanimation.TranslateAnimation3D;
import uk.co.elvotro.christmaslightsultimate.cameraanimation.Vector3;
import uk.co.elvotro.christmaslightsultimate.helpers.Background;
import uk.co.elvotro.christmaslightsultimate.helpers.Constants;
import uk.co.elvotro.christmaslightsultimate.helpers.Geometry;
import uk.co.elvotro.christmaslightsultimate.helpers.MatrixHelper;
import uk.co.elvotro.christmaslightsultimate.helpers.MiscFunctions;
import uk.co.elvotro.christmaslightsultimate.helpers.TextureHelper;
import uk.co.elvotro.christmaslightsultimate.layouts.Boid;
import uk.co.elvotro.christmaslightsultimate.layouts.Boids;
import uk.co.elvotro.christmaslightsultimate.layouts.CreateLayouts;
import uk.co.elvotro.christmaslightsultimate.layouts.StarData;
import uk.co.elvotro.christmaslightsultimate.particles.HalloweenSimple;
import uk.co.elvotro.christmaslightsultimate.particles.HalloweenSystem;
import uk.co.elvotro.christmaslightsultimate.particles.LightSimple;
import uk.co.elvotro.christmaslightsultimate.particles.LightSystem;
import uk.co.elvotro.christmaslightsultimate.particles.ParticleExplosion;
import uk.co.elvotro.christmaslightsultimate.particles.ParticleSystem;
import uk.co.elvotro.christmaslightsultimate.patterns.Crossfades;
import uk.co.elvotro.christmaslightsultimate.patterns.Patterns;
import uk.co.elvotro.christmaslightsultimate.shader.BackgroundShaderProgram;
import uk.co.elvotro.christmaslightsultimate.shader.HalloweenShaderMapper;
import uk.co.elvotro.christmaslightsultimate.shader.LightShaderMapper;
import uk.co.elvotro.christmaslightsultimate.shader.ParticleShaderMapper;

//This is the main Renderer file for the live wallpaper
public class MainRenderer implements GLSurfaceView.Renderer {

	//VARIABLES

	//Miscellaneous Variables
	private final Context context;
	/**
	 * Screen size in pixels, set in the constructor and then refreshed on every frame by
	 * handleScreenOrientationChange, which compares width with height to pick portrait or
	 * landscape.
	 */
	private int maxX, maxY;
	/**
	 * Set when the camera choice or the mode changes; setCamera builds a new camera path on the
	 * next frame and then clears it, so one change builds one path rather than one per frame.
	 */
	private boolean prefCameraChanged;
	/**
	 * Public pause flags that nothing in this class sets; onDrawFrame skips a frame only when both
	 * are true, so with just one of them set the scene keeps drawing.
	 */
	public static boolean gLWallpaperPaused = false;
	public static boolean previewPaused = false;
	/**
	 * When set from outside, the next frame clears it and marks both layout slots as allowed to
	 * regenerate, so frozen layouts are built afresh instead of replayed from lightPositions.
	 */
	public static boolean mainRendererResumed;

	//Meo Preference Variables:
	private Set<String> meoprefCrossfadesList;
	/**
	 * Timings counted in frames. The display times become negative counter starts, e.g. a pattern
	 * display time of 600 restarts patternCounter at -600, while the transition and fade times are
	 * the counter values at which the two slots swap.
	 */
	private int meoprefPatternDisplayTime, meoprefLayoutDisplayTime, meoprefLayoutTransitionTime, meoprefFadeTime;
	private String meoprefXmasMessage;
	/**
	 * meoprefLightTexture indexes the texture handle arrays, one shape per step of 8;
	 * meoprefCoreSize runs 1 to 5 and maps to coreRadius; meoprefBackground 0 to 3 picks the cube
	 * map; meoprefCamera picks a path in setCamera.
	 */
	private int meoprefCoreSize, meoprefCamera, meoprefSize, meoprefLightTexture, meoprefBackground, meoprefFireworkSize, meoprefFireworkColour;
	private boolean meoprefFireworkStyle;
	/**
	 * Passed to the light and particle shaders as 1 or 0, converted from the boolean preference of
	 * the same name.
	 */
	private int meoprefResize;
	/**
	 * meoprefPerformance is matched against 32, 64 and 128 to pick the light texture set and the
	 * 256, 512 or 1024 background images; any other value leaves the current texture in place.
	 * meoprefNumLights is how many light buffer entries are in use.
	 */
	private int meoprefPerformance, meoprefNumLights = 256;
	/**
	 * Rotation speeds per axis; doAxisRotation turns a speed into speed × frame milliseconds /
	 * 20000 radians of turn per frame, and a speed of 0 skips that axis entirely.
	 */
	private int meoprefRotationX, meoprefRotationY, meoprefRotationZ;
	private boolean meoprefUseColor;
	private boolean meoprefUseColor2;
	private int meoprefColor, meoprefColor2;
	/**
	 * Enabled pattern and layout numbers, held as strings, so every lookup converts the number
	 * with Integer.toString first.
	 */
	private Set<String> meoprefPatternsList, meoprefLayoutsList;

	//Background Variables
	private int backgroundTexture;
	/**
	 * The background cube map handle lives in backgroundTexture; every reload deletes the previous
	 * handle, but only when the new handle differs from it.
	 */
	private Background background;
	private BackgroundShaderProgram backgroundShaderProgram;

	//Textures
	private final int[] textureHandle128 = new int[Constants.MAX_TEXTURE];
	/**
	 * The three handle arrays share one indexing, light shape base plus animation frame, and
	 * differ only in image size; onDrawFrame picks from one of them by meoprefPerformance each
	 * frame.
	 */
	private final int[] textureHandle064 = new int[Constants.MAX_TEXTURE];
	private final int[] textureHandle032 = new int[Constants.MAX_TEXTURE];
	/**
	 * GL handle of the light texture given to this frame's draw.
	 */
	private int currentTexture = 0;
	/**
	 * Frame within the current light shape, added to meoprefLightTexture; handleAnimatedTextures
	 * changes it once every Constants.ANIMATION_FRAME_WAIT frames, counted in
	 * textureAnimWaitCounter.
	 */
	private int textureAnimOffset = 0;
	private int textureAnimWaitCounter = 0;

	//Matricies
	private final float[] projectionMatrix = new float[16];
	/**
	 * projectionMatrix is set in onSurfaceChanged; each final matrix is projection × camera, one
	 * for the lights and one for the background.
	 */
	private final float[] finalMatrixLights = new float[16];
	private final float[] finalMatrixBackground = new float[16];
	private final float[] cameraMatrixBackground = new float[16];// used for background scene
	private final float[] cameraMatrixLights = new float[16];// used for light scene

	//Screen Orientation Variables
	private String currOrientation = "PORTRAIT";
	/**
	 * currOrientation is recomputed each frame; lastOrientation holds the previous value so a
	 * change is acted on only once.
	 */
	private String lastOrientation = "PORTRAIT";

	//Colour Control Variables
	private final float[] hsv = {0f,1f,1f};
	/**
	 * hsv gives firework colours in celebration mode with only its hue changed; hsvLight has its
	 * hue stepped by 1 per frame through 0..359.
	 */
	private final float[] hsvLight = {0f,1f,1f};
	/**
	 * Nanosecond time taken at surface creation; celebration mode turns the time since then into
	 * seconds for the particle shader.
	 */
	private long globalStartTime;

	//General Variables
	private float coreRadius = 0.0667f;
	/**
	 * MAX_NUM_MAIN_LIGHTS (2500) is the largest light count offered by btnHandleLightCount, so
	 * every buffer is sized for it.
	 */
	private final LightSimple[] mLightsArray = new LightSimple[Constants.MAX_NUM_MAIN_LIGHTS];
	/**
	 * Both buffers receive the same positions and colours every frame, so a mode switch shows the
	 * current state at once; the mode only decides which one is drawn.
	 */
	private final HalloweenSimple[] mHalloweenArray = new HalloweenSimple[Constants.MAX_NUM_MAIN_LIGHTS];

	//Crossfades
	private final Crossfades crossfades = new Crossfades(Constants.MAX_NUM_MAIN_LIGHTS);
	/**
	 * Which crossfade runs; it advances by one at each pattern change and skipCrossfade then moves
	 * it on to an enabled one.
	 */
	private int crossfadeNo;

	//Patterns
	private final Patterns patterns = new Patterns(Constants.MAX_NUM_MAIN_LIGHTS, Constants.MAX_LEVEL);
	/**
	 * Slot (0 or 1) of the pattern being shown; the other slot holds the incoming pattern during a
	 * blend.
	 */
	private int currentPatternIndex = 0;
	private int currentLayoutIndex = 0;
	/**
	 * Pattern number per slot; after a swap both slots hold the same number until the next one is
	 * picked.
	 */
	private final int[] patternNo = new int[2]; //Patterns use their own variable
	/**
	 * patternCounter and layoutCounter drive the change cycles: from a negative display time they
	 * climb by one per frame, at 0 the next slot is chosen, above 0 the slots are blended, and at
	 * the transition length they swap and the counter goes negative again.
	 */
	private int patternCounter = Constants.FORCE_CHANGE_TIME;
	private int layoutCounter = Constants.FORCE_CHANGE_TIME;
	/**
	 * Counts frames 1 to 240 and then restarts from 0 in onDrawFrame.
	 */
	private int frameCount = 0;
	/**
	 * One-shot flags read when the slots swap: the pattern one restarts patternCounter at -5
	 * instead of minus the display time, the layout one restarts layoutCounter at
	 * Constants.FORCE_CHANGE_TIME.
	 */
	private boolean mustInstantlyChangePattern = false;
	private boolean mustInstantlyChangeLayout = false;

	//Random
	private final Random rand = new Random();

	//Anti-Alias control
	private float aaAnim = 0.001f;
	/**
	 * aaAnim is the twist value for the animated tree and cylinder layouts; it rises while aaUp is
	 * true until it passes 0.8, then falls until it drops below 0.15, and repeats.
	 */
	private boolean aaUp = true;

	//Layout Variables
	private final float radius = 0.15f;
	/**
	 * Layout number per slot, stepped by skipLayout.
	 */
	private final int[] layoutNo = new int[]{0,0}; //Layouts use their own variable
	/**
	 * True means the slot's layout is generated on its next use; fixed layouts set it false after
	 * one build and are then replayed from lightPositions.
	 */
	private final boolean[]  layoutAnimationAllowed = new boolean[]{true, true};
	/**
	 * Last rotated positions for each slot, used both to blend the two slots and as the source
	 * when a frozen layout is replayed.
	 */
	private final Geometry.Point[][] lightPositions = new Geometry.Point[2][Constants.MAX_NUM_MAIN_LIGHTS];
	/**
	 * Direction for the next pattern change: 0 steps up and 1 steps down. The values 2 and 99, set
	 * by other buttons, make SelectPatternByTouch leave the number alone, while skipPattern still
	 * steps upward past disabled numbers.
	 */
	private int control = 0;
	/**
	 * Per slot, the length of the array the last layout build or replay returned; lights past it
	 * are coloured black by handlePatternColours.
	 */
	private final int[] actualNumLights = new int[]{256,256};
	/**
	 * Integer square root of the light count, e.g. 256 gives 16 and 361 gives 19, passed to the
	 * grid-like layouts and the shutter crossfade.
	 */
	private int sqrtNumPixels = 16;

	//Stuff for dealing with pretty snowflakes and baubles and stuff
	private int numLightsInStar = 42;
	/**
	 * Bauble shape sizes, set from the light count by getNumLightsForBaubleParts; the star and
	 * snowflake shapes below are rebuilt from them whenever the count changes.
	 */
	private int numLightsInArmPart, numLightsInArmBit, numSnowflakesInBauble, numStarsInBauble = 4;
	private Geometry.Point[] snowflake;
	private Geometry.Point[] spokedStar;
	private Geometry.Point[] outlinedStar;

	//Rotation
	private final float[] rotationAngleY = new float[]{0f, 0f};
	/**
	 * Angles per slot; the prev arrays keep last frame's angle so animated layouts, rebuilt
	 * unrotated each frame, can be turned by a growing total.
	 */
	private final float[] prevRotationY = new float[]{0f, 0f};
	private final float[] rotationAngleX = new float[]{0f, 0f};
	private final float[] prevRotationX = new float[]{0f, 0f};
	private final float[] rotationAngleZ = new float[]{0f, 0f};
	private final float[] prevRotationZ = new float[]{0f, 0f};

	//Stuff for pretty twirly sphere
	private float meo_time = 0.0f;

	//Frame timing
	private long currentMilliTime = System.currentTimeMillis();

	//Fireworks
	private ParticleShaderMapper particleShaderMapper;
	private ParticleSystem particleSystem;
	private ParticleExplosion particleExplosion;
	/**
	 * The firework objects are created in onSurfaceCreated; this Random picks firework positions
	 * and hues.
	 */
	private Random random;

	//Lights
	private LightShaderMapper lightShaderMapper;
	private LightSystem lightSystem;

	//Halloween
	private HalloweenShaderMapper halloweenShaderMapper;
	private HalloweenSystem halloweenSystem;

	//Boids stuff
	private final Boids mBoids;

	//Another bauble idea
	private final StarData[] currentData = new StarData[Constants.MAX_BAUBLE_PARTS];

	//Background variable
	private float xOffset = 0.0f;

	/**
	 * Requests for a name toast; each is cleared by the first light that shows it during the next
	 * blend.
	 */
	private boolean shouldDisplayPatternName = false;
	private boolean displayLayoutName = false;
	/**
	 * One-shot flags: the next skipLayout or skipPattern call clears its flag and returns without
	 * changing the number.
	 */
	private boolean doNotChangeLayout = false, doNotChangePattern = false;

	//Next two are for explosions
	private int explosionLayoutCounter = 0;
	/**
	 * explosionLayoutCounter cycles 0..meoprefNumLights to walk along the celebration layout;
	 * explosionHueCounter only rises, and its value mod 360 is the rainbow hue.
	 */
	private int explosionHueCounter = 0;

	/**
	 * Celebration-mode layout (0..4) and colour pattern (0..1), changed by the layout and pattern
	 * buttons while in mode 1.
	 */
	private int meoprefExpLayout = 0;
	private int meoprefExpPattern = 0;

	//Camera scenes
	private final List<CameraScene> mScenes;
	/**
	 * mScenes is a synchronized wrapper around a CopyOnWriteArrayList; mCameraScene is the scene
	 * whose camera is rendered, and mSceneQueue holds scene tasks applied at the start of each
	 * frame under a lock on the queue.
	 */
	protected boolean mSceneInitialized;
	private CameraScene mCameraScene;
	private final LinkedList<AFrameTask> mSceneQueue;
	protected int mViewportWidth, mViewportHeight;
	/**
	 * Current camera path and animation; a new pair replaces them on each camera change, with the
	 * old animation paused first.
	 */
	CatmullRomCurve3D camPath;
	TranslateAnimation3D camAnimT;
	/**
	 * elapsedRealtime of the previous frame; it starts at 0, so the first frame's elapsed time is
	 * the whole time since boot.
	 */
	private long mLastRender;



	/**
	 * Mode shared as a static: 0 Christmas, 1 celebration, 2 Halloween, 3 text message.
	 */
	public static int meoprefMode = 0;
	/**
	 * Button request flags. Nothing in this class sets them true; ButtonHandler, called from
	 * onDrawFrame on the render thread, clears each set flag and runs the matching handler there,
	 * beside the GL and counter state it changes.
	 */
	public static boolean needToHandleBtnHandleMode = false;
	public static boolean needToHandleBtnHandleBackgroundUp = false;
	public static boolean needToHandleBtnHandleBackgroundDown = false;
	public static boolean needToHandleBtnHandleCameraUp = false;
	public static boolean needToHandleBtnHandleCameraDown = false;
	public static boolean needToHandleBtnHandleLightShapeUp = false;
	public static boolean needToHandleBtnHandleLightShapeDown = false;
	public static boolean needToHandleBtnHandleCoreSizeUp = false;
	public static boolean needToHandleBtnHandleCoreSizeDown = false;
	public static boolean needToHandleBtnHandleLightSizeUp = false;
	public static boolean needToHandleBtnHandleLightSizeDown = false;
	public static boolean needToHandleBtnHandleLightCountUp = false;
	public static boolean needToHandleBtnHandleLightCountDown = false;
	public static boolean needToHandleBtnHandleMyColoursOn = false;
	public static boolean needToHandleBtnHandleMyColoursOff = false;
	public static boolean needToHandleBtnHandleLayoutUp = false;
	public static boolean needToHandleBtnHandleLayoutDown = false;
	public static boolean needToHandleBtnHandlePatternUp = false;
	public static boolean needToHandleBtnHandlePatternDown = false;
	public static boolean needToHandleBtnHandleRotationUp = false;
	public static boolean needToHandleBtnHandleRotationDown = false;
	public static boolean needToHandleBtnHandleQualityUp = false;
	public static boolean needToHandleBtnHandleQualityDown = false;




	//CONSTRUCTOR

	public MainRenderer(Context context) {
		//Set the context from the arguments
		this.context = context;

		// Screen size at construction; handleScreenOrientationChange keeps maxX and maxY current
		// afterwards.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxX = dm.widthPixels;
		maxY = dm.heightPixels;

		// The viewport size fields start at the screen size; onSurfaceChanged does not update
		// them.
		mViewportWidth = dm.widthPixels;
		mViewportHeight = dm.heightPixels;

		//Initialise the Camera stuff
		mScenes = Collections.synchronizedList(new CopyOnWriteArrayList<>());
		// Tasks queued here are consumed by performFrameTasks on the render thread.
		mSceneQueue = new LinkedList<>();

		mSceneInitialized = false;

		//Create the camera
		final CameraScene scene = new CameraScene(this);
		// The scene built here is the first list entry and the rendered one until a REMOVE task
		// takes it out.
		mScenes.add(scene);
		mCameraScene = scene;

		//We need the wallpaper manager to get the width and the height of the wallpaper
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

		//Create the initial boids
		mBoids = new Boids(Constants.MAX_BOIDS, wallpaperManager.getDesiredMinimumWidth(),
				wallpaperManager.getDesiredMinimumHeight(),
				wallpaperManager.getDesiredMinimumWidth());
	}

	//CONSTRUCTOR END






	///////////////
	//MAIN LOOP
	///////////////

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {

		//Set the background clear color to black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		// Set again after the firework objects are made; the later value is the one
		// DrawCelebration measures from.
		globalStartTime = System.nanoTime();

		// Shader programs and buffers need the GL context, which exists only from this callback
		// on, so they are made here and not in the constructor.
		backgroundShaderProgram = new BackgroundShaderProgram(context);
		background = new Background();


		particleShaderMapper = new ParticleShaderMapper(context);
		lightShaderMapper = new LightShaderMapper(context);
		// Both light systems hold Constants.MAX_NUM_MAIN_LIGHTS entries, however many lights are
		// in use, so a light count change never reallocates them.
		lightSystem = new LightSystem(Constants.MAX_NUM_MAIN_LIGHTS);

		halloweenShaderMapper = new HalloweenShaderMapper(context);
		halloweenSystem = new HalloweenSystem(Constants.MAX_NUM_MAIN_LIGHTS);

		//Get preference settings
		GetInitialPreferenceSettings();
		// Order matters: GetInitialPreferenceSettings fills the lists that
		// getPreferenceSettingsChristmas copies and compares, then RemoveDodgyPrefs rewrites
		// stored sets, which are picked up by the next read on the first frame.
		getPreferenceSettingsChristmas();
		RemoveDodgyPrefs();

		//Initialise Layouts
		skipLayout(1 - currentLayoutIndex);
		// The next slot is stepped first, then the current one, so with any layout enabled both
		// slots hold an enabled number before the first frame.
		skipLayout(currentLayoutIndex);
		// Both counters are reset to Constants.FORCE_CHANGE_TIME, the same value the buttons use
		// to bring a change forward.
		patternCounter = Constants.FORCE_CHANGE_TIME;
		layoutCounter = Constants.FORCE_CHANGE_TIME;

		//Initialise Lights
		for (int i=0;i<Constants.MAX_NUM_MAIN_LIGHTS;i++) {
			//Initialise the Light Buffers
			mLightsArray[i] = new LightSimple(lightSystem, i,
					new Geometry.Point(0f,-((float) i / Constants.MAX_NUM_MAIN_LIGHTS) / 3f + 48f,0f),
					Color.rgb(0,0,0), 1f, 0.25f, meoprefSize);

			// Each light registers itself at index i of its system, so the array index and the
			// buffer index always match.
			mLightsArray[i].addLight();


			//Initialise the Halloween Buffers
			mHalloweenArray[i] = new HalloweenSimple(halloweenSystem, i,
					new Geometry.Point(0f,-((float) i / Constants.MAX_NUM_MAIN_LIGHTS) / 3f + 48f,0f),
					Color.rgb(0,0,0), 1f, 0.25f, meoprefSize);

			mHalloweenArray[i].addLight();

			// Every starting point sits on the y axis just below 48, e.g. with 2500 lights index
			// 1250 is at 48 - 0.5 / 3 ≈ 47.83, so both slots have a defined position for every
			// light before any layout is built.
			lightPositions[0][i] = new Geometry.Point(0f,-((float) i / Constants.MAX_NUM_MAIN_LIGHTS) / 3f + 48f,0f);
			lightPositions[1][i] = new Geometry.Point(0f,-((float) i / Constants.MAX_NUM_MAIN_LIGHTS) / 3f + 48f,0f);
		}

		//Load the Light Textures
		for (int i=0;i<Constants.MAX_TEXTURE;i++) {
			// Each light shape is loaded at all three sizes so the quality setting can switch
			// between them without reloading.
			textureHandle128[i] = TextureHelper.loadLightTexture(context, Constants.textureImages128[i]);
			textureHandle064[i] = TextureHelper.loadLightTexture(context, Constants.textureImages064[i]);
			textureHandle032[i] = TextureHelper.loadLightTexture(context, Constants.textureImages032[i]);
		}
		// Placeholder until onDrawFrame picks the texture for the mode.
		currentTexture = textureHandle128[0];


		//Initialise the first pattern
		patterns.fxIntVars[currentPatternIndex][0] = 1;


		//Declare some pretty star data structures
		StarData data1 = new StarData(0.3f, 0.9f, 0.9f, 0.9f, Constants.PI, 0.02f, 1, Constants.PI / 2f, 0.02f, -1, Constants.PI / 2f, 0.01f, 1);
		StarData data2 = new StarData(0.3f, 0.9f, 0.9f, 0.9f, 4f * Constants.PI, 0.02f, 1, 2f * Constants.PI, 0.02f, -1, 2f * Constants.PI, 0.01f, 1);
		StarData data3 = new StarData(0.3f, 0.9f, 0.9f, 0.9f, 2f * Constants.PI / 4f, 0.02f, 1, 2f * Constants.PI / 8f, 0.02f, -1, 2f * Constants.PI / 8, 0.01f, 1);
		StarData data4 = new StarData(0.3f, 0.9f, 0.9f, 0.9f, 3f * Constants.PI / 2f, 0.02f, 1, 3f * Constants.PI / 4f, 0.02f, -1, 3f * Constants.PI / 4f, 0.01f, 1);
		StarData data5 = new StarData(0.3f, 0.9f, 0.9f, 0.9f, Constants.PI * 2f, 0.02f, 1, Constants.PI, 0.02f, -1, Constants.PI, 0.01f, 1);
		StarData data6 = new StarData(0.3f, 0.9f, 0.9f, 0.9f, Constants.PI * 3f, 0.02f, 1, Constants.PI * 3f / 2f, 0.02f, -1, Constants.PI * 3f / 2f, 0.01f, 1);
		// Entries go into currentData in the order data5, data2, data3, data4, data1, data6, not
		// creation order; the bauble layouts read them by index.
		currentData[0] = data5;
		currentData[1] = data2;
		currentData[2] = data3;
		currentData[3] = data4;
		currentData[4] = data1;
		currentData[5] = data6;

		// Built with the counts GetInitialPreferenceSettings computed through
		// getNumLightsForBaubleParts.
		spokedStar = CreateLayouts.createSpokedStar(Constants.RADIUS_INNER, Constants.STAR_SIDES, numLightsInStar);
		outlinedStar = CreateLayouts.createOutlineStar(Constants.RADIUS_INNER, Constants.RADIUS_OUTER, Constants.STAR_SIDES, numLightsInStar);
		snowflake = CreateLayouts.createSnowflake( Constants.RADIUS_INNER * 0.667F, Constants.RADIUS_OUTER / 4.0F, Constants.STAR_SIDES, numLightsInArmPart, numLightsInArmBit );


		//Load the Background Textures
		backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
				new int[] {R.drawable.background1024lucy, R.drawable.background0256black,
						R.drawable.background0256black, R.drawable.background0256black,
						R.drawable.background0256black, R.drawable.background0256black});
		// A scroll offset of 0 gives xOffset = (0 - 0.5) × 2.5 = -1.25.
		handleOffsetsChangedForBackground(0f);

		// The camera starts 130 units out on the z axis looking at the origin; setCamera's paths
		// start from wherever it is when they are built.
		mCameraScene.getCamera().setLookAt(0,0,0);
		mCameraScene.getCamera().setFarPlane(10000);
		mCameraScene.getCamera().setPosition(new Vector3(0, 0, 130));



		//CREATE THE FIREWORKS STUFF

		particleShaderMapper = new ParticleShaderMapper(context);
		// The particle shader mapper is made a second time here and replaces the one made above.
		particleSystem = new ParticleSystem(Constants.EXPLOSION_PARTICLE_COUNT);

		globalStartTime = System.nanoTime();

		particleExplosion = new ParticleExplosion(meoprefFireworkStyle);

		random = new Random();

		// Picks the background cube map: all six faces use one image, 256, 512 or 1024 pixels for
		// performance 32, 64 or 128, except black, which is always 256; an unmatched performance
		// value keeps the old handle, which is then not deleted.
		final int oldBackgroundTexture = backgroundTexture;
		switch (meoprefBackground) {
			case 0:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256lucy, R.drawable.background0256lucy,
									R.drawable.background0256lucy, R.drawable.background0256lucy,
									R.drawable.background0256lucy, R.drawable.background0256lucy});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512lucy, R.drawable.background0512lucy,
									R.drawable.background0512lucy, R.drawable.background0512lucy,
									R.drawable.background0512lucy, R.drawable.background0512lucy});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024lucy, R.drawable.background1024lucy,
									R.drawable.background1024lucy, R.drawable.background1024lucy,
									R.drawable.background1024lucy, R.drawable.background1024lucy});
				}
				break;

			case 1:
				backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
						new int[] {R.drawable.background0256black, R.drawable.background0256black,
								R.drawable.background0256black, R.drawable.background0256black,
								R.drawable.background0256black, R.drawable.background0256black});
				break;

			case 2:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256clouds, R.drawable.background0256clouds,
									R.drawable.background0256clouds, R.drawable.background0256clouds,
									R.drawable.background0256clouds, R.drawable.background0256clouds});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512clouds, R.drawable.background0512clouds,
									R.drawable.background0512clouds, R.drawable.background0512clouds,
									R.drawable.background0512clouds, R.drawable.background0512clouds});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024clouds, R.drawable.background1024clouds,
									R.drawable.background1024clouds, R.drawable.background1024clouds,
									R.drawable.background1024clouds, R.drawable.background1024clouds});
				}
				break;

			case 3:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256santa, R.drawable.background0256santa,
									R.drawable.background0256santa, R.drawable.background0256santa,
									R.drawable.background0256santa, R.drawable.background0256santa});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512santa, R.drawable.background0512santa,
									R.drawable.background0512santa, R.drawable.background0512santa,
									R.drawable.background0512santa, R.drawable.background0512santa});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024santa, R.drawable.background1024santa,
									R.drawable.background1024santa, R.drawable.background1024santa,
									R.drawable.background1024santa, R.drawable.background1024santa});
				}
				break;
		}
		// The old handle is deleted only when a different one was loaded, so the handle still in
		// use is never the one freed.
		if (backgroundTexture != oldBackgroundTexture) GLES20.glDeleteTextures(1, new int[] {oldBackgroundTexture}, 0);
	}

	//GLSurfaceView' on surface changed
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		// Change the viewport to new width and height
		GLES20.glViewport(0, 0, width, height);

		// Register a new projection matrix with the new dimensions.
		MatrixHelper.perspectiveM(projectionMatrix, 40, (float) width
				/ (float) height, 1f, 230f);

		// A surface change, such as a rotation, brings both the pattern and the layout change
		// forward.
		patternCounter = Constants.FORCE_CHANGE_TIME;
		layoutCounter = Constants.FORCE_CHANGE_TIME;

		// Background textures are reloaded here from the same background and performance table as
		// in onSurfaceCreated.
		final int oldBackgroundTexture = backgroundTexture;
		switch (meoprefBackground) {
			case 0:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256lucy, R.drawable.background0256lucy,
									R.drawable.background0256lucy, R.drawable.background0256lucy,
									R.drawable.background0256lucy, R.drawable.background0256lucy});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512lucy, R.drawable.background0512lucy,
									R.drawable.background0512lucy, R.drawable.background0512lucy,
									R.drawable.background0512lucy, R.drawable.background0512lucy});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024lucy, R.drawable.background1024lucy,
									R.drawable.background1024lucy, R.drawable.background1024lucy,
									R.drawable.background1024lucy, R.drawable.background1024lucy});
				}
				break;

			case 1:
				backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
						new int[] {R.drawable.background0256black, R.drawable.background0256black,
								R.drawable.background0256black, R.drawable.background0256black,
								R.drawable.background0256black, R.drawable.background0256black});
				break;

			case 2:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256clouds, R.drawable.background0256clouds,
									R.drawable.background0256clouds, R.drawable.background0256clouds,
									R.drawable.background0256clouds, R.drawable.background0256clouds});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512clouds, R.drawable.background0512clouds,
									R.drawable.background0512clouds, R.drawable.background0512clouds,
									R.drawable.background0512clouds, R.drawable.background0512clouds});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024clouds, R.drawable.background1024clouds,
									R.drawable.background1024clouds, R.drawable.background1024clouds,
									R.drawable.background1024clouds, R.drawable.background1024clouds});
				}
				break;

			case 3:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256santa, R.drawable.background0256santa,
									R.drawable.background0256santa, R.drawable.background0256santa,
									R.drawable.background0256santa, R.drawable.background0256santa});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512santa, R.drawable.background0512santa,
									R.drawable.background0512santa, R.drawable.background0512santa,
									R.drawable.background0512santa, R.drawable.background0512santa});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024santa, R.drawable.background1024santa,
									R.drawable.background1024santa, R.drawable.background1024santa,
									R.drawable.background1024santa, R.drawable.background1024santa});
				}
				break;
		}
		if (backgroundTexture != oldBackgroundTexture) GLES20.glDeleteTextures(1, new int[] {oldBackgroundTexture}, 0);
	}



	//GLSurfaceView's OnDrawFrame  ----  This is the actual 'main loop'
	@Override
	public void onDrawFrame(final GL10 glUnused) {

		// Drawing stops only when both pause flags are set; nothing is cleared or drawn for that
		// frame.
		if (gLWallpaperPaused && previewPaused) return;

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Milliseconds since the last frame, read before mLastRender is updated, and handed to the
		// camera in seconds, e.g. 16 ms becomes 0.016.
		final long elapsed = SystemClock.elapsedRealtime() - mLastRender;
		mLastRender = SystemClock.elapsedRealtime();

		// Queued scene changes are applied before the camera renders, so this frame already uses
		// the new scene.
		performFrameTasks();

		float [] m = mCameraScene.renderCamera(elapsed / 1000.0);

		// The returned matrix is copied into cameraMatrixLights, which is what the light draws
		// below multiply with the projection.
		System.arraycopy( m, 0, cameraMatrixLights, 0, m.length );

		if (mainRendererResumed) {
			mainRendererResumed = false;
			layoutAnimationAllowed[0] = true;
			layoutAnimationAllowed[1] = true;
		}

		// Button actions run before anything is positioned or drawn, so their effects show in this
		// same frame.
		ButtonHandler();

		//Draw the background
		DrawBackground();

		//Calculate the frame time
		long frameTime = currentMilliTime;
		currentMilliTime = System.currentTimeMillis();
		// Wall-clock milliseconds since the previous frame; this sets the rotation step in
		// doAxisRotation.
		frameTime = currentMilliTime - frameTime;
		frameCount++;

		// Order matters: the camera, texture frame and orientation are settled before
		// handleLayouts positions the lights and handlePatternColours colours them.
		setCamera();
		handleAnimatedTextures();
		handleScreenOrientationChange();
		handleLayouts(frameTime);
		handlePatternColours();

		//Make rainbows
		hsvLight[0]++;
		// The hue only ever rises by exactly 1 from 0, so testing for 360 is enough to wrap it.
		if (hsvLight[0]==360f) hsvLight[0] = 0f;
		if (frameCount==240) frameCount = 0;


		// Projection × camera, shared by every light draw below.
		Matrix.multiplyMM(finalMatrixLights, 0, projectionMatrix, 0, cameraMatrixLights, 0);

		// Depth writes off with GL_ONE, GL_ONE blending: overlapping lights add their colours, so
		// draw order does not matter and no light hides another.
		GLES20.glDepthMask(false);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);

		// Each mode rereads its preferences every frame, then takes the light texture from the
		// size set matching meoprefPerformance; the index is shape base plus animation frame, e.g.
		// 56 + 3 = 59.
		switch (meoprefMode) {
			case 0:        // Christmas mode
				// The Christmas read also serves celebration mode and carries the firework
				// preferences.
				getPreferenceSettingsChristmas();

				if (meoprefPerformance == 32) {
					currentTexture = textureHandle032[meoprefLightTexture + textureAnimOffset];
				} else if (meoprefPerformance == 64) {
					currentTexture = textureHandle064[meoprefLightTexture + textureAnimOffset];
				} else if (meoprefPerformance == 128) {
					currentTexture = textureHandle128[meoprefLightTexture + textureAnimOffset];
				}
				DrawChristmasLights();
				break;

			case 1:        // Celebration mode
				getPreferenceSettingsChristmas();

				if (meoprefPerformance == 32) {
					currentTexture = textureHandle032[meoprefLightTexture + textureAnimOffset];
				} else if (meoprefPerformance == 64) {
					currentTexture = textureHandle064[meoprefLightTexture + textureAnimOffset];
				} else if (meoprefPerformance == 128) {
					currentTexture = textureHandle128[meoprefLightTexture + textureAnimOffset];
				}
				DrawCelebration();
				break;

			case 2:        // Halloween mode
				getPreferenceSettingsChristmas();
				// Halloween overrides the size with 400 and the rotation with speed 1 about Y
				// only, and uses texture slot 128 instead of the chosen shape; each frame's
				// preference read restores the stored values before these overrides are applied
				// again.
				meoprefSize = 400;
				meoprefRotationX = 0;
				meoprefRotationY = 1;
				meoprefRotationZ = 0;

				if (meoprefPerformance == 32) {
					currentTexture = textureHandle032[128];
				} else if (meoprefPerformance == 64) {
					currentTexture = textureHandle064[128];
				} else if (meoprefPerformance == 128) {
					currentTexture = textureHandle128[128];
				}
				DrawHalloweenLights();
				break;

			// Text mode uses its own preference read, which forces the grid layout and the
			// scroll-text pattern.
			case 3:        // Text Message mode
				getPreferenceSettingsTextMessage();

				if (meoprefPerformance == 32) {
					currentTexture = textureHandle032[meoprefLightTexture + textureAnimOffset];
				} else if (meoprefPerformance == 64) {
					currentTexture = textureHandle064[meoprefLightTexture + textureAnimOffset];
				} else if (meoprefPerformance == 128) {
					currentTexture = textureHandle128[meoprefLightTexture + textureAnimOffset];
				}
				DrawTextMessage();
				break;
		}

		// Restores blending off and depth writes on, so the background drawn first on the next
		// frame writes depth and is not blended.
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDepthMask(true);
	}

	///////////////
	//MAIN LOOP END
	///////////////






	//DRAW LIGHTS FOR CELEBRATION MODE
	private void DrawCelebration() {
		// Seconds since globalStartTime, the time uniform the particle shader animates with.
		final float currentTime = (float) (System.nanoTime() - globalStartTime) / 1000000000.0f;
		float posX = 0f;
		float posY = 0f;
		float posZ = 0f;

		// One new explosion is added on every frame.
		explosionHueCounter++;
		explosionLayoutCounter++;

		//Start the layout again once every light position has been used
		if (explosionLayoutCounter > meoprefNumLights) {
			// The counter runs 0..meoprefNumLights inclusive, e.g. 0..256 with 256 lights, then
			// starts again.
			explosionLayoutCounter = 0;
		}

		switch(meoprefExpLayout){
			case 0:
				//Set the position to somewhere down a widening spiral
				posY = (((float) explosionLayoutCounter)/meoprefNumLights) * 256f;
				// Spiral: posY runs 0..256 over one cycle and the radius 0.15 × posY widens with
				// it, e.g. halfway through 256 lights posY is 128 and the angle and radius are
				// both 19.2.
				posX = (float) (Math.sin(0.15f*posY) * (0.15f*posY));
				posZ = (float) ((0.15f*posY) * Math.cos(0.15f*posY));
				break;

			case 1:
				//Random position inside a cube
				posZ = (random.nextFloat() * Constants.EXPLOSION_INITIAL_POSITION_SPREAD) - Constants.EXPLOSION_INITIAL_POSITION_HALF;
				// Each axis is an independent random value: nextFloat ×
				// EXPLOSION_INITIAL_POSITION_SPREAD minus EXPLOSION_INITIAL_POSITION_HALF.
				posY = (random.nextFloat() * Constants.EXPLOSION_INITIAL_POSITION_SPREAD) - Constants.EXPLOSION_INITIAL_POSITION_HALF;
				posX = (random.nextFloat() * Constants.EXPLOSION_INITIAL_POSITION_SPREAD) - Constants.EXPLOSION_INITIAL_POSITION_HALF;
				break;

			case 2:
				//Random position at a random height
				posZ = (random.nextFloat() * Constants.EXPLOSION_INITIAL_POSITION_SPREAD) - Constants.EXPLOSION_INITIAL_POSITION_HALF;
				// The height is one of meoprefNumLights evenly spaced steps of 0..256, while x and
				// z are random as in layout 1.
				posY = (((float)random.nextInt(meoprefNumLights))/meoprefNumLights) * 256f;
				posX = (random.nextFloat() * Constants.EXPLOSION_INITIAL_POSITION_SPREAD) - Constants.EXPLOSION_INITIAL_POSITION_HALF;
				break;

			case 3:
				//Position on a spiral wound around a sphere
				float angle = explosionLayoutCounter * (Constants.PI / meoprefNumLights) - Constants.M_PI_2;
				// angle runs from -π/2 to π/2 over the cycle, so cos(angle) shrinks the radius to
				// 0 at both ends, giving a sphere of radius 25 around height 150 with the 100 ×
				// angle term winding the path around it.
				posZ = (float)Math.cos(100.0f * angle) * (float)Math.cos(angle) * 25f;
				posY = 150f + (float)Math.sin(angle) * 25f;
				posX = (float)Math.sin(100.0f * angle) * (float)Math.cos(angle) * 25f;
				break;

			case 4:
				//Set the position to somewhere down a cylinder
				posY = (((float) explosionLayoutCounter)/meoprefNumLights) * 256f;
				// Like the spiral but with a constant radius of about 27.
				posX = (float) (Math.sin(0.15f*posY) * 27.000002f);
				posZ = (float) (Math.cos(0.15f*posY) * 27.000002f);
				break;
		}

		switch(meoprefExpPattern){
			case 0:
				//Main rainbow
				hsv[0] = (float)explosionHueCounter % 360;
				break;

			case 1:
				//Random colors
				hsv[0] = random.nextInt(360);
				break;
		}

		int CURRENT_FW_COLOR;
		// With own colours on, even counter values take the second colour when it is enabled, e.g.
		// counter 4 gives meoprefColor2 and counter 5 gives meoprefColor.
		if(meoprefUseColor){
			//On even counts use the secondary color if it is on, otherwise the primary color
			CURRENT_FW_COLOR = (explosionLayoutCounter % 2 == 0 && meoprefUseColor2) ? meoprefColor2 : meoprefColor;
		}
		else{
			CURRENT_FW_COLOR = Color.HSVToColor(hsv);
		}

		// Axes are swapped into (posZ, y, posX) and the height is squashed to posY / 3 below 48,
		// e.g. posY 256 gives 48 - 85.33 = -37.33; the size is meoprefSize / 10 and the firework
		// colour and size preferences are multiplied by 10.
		particleExplosion.addExplosion(particleSystem, new Geometry.Point(posZ,-posY/3f + 48f,posX), CURRENT_FW_COLOR, globalStartTime,  meoprefSize / 10.0f, Constants.EXPLOSION_BITS_COUNT, Constants.EXPLOSION_TRAIL_LENGTH, meoprefFireworkColour * 10, meoprefFireworkSize * 10);

		// The whole particle system is drawn, older explosions included; the shader gets
		// currentTime to age them.
		particleShaderMapper.useProgram();
		particleShaderMapper.setUniforms(finalMatrixLights, currentTime, currentTexture, meoprefResize, coreRadius);
		particleSystem.bindData(particleShaderMapper);
		particleSystem.draw();
	}




	//DRAW LIGHTS FOR CHRISTMAS MODE
	private void DrawChristmasLights() {
		// Only the lights in use get the current size; entries past meoprefNumLights keep their
		// last size and are black from the colour pass.
		for (int i=0;i<meoprefNumLights;i++) {
			mLightsArray[i].setLightSize(meoprefSize);
		}
		lightShaderMapper.useProgram();
		lightShaderMapper.setUniforms(finalMatrixLights, currentTexture, meoprefResize, coreRadius);
		lightSystem.bindData(lightShaderMapper);
		// The whole buffer is drawn; unused entries hold black, which adds nothing under the
		// additive blend.
		lightSystem.draw();
	}


	//DRAW LIGHTS FOR HALLOWEEN MODE
	private void DrawHalloweenLights() {
		// Same flow as the Christmas draw but with the Halloween buffer and shader.
		for (int i=0;i<meoprefNumLights;i++) {
			mHalloweenArray[i].setLightSize(meoprefSize);
		}
		halloweenShaderMapper.useProgram();
		halloweenShaderMapper.setUniforms(finalMatrixLights, currentTexture, meoprefResize, coreRadius);
		halloweenSystem.bindData(halloweenShaderMapper);
		halloweenSystem.draw();
	}



	//DRAW LIGHTS FOR TEXT MESSAGE MODE
	private void DrawTextMessage() {
		// Uses the same buffer and shader as Christmas mode; text mode differs only in the
		// positions and colours written earlier in the frame.
		for (int i=0;i<meoprefNumLights;i++) {
			mLightsArray[i].setLightSize(meoprefSize);
		}
		lightShaderMapper.useProgram();
		lightShaderMapper.setUniforms(finalMatrixLights, currentTexture, meoprefResize, coreRadius);
		lightSystem.bindData(lightShaderMapper);
		lightSystem.draw();
	}





	//A function to deal with button click
	private void ButtonHandler()  {

		// Each flag is cleared before its handler runs, so a request that arrives during the
		// handler is kept for the next frame; when both directions are set at once, down runs
		// before up.
		if (needToHandleBtnHandleMode) {
			needToHandleBtnHandleMode = false;
			btnHandleMode();
		}

		if (needToHandleBtnHandleBackgroundDown) {
			needToHandleBtnHandleBackgroundDown = false;
			btnHandleBackground(false);
		}

		if (needToHandleBtnHandleBackgroundUp) {
			needToHandleBtnHandleBackgroundUp = false;
			btnHandleBackground(true);
		}

		if (needToHandleBtnHandleCameraDown) {
			needToHandleBtnHandleCameraDown = false;
			btnHandleCamera(false);
		}

		if (needToHandleBtnHandleCameraUp) {
			needToHandleBtnHandleCameraUp = false;
			btnHandleCamera(true);
		}

		if (needToHandleBtnHandleCoreSizeDown) {
			needToHandleBtnHandleCoreSizeDown = false;
			btnHandleCoreSize(false);
		}

		if (needToHandleBtnHandleCoreSizeUp) {
			needToHandleBtnHandleCoreSizeUp = false;
			btnHandleCoreSize(true);
		}

		if (needToHandleBtnHandleLayoutDown) {
			needToHandleBtnHandleLayoutDown = false;
			btnHandleLayout(false);
		}

		if (needToHandleBtnHandleLayoutUp) {
			needToHandleBtnHandleLayoutUp = false;
			btnHandleLayout(true);
		}

		if (needToHandleBtnHandleLightCountDown) {
			needToHandleBtnHandleLightCountDown = false;
			// A light count change also lets both layout slots regenerate, because frozen layouts
			// were built for the old count.
			layoutAnimationAllowed[0] = true;
			layoutAnimationAllowed[1] = true;
			btnHandleLightCount(false);
		}

		if (needToHandleBtnHandleLightCountUp) {
			needToHandleBtnHandleLightCountUp = false;
			layoutAnimationAllowed[0] = true;
			layoutAnimationAllowed[1] = true;
			btnHandleLightCount(true);
		}

		if (needToHandleBtnHandleLightShapeDown) {
			needToHandleBtnHandleLightShapeDown = false;
			btnHandleLightShape(false);
		}

		if (needToHandleBtnHandleLightShapeUp) {
			needToHandleBtnHandleLightShapeUp = false;
			btnHandleLightShape(true);
		}

		if (needToHandleBtnHandleLightSizeDown) {
			needToHandleBtnHandleLightSizeDown = false;
			btnHandleLightSize(false);
		}

		if (needToHandleBtnHandleLightSizeUp) {
			needToHandleBtnHandleLightSizeUp = false;
			btnHandleLightSize(true);
		}

		if (needToHandleBtnHandleMyColoursOff) {
			needToHandleBtnHandleMyColoursOff = false;
			btnHandleMyColours(false);
		}

		if (needToHandleBtnHandleMyColoursOn) {
			needToHandleBtnHandleMyColoursOn = false;
			btnHandleMyColours(true);
		}

		if (needToHandleBtnHandlePatternDown) {
			needToHandleBtnHandlePatternDown = false;
			btnHandlePattern(false);
		}

		if (needToHandleBtnHandlePatternUp) {
			needToHandleBtnHandlePatternUp = false;
			btnHandlePattern(true);
		}

		if (needToHandleBtnHandleRotationDown) {
			needToHandleBtnHandleRotationDown = false;
			btnHandleRotation(false);
		}

		if (needToHandleBtnHandleRotationUp) {
			needToHandleBtnHandleRotationUp = false;
			btnHandleRotation(true);
		}

		if (needToHandleBtnHandleQualityDown) {
			needToHandleBtnHandleQualityDown = false;
			btnHandleQuality(false);
		}

		if (needToHandleBtnHandleQualityUp) {
			needToHandleBtnHandleQualityUp = false;
			btnHandleQuality(true);
		}
	}


	/**
	 * Rewrites stored preferences at startup: the pattern set is reset to the defaults when empty
	 * or holding 23, 29 or 33, the crossfade set likewise for its own values, and the X and Z
	 * rotation speeds are stored as 0. Edits go through apply, so they land in memory at once and
	 * on disk later.
	 */
	private void RemoveDodgyPrefs(){

		Resources res = this.context.getResources();

		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();
		Set<String> defaultPatternsSet = new HashSet<>();
		Collections.addAll(defaultPatternsSet, res.getStringArray(R.array.pattern_default));
		// When the key is not stored, the default set comes back and passes the check unchanged.
		Set<String> checkPatternsSet = meoprefs.getStringSet("meoprefPatternsList2",defaultPatternsSet);
		if (checkPatternsSet.size()==0 || (checkPatternsSet.contains("23")) ||
				(checkPatternsSet.contains("29")) || (checkPatternsSet.contains("33"))) {
			meoprefsedit.putStringSet("meoprefPatternsList2", defaultPatternsSet);
			meoprefsedit.apply();
		}

		Set<String> defaultCrossfadesSet = new HashSet<>();
		Collections.addAll(defaultCrossfadesSet, res.getStringArray(R.array.crossfade_default));
		Set<String> checkCrossfadesSet = meoprefs.getStringSet("meoprefCrossfadesList",defaultCrossfadesSet);
		// The crossfade set is reset when it is empty or holds "7".
		if (checkCrossfadesSet.size()==0 || (checkCrossfadesSet.contains("7"))) {
			meoprefsedit.putStringSet("meoprefCrossfadesList", defaultCrossfadesSet);
			meoprefsedit.apply();
		}

		meoprefsedit.putInt("meoprefRotationX", 0);
		meoprefsedit.putInt("meoprefRotationZ", 0);
		meoprefsedit.apply();
	}









	/**
	 * Draws the background cube map with the scroll-dependent translation; the depth test is
	 * relaxed to LEQUAL for this draw and set back to LESS after it.
	 */
	private void DrawBackground() {

		// Multiply the view and projection matrices together.
		Matrix.multiplyMM(finalMatrixBackground, 0, projectionMatrix, 0, cameraMatrixBackground, 0);


		// The translation is rebuilt from identity on each call, so it never accumulates; e.g.
		// xOffset -1.25 shifts x by +0.208.
		Matrix.setIdentityM(cameraMatrixBackground, 0);
		// Translate the object.
		if (currOrientation.equals("PORTRAIT")) {
			// Portrait places the background at z -1.33 and landscape at z 0.33.
			Matrix.translateM(cameraMatrixBackground, 0, 0f - xOffset/6.0f, 0f, -1.33f);
		} else {
			Matrix.translateM(cameraMatrixBackground, 0, 0f - xOffset/6.0f, 0f, 0.33f);
		}
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);

		backgroundShaderProgram.useProgram();
		backgroundShaderProgram.setUniforms(finalMatrixBackground, backgroundTexture);
		background.bindData(backgroundShaderProgram);
		background.draw();

		GLES20.glDepthFunc(GLES20.GL_LESS);
	}

	//Called when the background is scrolled
	public void handleOffsetsChangedForBackground(float xOffset)  {
		// Maps the wallpaper offset range 0..1 onto -1.25..1.25, e.g. 0.75 gives 0.625.
		this.xOffset = (xOffset - 0.5f) * 2.5f;
	}

	//Draw the lights
	private void handlePatternColours() {

		//Now call out to the pattern classes to draw the colours
		runSelectedPattern(currentPatternIndex);
		// Both slots run every frame, so the incoming pattern is already moving when the blend
		// starts.
		runSelectedPattern(1 - currentPatternIndex);

		// Read before any swap below, this is the incoming pattern's number, used for the name
		// toast.
		int currentPattern = patternNo[1 - currentPatternIndex];

		//Now draw the crossfade
		runSelectedCrossfade();

		float brightness1, brightness2;
		int red1, red2, green1, green2, blue1, blue2;
		int newRed, newGreen, newBlue;


		// During a blend each channel is current × (1 - mask) + next × mask, each part truncated
		// to int, e.g. red 200 and 100 with mask 0.25 give 150 + 25 = 175.
		if (patternCounter>0) {
			for (int i=0;i<Constants.MAX_NUM_MAIN_LIGHTS;i++) {

				// Lights past the current layout's count are forced to black.
				if (i> actualNumLights[currentLayoutIndex]) {
					newRed = 0;
					newGreen = 0;
					newBlue = 0;
				} else  {
					// The current pattern's weight is 1 minus the fade mask for this light.
					brightness1 = 1f-crossfades.fadeMask[i];
					red1 = (int) (patterns.pixelState[currentPatternIndex][i*3] * brightness1);
					green1 = (int) (patterns.pixelState[currentPatternIndex][i*3 + 1] * brightness1);
					blue1 = (int) (patterns.pixelState[currentPatternIndex][i*3 + 2] * brightness1);
					newRed = red1;
					newGreen = green1;
					newBlue = blue1;
				}

				if (i> actualNumLights[currentLayoutIndex]) {
					// do nothing
				} else  {
					brightness2 = crossfades.fadeMask[i];
					red2 = (int) (patterns.pixelState[1 - currentPatternIndex][i*3] * brightness2);
					green2 = (int) (patterns.pixelState[1 - currentPatternIndex][i*3 + 1] * brightness2);
					blue2 = (int) (patterns.pixelState[1 - currentPatternIndex][i*3 + 2] * brightness2);
					newRed += red2;
					newGreen += green2;
					newBlue += blue2;
				}

				mLightsArray[i].setColour(Color.rgb(newRed, newGreen, newBlue));
				mHalloweenArray[i].setColour(Color.rgb(newRed, newGreen, newBlue));
				// Shown once per request: the first light clears the flag.
				if (shouldDisplayPatternName) {
					shouldDisplayPatternName = false;
					DisplayPatternName(currentPattern);
				}
			}
		} else {
			// Outside a blend the Christmas and Halloween buffers take the current pattern's
			// colours.
			for (int i=0;i<Constants.MAX_NUM_MAIN_LIGHTS;i++) {

				// Outside a blend the current slot's colours go straight through, unscaled.
				if (i> actualNumLights[currentLayoutIndex]) {
					red1 = 0;
					green1 = 0;
					blue1 = 0;
				} else  {
					red1 = patterns.pixelState[currentPatternIndex][i*3];
					green1 = patterns.pixelState[currentPatternIndex][i*3 + 1];
					blue1 = patterns.pixelState[currentPatternIndex][i*3 + 2];
				}

				mLightsArray[i].setColour(Color.rgb(red1, green1, blue1));
				mHalloweenArray[i].setColour(Color.rgb(red1, green1, blue1));
			}
		}
		// Entries from the layout count up to the buffer size are set black, so nothing left from
		// a larger layout stays lit.
		for (int i=actualNumLights[currentLayoutIndex];i<Constants.MAX_NUM_MAIN_LIGHTS;i++) {
			mLightsArray[i].setColour(Color.rgb(0, 0, 0));
			mHalloweenArray[i].setColour(Color.rgb(0, 0, 0));
		}

		// Example with display time 600 and fade time 100: the counter starts at -600, picks the
		// next pattern on reaching 0, blends while it is 1..99, and at 100 swaps slots and
		// restarts at -600.
		patternCounter++;
		if (patternCounter==0) {
			// SelectPatternByTouch must run first. It applies the button direction, skipPattern
			// then walks on in that direction to an enabled pattern, and control is reset to 0.
			SelectPatternByTouch(1 - currentPatternIndex);
			skipPattern(1 - currentPatternIndex);
			control = 0;
			// Crossfades rotate through 0..NUM_CROSSFADES-1, one step per pattern change, before
			// skipCrossfade skips disabled ones.
			crossfadeNo++;
			if (crossfadeNo == Constants.NUM_CROSSFADES) crossfadeNo = 0;
			skipCrossfade();
			// The blend length is the fade time read now, so a changed fade time applies from the
			// next change on.
			crossfades.transitionTime = meoprefFadeTime;
			// The incoming slot's isInitialised flag is cleared before that slot starts its
			// pattern.
			patterns.isInitialised[1 - currentPatternIndex] = false;
			crossfades.fxIntVars[2][0] = 0;
		} else if (patternCounter >= crossfades.transitionTime) {
			// The swap copies the incoming number into the outgoing slot before flipping the
			// index, so both slots hold the same number until the next pick.
			patternNo[currentPatternIndex] = patternNo[1 - currentPatternIndex];
			currentPatternIndex = 1 - currentPatternIndex;
			if (mustInstantlyChangePattern) {
				mustInstantlyChangePattern = false;
				// A pending instant change restarts at -5, so the next pattern change begins 5
				// frames later.
				patternCounter = -5;
			} else {
				patternCounter = -meoprefPatternDisplayTime;
			}
		}

		// The crossfade and pattern objects get the updated counter for their own timing.
		crossfades.patternCounter = patternCounter;
		patterns.patternCounter = patternCounter;

	}


	/**
	 * Runs the pattern for one slot, filling patterns.pixelState for it. Halloween and text modes
	 * ignore the slot's pattern number; modes 0 and 1 dispatch on it, and a number outside 0..33
	 * leaves pixelState untouched.
	 */
	private void runSelectedPattern(int currPatternIndex) {

		// Any exception from a pattern is swallowed, so a failing pattern leaves its slot as far
		// as it got and the frame carries on.
		try {
			//Run selected pattern
			if (meoprefMode == 2) {
				patterns.ProgramCreepyHalloween(currPatternIndex, meoprefNumLights);
			} else if (meoprefMode == 3) {
				patterns.Program23ScrollText(currPatternIndex, meoprefNumLights, meoprefXmasMessage, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2);
			} else if (meoprefMode == 0 || meoprefMode == 1) {
				switch (patternNo[currPatternIndex]) {
					case 0: patterns.Program00SolidColor(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 1: patterns.Program01SimplexNoise(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 2: patterns.Program02LineFade(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 3: patterns.Program03Chaser(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 4: patterns.Program04Rainbow(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 5: patterns.Program05Wave(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 6: patterns.Program06Phasing(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;

					case 7: patterns.Program07Plasma(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;

					case 8: patterns.Program08StrobeFade(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 9: patterns.Program09SplashFade(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 10: patterns.Program10SlowFill(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 11: patterns.Program11LarsonScanners(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;

					case 12: patterns.Program12SolidColorPulse(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 13: patterns.Program13RandomStrobe(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 14: patterns.Program14LarsonHeartbeat(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 15: patterns.Program15Flames(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 16: patterns.Program16ComplimentaryFade(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 17: patterns.Program17RandomLevels(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 18: patterns.Program18GentleRandomFade(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 19: patterns.Program19RandomCompLevels(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 20: patterns.Program20BrightPulse(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					// Stipple is the only pattern here called without the light count.
					case 21: patterns.Program21Stipple(currPatternIndex, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 22: patterns.Program22DoubleRainbow(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 23: patterns.Program23ScrollText(currPatternIndex, meoprefNumLights, meoprefXmasMessage, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 24: patterns.Program24FlagUK(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 25: patterns.Program25Fire(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
					case 26: patterns.Program26Sparks(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;

					// Patterns 27 to 32 take no colour preferences.
					case 27: patterns.Program27FixedRipple(currPatternIndex, meoprefNumLights); break;
					case 28: patterns.Program28Meteors(currPatternIndex, meoprefNumLights); break;
					case 29: patterns.Program29ThreeWiseMen(currPatternIndex, meoprefNumLights); break;
					case 30: patterns.Program30Circles(currPatternIndex, meoprefNumLights); break;
					case 31: patterns.Program31ColorPalettes(currPatternIndex, meoprefNumLights); break;
					case 32: patterns.Program32RandomDotBlur(currPatternIndex, meoprefNumLights); break;
					case 33: patterns.Program33SoftTwinkles(currPatternIndex, meoprefNumLights, meoprefUseColor, meoprefColor, meoprefUseColor2, meoprefColor2 ); break;
				}
			}
		} catch (Exception ignored) {
		}

	}


	//Allows patterns to be selected by touch events
	private void SelectPatternByTouch(int currPatternIndex) {
		// control 0 steps up, wrapping NUM_PATTERNS to 0; control 1 steps down, wrapping -1 to 30;
		// any other value leaves the number as it is.
		switch(control){
			case 0:
				//up
				patternNo[currPatternIndex]++;
				if (patternNo[currPatternIndex] == Constants.NUM_PATTERNS) patternNo[currPatternIndex] = 0;
				break;

			case 1:
				//down
				patternNo[currPatternIndex]--;
				if (patternNo[currPatternIndex] == -1) patternNo[currPatternIndex] = 30;
				break;
		}
	}

	//Decides which pattern to show next
	private void skipPattern(int currPatternIndex) {

		// doNotChangePattern cancels exactly one call. An empty enabled list falls back to pattern
		// 0. Otherwise a disabled number is stepped once, down for control 1 and up for any other
		// value, and the method recurses. It stops when a call leaves the number unchanged, which
		// happens only on an enabled number. With {4, 9} enabled and 5 current, it goes 6, 7, 8, 9.
		if (doNotChangePattern) {
			doNotChangePattern = false;
			return;
		}

		int patBefore = patternNo[currPatternIndex];

		//Check Pattern is enabled
		if (meoprefPatternsList.isEmpty()) {
			//Default if no pattern enabled
			patternNo[currPatternIndex] = 0;
		} else {

			// Only a disabled number is moved; an enabled one ends the search on this call.
			if (!meoprefPatternsList.contains(Integer.toString(patternNo[currPatternIndex]))) {
				switch(control){
					default:
						//up
						patternNo[currPatternIndex]++;
						break;

					case 1:
						//down
						patternNo[currPatternIndex]--;
						break;
				}
			}

			// Wrap-around: up past the last pattern goes to 0, down past 0 goes to 30.
			if (patternNo[currPatternIndex] == Constants.NUM_PATTERNS && control != 1) patternNo[currPatternIndex] = 0;
			if (patternNo[currPatternIndex] == -1 && control == 1) patternNo[currPatternIndex] = 30;

			if (patternNo[currPatternIndex] != patBefore) {
				skipPattern(currPatternIndex);
			}
		}

	}

	/**
	 * Fills crossfades.fadeMask for this frame; 0 and any number without a case use the simple
	 * fade.
	 */
	private void runSelectedCrossfade() {
		switch (crossfadeNo) {
			case 1: crossfades.sideToSideWipe(meoprefNumLights); break;
			case 2: crossfades.shutterWipe(meoprefNumLights, sqrtNumPixels); break;
			case 3: crossfades.randomWipe(meoprefNumLights); break;
			case 4: crossfades.interlacedWipe(meoprefNumLights); break;
			case 5: crossfades.doubleWipe(meoprefNumLights); break;
			case 6: crossfades.centreWipe(meoprefNumLights); break;
			case 7: crossfades.dither(); break;
			default: crossfades.simple(meoprefNumLights); break;
		}
	}

	/**
	 * Moves crossfadeNo up to the next enabled crossfade by recursion, wrapping at NUM_CROSSFADES;
	 * an empty enabled set selects 0. With {0, 3} enabled and 1 current it goes to 2, then 3, and
	 * stops.
	 */
	private void skipCrossfade() {
		int fadBefore = crossfadeNo;

		//Check Fade is enabled
		if (meoprefCrossfadesList.isEmpty()) {
			//Default if no crossfade enabled
			crossfadeNo = 0;
		} else {
			if (!meoprefCrossfadesList.contains(Integer.toString(crossfadeNo))) {
				crossfadeNo++;
			}
			if (crossfadeNo == Constants.NUM_CROSSFADES) crossfadeNo = 0;
			if (crossfadeNo != fadBefore) {
				skipCrossfade();
			}
		}

	}


	//Handles Layouts
	private void handleLayouts(final long frameTime) {

		// Each slot is built or replayed, turned by this frame's rotation, and stored back into
		// lightPositions, stopping at the first null entry.
		Geometry.Point[] m = runSelectedLayout(currentLayoutIndex);
		Geometry.Point[] n = doAxisRotation(m, frameTime, layoutNo[currentLayoutIndex], currentLayoutIndex);
		for (int i = 0; i < actualNumLights[currentLayoutIndex]; i++) {
			if (n[i] == null) break;
			lightPositions[currentLayoutIndex][i] = n[i];
		}

		m = runSelectedLayout(1 - currentLayoutIndex);
		n = doAxisRotation(m, frameTime, layoutNo[1 - currentLayoutIndex], 1- currentLayoutIndex);
		for (int i = 0; i < actualNumLights[1 - currentLayoutIndex]; i++) {
			if (n[i] == null) break;
			lightPositions[1 - currentLayoutIndex][i] = n[i];
		}

		//If only one layout selected then don't crossfade
		if (meoprefLayoutsList.size()==1) {
			// With a single enabled layout there is no blend: the current slot's positions go
			// straight to both buffers and the layout counter is not advanced.
			for (int i=0; i<actualNumLights[currentLayoutIndex]; i++) {
				float a = lightPositions[currentLayoutIndex][i].x;
				float b = lightPositions[currentLayoutIndex][i].y;
				float c = lightPositions[currentLayoutIndex][i].z;
				mLightsArray[i].setPosition(new Geometry.Point(a, b, c));
				mHalloweenArray[i].setPosition(new Geometry.Point(a, b, c));
			}
			return;
		}

		float newX, newY, newZ;
		//Cross-fade between current and new
		if (layoutCounter>0) {
			// Blend weights for the current and the next layout
			float incScale = (float) (meoprefLayoutTransitionTime - layoutCounter) / (meoprefLayoutTransitionTime);
			// incScale falls as layoutCounter climbs, so the current slot's weight goes from
			// nearly 1 to 0 and the next slot takes over, e.g. transition 200 and counter 50 give
			// 0.75 and 0.25.
			float decScale = 1-incScale;
			for (int i=0; i<actualNumLights[currentLayoutIndex]; i++) {
				// 3.7 and 1.2 at weights of 0.5 give 2.45.
				newX = lightPositions[currentLayoutIndex][i].x * incScale + lightPositions[1 - currentLayoutIndex][i].x * decScale;
				newY = lightPositions[currentLayoutIndex][i].y * incScale + lightPositions[1 - currentLayoutIndex][i].y * decScale;
				newZ = lightPositions[currentLayoutIndex][i].z * incScale + lightPositions[1 - currentLayoutIndex][i].z * decScale;
				mLightsArray[i].setPosition(new Geometry.Point(newX, newY, newZ));
				mHalloweenArray[i].setPosition(new Geometry.Point(newX, newY, newZ));
				// The incoming layout's name is toasted once per request.
				if (displayLayoutName) {
					displayLayoutName = false;
					DisplayLayoutName(layoutNo[1 - currentLayoutIndex]);
				}
			}
		} else {
			for (int i=0; i<actualNumLights[currentLayoutIndex]; i++) {
				float a = lightPositions[currentLayoutIndex][i].x;
				float b = lightPositions[currentLayoutIndex][i].y;
				float c = lightPositions[currentLayoutIndex][i].z;
				mLightsArray[i].setPosition(new Geometry.Point(a, b, c));
				mHalloweenArray[i].setPosition(new Geometry.Point(a, b, c));
			}
		}

		// At 0 the next layout is chosen and allowed to generate; at the transition length the
		// current number is copied into the old slot, the index flips, and the counter restarts at
		// minus the display time, or at FORCE_CHANGE_TIME after a pending instant change.
		layoutCounter++;
		if (layoutCounter==0) {
			skipLayout(1 - currentLayoutIndex);
			layoutAnimationAllowed[1 - currentLayoutIndex] = true;
		} else if (layoutCounter >= meoprefLayoutTransitionTime) {
			layoutNo[currentLayoutIndex] = layoutNo[1 - currentLayoutIndex];
			currentLayoutIndex = 1 - currentLayoutIndex;
			if (mustInstantlyChangeLayout) {
				mustInstantlyChangeLayout = false;
				layoutCounter = Constants.FORCE_CHANGE_TIME;
			} else {
				layoutCounter = -meoprefLayoutDisplayTime;
			}
		}
	}


	/**
	 * Picks the next enabled layout number for a slot. The doNotChangeLayout flag cancels one
	 * call, an empty set keeps the number, and a single entry is taken as it is, even when equal
	 * to the current one. Otherwise it steps up, wrapping at NUM_LAYOUTS, to the next enabled
	 * number that differs from its start, e.g. {2, 5} from 5 goes 6 … last, 0, 1, 2.
	 */
	private void skipLayout(int layoutNoIndex) {

		if (doNotChangeLayout) {
			doNotChangeLayout = false;
			return;
		}

		//Nothing enabled, so keep the current layout
		if (meoprefLayoutsList.isEmpty()) {
			return;
		}

		int layBefore = layoutNo[layoutNoIndex];

		//Check Layout is enabled
		Object[] layoutArray = meoprefLayoutsList.toArray();

		if (meoprefLayoutsList.size() == 1) {
			// One layout, so no need to search
			layoutNo[layoutNoIndex] = Integer.parseInt(layoutArray[0].toString());
		} else {
			// More than one layout, so search for next on list
			boolean skipFurther = true;
			while (skipFurther) {

				layoutNo[layoutNoIndex]++;
				if (layoutNo[layoutNoIndex] == Constants.NUM_LAYOUTS) layoutNo[layoutNoIndex] = 0;

				// The loop ends only on a number that is enabled and not the one it started from.
				if (meoprefLayoutsList.contains(Integer.toString(layoutNo[layoutNoIndex])) && layoutNo[layoutNoIndex] != layBefore) {
					skipFurther = false;
				}
			}
		}
	}



	//Generate the selected layout
	private Geometry.Point[] runSelectedLayout(int layoutNoIndex) {
		// Default result: MAX_NUM_MAIN_LIGHTS nulls, which doAxisRotation turns into points at the
		// origin.
		Geometry.Point[] m = new Geometry.Point[Constants.MAX_NUM_MAIN_LIGHTS];

		// Halloween always uses the star field, built once and then replayed.
		if (meoprefMode == 2) {
			if (layoutAnimationAllowed[layoutNoIndex]) {
				m = CreateLayouts.createStarField(meoprefNumLights, sqrtNumPixels, currOrientation);

				//Freeze layout now
				layoutAnimationAllowed[layoutNoIndex] = false;
			} else {
				m = new Geometry.Point[meoprefNumLights];
				for (int i = 0; i < meoprefNumLights; i++) {
					float a = lightPositions[layoutNoIndex][i].x;
					float b = lightPositions[layoutNoIndex][i].y;
					float c = lightPositions[layoutNoIndex][i].z;
					m[i] = new Geometry.Point(a, b, c);
				}
			}

			actualNumLights[layoutNoIndex] = m.length;
			return m;
		} else if (meoprefMode == 3) {
			// Text mode rebuilds the grid on every call, whatever the flag says.
			m = CreateLayouts.createGrid(meoprefNumLights, sqrtNumPixels, currOrientation);

			layoutAnimationAllowed[layoutNoIndex] = false;
			actualNumLights[layoutNoIndex] = m.length;
			return m;
		} else if (meoprefMode != 0) {
			//Other modes get an empty layout
			return m;
		}

		// Celebration mode has already returned the null array without touching actualNumLights;
		// from here on the mode is 0.
		if (layoutAnimationAllowed[layoutNoIndex]) {
			switch (layoutNo[layoutNoIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
				case 9:
				case 10:
					// Fixed layouts (0-5, 7-10, 12) are built once and frozen; later calls take
					// the replay branch until layoutAnimationAllowed is set again.
					m = CreateLayouts.createTreeOrCylinder(layoutNo[layoutNoIndex], meoprefNumLights, sqrtNumPixels, radius);

					//Freeze layout now
					layoutAnimationAllowed[layoutNoIndex] = false;
					break;

				case 4:
					m = CreateLayouts.createStarField(meoprefNumLights, sqrtNumPixels, currOrientation);

					//Freeze layout now
					layoutAnimationAllowed[layoutNoIndex] = false;
					break;

				case 5:
					m = CreateLayouts.createGrid(meoprefNumLights, sqrtNumPixels, currOrientation);

					//Freeze layout now
					layoutAnimationAllowed[layoutNoIndex] = false;
					break;

				case 6:
				case 11:
					// Animated twist: the step is 0.0001, scaled below 0.25 by
					// MiscFunctions.ScaleRange over 0.0001..0.25 onto 1..20, and aaAnim then
					// bounces between 0.8 and 0.15. aaAnim is one field, so when both slots hold a
					// twist layout it steps twice per frame.
					float increment = 0.0001f;
					if (aaAnim<0.25F) {
						increment = 0.0001f * (float)MiscFunctions.ScaleRange(aaAnim,0.0001,0.25,1.0,20.0);
					}
					if (aaUp) {
						aaAnim += increment;
						if (aaAnim > 0.8f) aaUp = false;
					} else {
						aaAnim -= increment;
						if (aaAnim < 0.15f) aaUp = true;
					}
					m = CreateLayouts.createTwistyTreeOrCylinder(layoutNo[layoutNoIndex], meoprefNumLights, radius, aaAnim);
					break;

				case 12:
					m = CreateLayouts.createLineSphere(meoprefNumLights, sqrtNumPixels);

					//Freeze layout now
					layoutAnimationAllowed[layoutNoIndex] = false;
					break;

				case 13:
					//Generate the vertices for the current layout
					meo_time += 0.01F;
					// meo_time advances 0.01 per build, so the swirl moves only while this layout
					// is being generated.
					m = CreateLayouts.createSwirlySphere(meoprefNumLights, meo_time);
					break;

				case 14:
					//Generate the vertices for the current layout
					m = CreateLayouts.drawItemBauble(currentData, numSnowflakesInBauble, snowflake);
					// Bauble layouts combine currentData with the pre-built shape and are rebuilt
					// every frame.
					break;

				case 15:
					//Generate the vertices for the current layout
					m = CreateLayouts.drawItemBauble(currentData, numStarsInBauble, spokedStar);
					break;

				case 16:
					//Generate the vertices for the current layout
					m = CreateLayouts.drawItemBauble(currentData, numStarsInBauble, outlinedStar);
					break;

				case 17:
					//Boids layout
					final int NUM_INDEPENDANT_PARTS = 256;
					// Boids: the flock is stepped once per build and each boid's position is
					// scaled, x by 1/20 and y by 1/10, flat at z 0, into the first 256 entries;
					// the rest stay null and later become origin points.
					if (mBoids!=null) {

						//Get the current Boids
						Boid[] boids = mBoids.getBoids();

						//Move to the next location
						mBoids.moveToNext();

						//Now pass the new locations back into the boid points
						Geometry.Point[] pts = new Geometry.Point[NUM_INDEPENDANT_PARTS];
						for(int i = 0; i < mBoids.getTotal(); ++i) {
							pts[i] = new Geometry.Point(boids[i].mPosition.x / 20f, boids[i].mPosition.y / 10f, 0f);
						}
						System.arraycopy( pts, 0, m, 0, NUM_INDEPENDANT_PARTS );
					}

					break;

				default:
					//Generate the vertices for the current layout
					m = CreateLayouts.createTestShape();
					break;
			}
		} else {
			// Frozen layouts are replayed from lightPositions. This copy reads the first
			// meoprefNumLights entries of that slot into an array of that length.
			m = new Geometry.Point[meoprefNumLights];
			for (int i = 0; i < meoprefNumLights; i++) {
				float a = lightPositions[layoutNoIndex][i].x;
				float b = lightPositions[layoutNoIndex][i].y;
				float c = lightPositions[layoutNoIndex][i].z;
				m[i] = new Geometry.Point(a, b, c);
			}
		}

		// The array length becomes the slot's light count, e.g. the full MAX_NUM_MAIN_LIGHTS for
		// boids.
		actualNumLights[layoutNoIndex] = m.length;
		return m;
	}



	/**
	 * Chooses the frame within the current light shape every ANIMATION_FRAME_WAIT frames: shape 56
	 * steps through its FRAMES_TEXTURE frames in order, every other shape jumps to a random frame.
	 */
	private void handleAnimatedTextures() {

		if (meoprefLightTexture == 56) {
			//six pointed star
			textureAnimWaitCounter++;
			// With shape 56 the offset goes 0, 1, … FRAMES_TEXTURE-1 and back to 0.
			if (textureAnimWaitCounter==Constants.ANIMATION_FRAME_WAIT) {
				textureAnimOffset++;
				if (textureAnimOffset==Constants.FRAMES_TEXTURE) textureAnimOffset = 0;
				textureAnimWaitCounter = 0;
			}
		} else {
			textureAnimWaitCounter++;
			if (textureAnimWaitCounter==Constants.ANIMATION_FRAME_WAIT) {
				textureAnimOffset = rand.nextInt(Constants.FRAMES_TEXTURE);
				textureAnimWaitCounter = 0;
			}
		}
	}

	//Handles rotation for regular layouts, not baubles
	private Geometry.Point[] doAxisRotation(final Geometry.Point[] pointsToRotate, final long frameTime,
											final int layoutNoUsed, final int layoutNoIndex) {

		// Fixed layouts are frozen and replayed from lightPositions, which already hold last
		// frame's rotated points. So only this frame's step is applied, and the turn builds up in
		// the points themselves. With a speed of 5 and a 16 ms frame the step is 5 × 16 / 20000 =
		// 0.004 radians. Halloween mode replays its frozen star field (layout 4) whatever the
		// layout number.
		switch (meoprefMode == 2 ? 4 : layoutNoUsed) {
			case 12:
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
				//fixed layouts
				rotationAngleZ[layoutNoIndex] = ((float)meoprefRotationZ * (float)frameTime / 20000f) % Constants.TWO_PI;
				rotationAngleY[layoutNoIndex] = ((float)meoprefRotationY * (float)frameTime / 20000f) % Constants.TWO_PI;
				rotationAngleX[layoutNoIndex] = ((float)meoprefRotationX * (float)frameTime / 20000f) % Constants.TWO_PI;
				break;
			// Animated layouts are rebuilt unrotated each frame, so their angle is the running
			// total prev + step, kept below 2π.
			default:
				//animated layouts
				rotationAngleZ[layoutNoIndex] = (prevRotationZ[layoutNoIndex] + ((float)meoprefRotationZ * (float)frameTime / 20000f)) % Constants.TWO_PI;
				rotationAngleY[layoutNoIndex] = (prevRotationY[layoutNoIndex] + ((float)meoprefRotationY * (float)frameTime / 20000f)) % Constants.TWO_PI;
				rotationAngleX[layoutNoIndex] = (prevRotationX[layoutNoIndex] + ((float)meoprefRotationX * (float)frameTime / 20000f)) % Constants.TWO_PI;
		}

		// The points of the array passed in are turned by their own rotate methods, and that same
		// array is returned.
		//And now apply the rotations
		for (int i = 0; i < pointsToRotate.length; i++) {

			// Axes are applied in the order X, Y, Z, each only when its speed is not 0.
			if (pointsToRotate[i] != null) {
				//set property
				if (meoprefRotationX != 0) {
					pointsToRotate[i].rotateX(rotationAngleX[layoutNoIndex]);
				}
				if (meoprefRotationY != 0) {
					pointsToRotate[i].rotateY(rotationAngleY[layoutNoIndex]);
				}
				if (meoprefRotationZ != 0) {
					pointsToRotate[i].rotateZ(rotationAngleZ[layoutNoIndex]);
				}
			} else {
				// A null entry becomes a point at the origin, so later loops can read every entry.
				pointsToRotate[i] = new Geometry.Point(0f, 0f, 0f);
			}
		}

		//And now save the rotation
		prevRotationZ[layoutNoIndex] = rotationAngleZ[layoutNoIndex];
		// The angle just used becomes the base for the next frame.
		prevRotationY[layoutNoIndex] = rotationAngleY[layoutNoIndex];
		prevRotationX[layoutNoIndex] = rotationAngleX[layoutNoIndex];

		return pointsToRotate;
	}


	//Gets the screen orientation
	private void handleScreenOrientationChange() {
		// Screen size is read every frame; a rotation swaps width and height here.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxX = dm.widthPixels;
		maxY = dm.heightPixels;

		// Wider than tall counts as landscape; a square screen counts as portrait.
		if (maxX>maxY) {
			currOrientation = "LANDSCAPE";
		} else {
			currOrientation = "PORTRAIT";
		}


		if (!Objects.equals(currOrientation, lastOrientation)) {

			// -1 becomes 0 on the next layout step, so the next layout is chosen and allowed to
			// rebuild for the new orientation straight away.
			layoutCounter = -1;
			lastOrientation = currOrientation;
		}

	}

	/**
	 * Applies queued scene tasks in queue order while holding the queue's lock.
	 */
	private void performFrameTasks() {
		synchronized (mSceneQueue) {
			AFrameTask task = mSceneQueue.poll();

			while (task != null) {
				AFrameTask.TASK taskType = task.getTask();
				switch (taskType) {
					case NONE:
						// A NONE task ends the drain for this frame; any tasks behind it wait for
						// the next frame.
						return;
					case ADD:
						this.handleAddTask(task);
						break;
					case REPLACE:
						this.handleReplaceTask(task);
						break;
					case REMOVE:
						this.handleRemoveTask(task);
						break;
				}
				task = mSceneQueue.poll();
			}
		}
	}

	/**
	 * A REPLACE task carries the new scene in getNewObject.
	 */
	private void handleReplaceTask(AFrameTask task)	{
		AFrameTask.TYPE frameTaskType = task.getFrameTaskType();
		if(frameTaskType == AFrameTask.TYPE.SCENE) {
			internalReplaceScene(task, (CameraScene) task.getNewObject(), task.getIndex());
		}
	}

	/**
	 * For ADD and REMOVE the task object is itself the CameraScene.
	 */
	private void handleAddTask(AFrameTask task)	{
		AFrameTask.TYPE frameTaskType = task.getFrameTaskType();
		if(frameTaskType == AFrameTask.TYPE.SCENE) {
			internalAddScene((CameraScene) task, task.getIndex());
		}
	}

	private void handleRemoveTask(AFrameTask task)	{
		AFrameTask.TYPE frameTaskType = task.getFrameTaskType();
		if(frameTaskType == AFrameTask.TYPE.SCENE) {
			internalRemoveScene((CameraScene) task, task.getIndex());
		}
	}


	/**
	 * Index -1 means replace the list entry equal to the task itself.
	 */
	private void internalReplaceScene(AFrameTask task, CameraScene scene, int index) {
		if ( index != -1 ) {
			mScenes.set( index, scene );
		} else {
			mScenes.set( mScenes.indexOf( task ), scene );
		}
	}

	/**
	 * Index -1 appends; any other index inserts at that position.
	 */
	private void internalAddScene(CameraScene scene, int index) {
		if(index == -1) {
			mScenes.add(scene);
		} else {
			mScenes.add(index, scene);
		}
	}

	private void internalRemoveScene(CameraScene scene, int index) {
		if(index == -1) {
			mScenes.remove(scene);
		} else {
			scene = mScenes.remove(index);
		}
		// If the rendered scene was removed, rendering moves to the first remaining scene.
		if(mCameraScene.equals(scene)) mCameraScene = mScenes.get(0);
	}





	/**
	 * Builds a camera path once after a camera change. The old animation is paused, the path
	 * starts with the camera's current position added twice so it begins where the camera is, and
	 * a TranslateAnimation3D with an ease-in-out interpolator moves the camera along it.
	 */
	private void setCamera() {
		//Change the camera if needed
		if (prefCameraChanged) {

			if (camAnimT != null) {
				camAnimT.pause();
			}

			// meoprefCamera itself is overwritten, so text mode always shows camera 3.
			if (meoprefMode == 3) meoprefCamera = 3;

			switch (meoprefCamera) {
				case 0: // Fly by
					camPath = new CatmullRomCurve3D();
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(new Vector3(-30, 0, -120));
					camPath.addPoint(new Vector3(-5, 100, -10));
					camPath.addPoint(new Vector3(-1, 100, -1));
					camPath.addPoint(new Vector3(-10, 100, 1));
					camPath.addPoint(new Vector3(-20, 0, 100));
					camPath.addPoint(new Vector3(20, -40, 130));
					camPath.addPoint(new Vector3(0, -100, 40));
					camPath.addPoint(new Vector3(-20, -50, -40));
					camPath.addPoint(new Vector3(30, -10, -130));
					camPath.addPoint(new Vector3(40, 10, 0));
					camPath.addPoint(new Vector3(50, -10, 130));
					camPath.addPoint(new Vector3(-120, 100, 40));
					camPath.addPoint(new Vector3(-1, 1, 1));
					camPath.addPoint(new Vector3(1, -1, -1));
					camPath.addPoint(new Vector3(120, -100, -40));
					camPath.addPoint(new Vector3(30, 0, -130));
					camPath.addPoint(new Vector3(10, -10, -10));
					camPath.addPoint(new Vector3(17, -15, 10));
					camPath.addPoint(new Vector3(25, -20, 100));
					camPath.addPoint(new Vector3(-1, -1, 1));

					camAnimT = new TranslateAnimation3D(camPath);
					// Animated paths take 80 seconds and then run back and forth without end; the
					// fixed views take 3 seconds and stop at their end point.
					camAnimT.setDuration(80000);
					camAnimT.setRepeatMode(Animation3D.RepeatMode.REVERSE_INFINITE);
					camAnimT.setTransformable3D(mCameraScene.getCamera());
					camAnimT.setInterpolator(new AccelerateDecelerateInterpolator());
					mCameraScene.registerAnimation(camAnimT);
					camAnimT.play();
					break;

				// The fixed views only move to one end point, given twice.
				case 1: // Side View Fixed Camera
					camPath = new CatmullRomCurve3D();
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(new Vector3(1f, 1f, 130f));
					camPath.addPoint(new Vector3(1f, 1f, 130f));

					camAnimT = new TranslateAnimation3D(camPath);
					camAnimT.setDuration(3000);
					camAnimT.setRepeatMode(Animation3D.RepeatMode.NONE);
					camAnimT.setTransformable3D(mCameraScene.getCamera());
					camAnimT.setInterpolator(new AccelerateDecelerateInterpolator());
					mCameraScene.registerAnimation(camAnimT);
					camAnimT.play();
					break;

				case 2: // Top View Fixed Camera
					camPath = new CatmullRomCurve3D();
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(new Vector3(1f, 130f, 1f));
					camPath.addPoint(new Vector3(1f, 130f, 1f));

					camAnimT = new TranslateAnimation3D(camPath);
					camAnimT.setDuration(3000);
					camAnimT.setRepeatMode(Animation3D.RepeatMode.NONE);
					camAnimT.setTransformable3D(mCameraScene.getCamera());
					camAnimT.setInterpolator(new AccelerateDecelerateInterpolator());
					mCameraScene.registerAnimation(camAnimT);
					camAnimT.play();
					break;

				case 3: // Side View Animated Camera
					camPath = new CatmullRomCurve3D();
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(new Vector3(-1, 1, 130));
					camPath.addPoint(new Vector3(-10, 20, 140));
					camPath.addPoint(new Vector3(20, -10, 120));
					camPath.addPoint(new Vector3(1, -1, 130));
					camPath.addPoint(new Vector3(10, -20, 120));
					camPath.addPoint(new Vector3(-20, 10, 140));
					camPath.addPoint(new Vector3(-1, 1, 130));
					camPath.addPoint(new Vector3(-10, 20, 140));
					camPath.addPoint(new Vector3(20, -10, 110));
					camPath.addPoint(new Vector3(1, -1, 130));
					camPath.addPoint(new Vector3(10, -20, 120));
					camPath.addPoint(new Vector3(-20, 10, 140));

					camAnimT = new TranslateAnimation3D(camPath);
					camAnimT.setDuration(80000);
					camAnimT.setRepeatMode(Animation3D.RepeatMode.REVERSE_INFINITE);
					camAnimT.setTransformable3D(mCameraScene.getCamera());
					camAnimT.setInterpolator(new AccelerateDecelerateInterpolator());
					mCameraScene.registerAnimation(camAnimT);
					camAnimT.play();
					break;

				case 4: // Top View Animated Camera
					camPath = new CatmullRomCurve3D();
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(new Vector3(-1, 75, 1));
					camPath.addPoint(new Vector3(-5, 80, 10));
					camPath.addPoint(new Vector3(10, 70, -5));
					camPath.addPoint(new Vector3(1, 75, 1));
					camPath.addPoint(new Vector3(5, 70, -10));
					camPath.addPoint(new Vector3(-10, 80, 5));
					camPath.addPoint(new Vector3(-1, 75, 1));
					camPath.addPoint(new Vector3(-5, 80, 10));
					camPath.addPoint(new Vector3(10, 70, -5));
					camPath.addPoint(new Vector3(1, 75, 1));
					camPath.addPoint(new Vector3(5, 70, -10));
					camPath.addPoint(new Vector3(-10, 80, 5));

					camAnimT = new TranslateAnimation3D(camPath);
					camAnimT.setDuration(80000);
					camAnimT.setRepeatMode(Animation3D.RepeatMode.REVERSE_INFINITE);
					camAnimT.setTransformable3D(mCameraScene.getCamera());
					camAnimT.setInterpolator(new AccelerateDecelerateInterpolator());
					mCameraScene.registerAnimation(camAnimT);
					camAnimT.play();
					break;

				case 5: // Side View Animated Camera Zoomed
					camPath = new CatmullRomCurve3D();
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(new Vector3(-1, 1, 130));
					camPath.addPoint(new Vector3(-20, 40, 160));
					camPath.addPoint(new Vector3(40, -20, 100));
					camPath.addPoint(new Vector3(1, -1, 130));
					camPath.addPoint(new Vector3(20, -40, 100));
					camPath.addPoint(new Vector3(-40, 20, 160));
					camPath.addPoint(new Vector3(-1, 1, 130));
					camPath.addPoint(new Vector3(-20, 40, 160));
					camPath.addPoint(new Vector3(40, -20, 100));
					camPath.addPoint(new Vector3(1, -1, 130));
					camPath.addPoint(new Vector3(20, -40, 100));
					camPath.addPoint(new Vector3(-40, 20, 160));

					camAnimT = new TranslateAnimation3D(camPath);
					camAnimT.setDuration(80000);
					camAnimT.setRepeatMode(Animation3D.RepeatMode.REVERSE_INFINITE);
					camAnimT.setTransformable3D(mCameraScene.getCamera());
					camAnimT.setInterpolator(new AccelerateDecelerateInterpolator());
					mCameraScene.registerAnimation(camAnimT);
					camAnimT.play();
					break;

				case 6: // Top View Animated Camera Zoomed
					camPath = new CatmullRomCurve3D();
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(mCameraScene.getCamera().getPosition());
					camPath.addPoint(new Vector3(-1, 130, 1));
					camPath.addPoint(new Vector3(-20, 160, 40));
					camPath.addPoint(new Vector3(40, 100, -20));
					camPath.addPoint(new Vector3(1, 130, 1));
					camPath.addPoint(new Vector3(20, 100, -40));
					camPath.addPoint(new Vector3(-40, 160, 20));
					camPath.addPoint(new Vector3(-1, 130, 1));
					camPath.addPoint(new Vector3(-20, 160, 40));
					camPath.addPoint(new Vector3(40, 100, -20));
					camPath.addPoint(new Vector3(1, 130, 1));
					camPath.addPoint(new Vector3(20, 100, -40));
					camPath.addPoint(new Vector3(-40, 160, 20));

					camAnimT = new TranslateAnimation3D(camPath);
					camAnimT.setDuration(80000);
					camAnimT.setRepeatMode(Animation3D.RepeatMode.REVERSE_INFINITE);
					camAnimT.setTransformable3D(mCameraScene.getCamera());
					camAnimT.setInterpolator(new AccelerateDecelerateInterpolator());
					mCameraScene.registerAnimation(camAnimT);
					camAnimT.play();
					break;
			}

			// Cleared after building; a camera number with no case builds nothing and keeps the
			// old, paused animation.
			prefCameraChanged = false;
		}
	}



	//To be called from button press
	public void btnHandlePattern(final boolean increase)  {
		// In celebration mode the button cycles the firework colour pattern, wrapping down from 0
		// to 1, and stores it as a string, the form getPreferenceSettingsChristmas parses.
		if (meoprefMode == 1) {
			if (increase) {
				meoprefExpPattern++;
				if (meoprefExpPattern >= Constants.EXPLOSION_MAX_PATTERNS) meoprefExpPattern = 0;
			} else {
				meoprefExpPattern--;
				if (meoprefExpPattern < 0) meoprefExpPattern = 1;
			}

			String message = "Pattern: NOTHING";
			switch (meoprefExpPattern) {
				case 0:
					message = "Pattern: Rainbow";
					break;
				case 1:
					message = "Pattern: Random";
					break;
			}
			SafeShortToast(message);

			SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			SharedPreferences.Editor meoprefsedit = meoprefs.edit();
			meoprefsedit.putString("meoprefExpPattern", Integer.toString(meoprefExpPattern));
			meoprefsedit.apply();
		} else {

			// In other modes it sets the direction for the next pattern change.
			if (increase) {
				control = 0;
			} else {
				control = 1;
			}

			//Now change the pattern
			if (patternCounter < 0) {
				// Only while a pattern is on show (counter below 0) does the press bring the
				// change forward; during a blend it only sets the direction.
				patternCounter = Constants.FORCE_CHANGE_TIME;
				shouldDisplayPatternName = true;
			}
			// Also clears a camera rebuild still pending, before setCamera runs later in this
			// frame.
			prefCameraChanged = false;
		}
	}

	//To be called from button press
	public void btnHandleLightShape(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		//Increase / decrease the light shape
		if (increase) {
			// Shapes are 8 slots apart, each with 8 animation frames. Going up wraps at 112 to 0,
			// and going down below 0 wraps to the last shape, 104.
			meoprefLightTexture = meoprefLightTexture + Constants.FRAMES_TEXTURE;
			if (meoprefLightTexture>=Constants.HIGHEST_TEXTURE) meoprefLightTexture = 0;
		} else {
			meoprefLightTexture = meoprefLightTexture - Constants.FRAMES_TEXTURE;
			if (meoprefLightTexture<0) meoprefLightTexture = 104;
		}

		// Stored under meoprefStarburst, the key the preference readers parse back into
		// meoprefLightTexture.
		meoprefsedit.putString( "meoprefStarburst", Integer.toString( meoprefLightTexture ) );
		meoprefsedit.apply();

		//Now display a message
		DisplayLightShapeName();
	}

	//To be called from button press
	public void btnHandleMyColours(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		//Update the preferences
		if (increase) {
			// Only meoprefUseColor is set at once; meoprefUseColor2 follows when the stored value
			// is reread.
			meoprefUseColor = true;

			meoprefsedit.putBoolean("meoprefUseColor", true);
			meoprefsedit.putBoolean("meoprefUseColor2", true);
		} else {
			meoprefUseColor = false;

			meoprefsedit.putBoolean("meoprefUseColor", false);
			meoprefsedit.putBoolean("meoprefUseColor2", false);
		}
		meoprefsedit.apply();

		//Now change the pattern
		control = 2;
		patterns.varChangeUp = true;

		// With control at 2, the next change keeps the same pattern number while it is enabled.
		if (patternCounter < 0) {
			patternCounter = Constants.FORCE_CHANGE_TIME;
		}
	}

	//To be called from button press
	public void btnHandleCamera(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		//Increase / decrease the camera choice
		if (increase) {
			// Cycles 0..NUM_CAMERAS-1; down from 0 wraps to 6.
			meoprefCamera = meoprefCamera + 1;
			if (meoprefCamera >= Constants.NUM_CAMERAS) meoprefCamera = 0;
		} else {
			meoprefCamera = meoprefCamera - 1;
			if (meoprefCamera < 0) meoprefCamera = 6;
		}

		// setCamera builds the new path later in this frame; the stored value then matches the
		// next read, so the change check does not flag it again.
		prefCameraChanged = true;

		meoprefsedit.putString( "meoprefCamera", Integer.toString( meoprefCamera ) );


		//Now display a message
		String message = "Camera: NOTHING " + meoprefCamera;
		switch (meoprefCamera) {
			case 0: // Fly by
				message = "Camera: Fly by (Animated)";
				break;

			case 1: // Side View
				message = "Camera: Side (Fixed)";
				break;

			case 2: // Top View
				message = "Camera: Top (Fixed)";
				break;

			case 3: // Side View
				message = "Camera: Side view / Near (Animated)";
				break;

			case 4: // Top View
				message = "Camera: Top view / Near (Animated)";
				break;

			case 5: // Side View
				message = "Camera: Side view / Far (Animated)";
				break;

			case 6: // Top View
				message = "Camera: Top view / Far (Animated)";
				break;
		}
		meoprefsedit.apply();
		SafeShortToast(message);
	}

	//To be called from button press
	public void btnHandleLayout(final boolean increase)  {
		// Celebration mode cycles firework layouts 0..EXPLOSION_MAX_LAYOUTS-1, wrapping down from
		// 0 to 4, and stores the choice as a string.
		if (meoprefMode == 1) {
			if (increase) {
				meoprefExpLayout++;
				if (meoprefExpLayout >= Constants.EXPLOSION_MAX_LAYOUTS) meoprefExpLayout = 0;
			} else {
				meoprefExpLayout--;
				if (meoprefExpLayout < 0) meoprefExpLayout = 4;
			}

			String message = "Layout: NOTHING";
			switch (meoprefExpLayout) {
				case 0:
					message = "Layout: Tree";
					break;
				case 1:
					message = "Layout: Random Sky";
					break;
				case 2:
					message = "Layout: Random";
					break;
				case 3:
					message = "Layout: Disc";
					break;
				case 4:
					message = "Layout: Cylinder";
					break;
				case 5:
					message = "Sphere";
					break;
			}
			SafeShortToast(message);

			SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			SharedPreferences.Editor meoprefsedit = meoprefs.edit();
			meoprefsedit.putString("meoprefExpLayout", Integer.toString(meoprefExpLayout));
			meoprefsedit.apply();
		} else {

			// control 99 keeps the pattern number at the next pattern change while it is enabled.
			control = 99;

			//Now change the layout
			if (layoutCounter < 0) {
				// Only during a display period (counter below 0) does a press bring the layout
				// change forward and ask for the name toast.
				layoutCounter = Constants.FORCE_CHANGE_TIME;
				displayLayoutName = true;
			}
		}
	}

	/**
	 * Maps a layout number to its toast text; numbers without a case show the NOTHING text.
	 */
	private void DisplayLayoutName(int layoutNum) {
		String message = "Layout: NOTHING";
		switch (layoutNum) {
			case 0: // Tree Twist
				message = "Layout: Tree Twists";
				break;
			case 1:
				message = "Layout: Tree Strands";
				break;
			case 2:
				message = "Layout: Tree Lines";
				break;
			case 3:
				message = "Layout: Tree Random";
				break;
			case 4:
				message = "Layout: Star Field";
				break;
			case 5:
				message = "Layout: Grid";
				break;
			case 6:
				message = "Layout: Tree (Animated)";
				break;

			case 7: // Cylinder Twist
				message = "Layout: Cylinder Twists";
				break;
			case 8:
				message = "Layout: Cylinder Strands";
				break;
			case 9:
				message = "Layout: Cylinder Lines";
				break;
			case 10:
				message = "Layout: Cylinder Random";
				break;
			case 11:
				message = "Layout: Cylinder (Animated)";
				break;

			case 12:
				message = "Layout: Bauble Lines";
				break;
			case 13:
				message = "Layout: Bauble Swirls (Animated)";
				break;
			case 14:
				message = "Layout: Bauble Snowflakes";
				break;
			case 15:
				message = "Layout: Bauble Spoke Stars";
				break;
			case 16:
				message = "Layout: Bauble Outlined Stars";
				break;
			case 17:
				message = "Layout: Boids";
				break;
		}
		SafeShortToast(message);
	}

	/**
	 * Maps a pattern number to its toast text; numbers without a case show the NOTHING text.
	 */
	private void DisplayPatternName(int patternNumber) {
		String message = "Pattern: NOTHING";
		switch (patternNumber) {
			case 0:
				message = "Pattern: Solid Color";
				break;
			case 1:
				message = "Pattern: Simplex Noise";
				break;
			case 2:
				message = "Pattern: Line Fade";
				break;
			case 3:
				message = "Pattern: Chaser";
				break;
			case 4:
				message = "Pattern: Rainbow";
				break;
			case 5:
				message = "Pattern: Wave";
				break;
			case 6:
				message = "Pattern: Phasing";
				break;

			case 7:
				message = "Pattern: Plasma";
				break;

			case 8:
				message = "Pattern: Strobe Fade";
				break;
			case 9:
				message = "Pattern: Splash Fade";
				break;
			case 10:
				message = "Pattern: Slow Fill";
				break;
			case 11:
				message = "Pattern: Larson Scanners";
				break;

			case 12:
				message = "Pattern: Solid Color Pulse";
				break;
			case 13:
				message = "Pattern: Random Strobe";
				break;
			case 14:
				message = "Pattern: Larson Heartbeat";
				break;
			case 15:
				message = "Pattern: Flames";
				break;
			case 16:
				message = "Pattern: Complimentary Fade";
				break;
			case 17:
				message = "Pattern: Random Levels";
				break;
			case 18:
				message = "Pattern: Gentle Random Fade";
				break;
			case 19:
				message = "Pattern: Random Complementary Levels";
				break;
			case 20:
				message = "Pattern: Bright Pulse";
				break;
			case 21:
				message = "Pattern: Stipple";
				break;
			case 22:
				message = "Pattern: Double Rainbow";
				break;
			case 23:
				message = "Pattern: Text Message";
				break;
			case 24:
				message = "Pattern: UK Flag";
				break;
			case 25:
				message = "Pattern: Fire";
				break;

			case 26:
				message = "Pattern: Sparks";
				break;

			case 27:
				message = "Pattern: Fixed Ripple";
				break;

			case 28:
				message = "Pattern: Meteors";
				break;

			case 29:
				message = "Pattern: Dots";
				break;

			case 30:
				message = "Pattern: Moving Circles";
				break;

			case 31:
				message = "Pattern: Color Palettes";
				break;

			case 32:
				message = "Pattern: Random Dot Blur";
				break;

			case 33:
				message = "Pattern: Soft Twinkles";
				break;
		}
		SafeShortToast(message);

	}

	/**
	 * Names the light shape by its base texture index, a multiple of 8; a value with no case keeps
	 * the NOTHING text.
	 */
	private void DisplayLightShapeName() {
		String message = "Light Shape: NOTHING";
		switch (meoprefLightTexture) {
			case 0: // Sunburst
				message = "Light Shape: Sunburst";
				break;

			case 8: // Electron
				message = "Light Shape: Electron";
				break;

			case 16: // Bolt
				message = "Light Shape: Bolt";
				break;

			case 24: // Positron
				message = "Light Shape: Positron";
				break;

			case 32: // Halo
				message = "Light Shape: Halo";
				break;

			case 40: // White Hole
				message = "Light Shape: White Hole";
				break;

			case 48: // Laser Spot Red
				message = "Light Shape: Laser Spot (Red)";
				break;

			case 56: // Six Pointed Star Blue
				message = "Light Shape: Six Star (Blue)";
				break;

			case 64: // Neutron
				message = "Light Shape: Neutron";
				break;

			case 72: // Muon
				message = "Light Shape: Muon";
				break;

			case 80: // Graviton
				message = "Light Shape: Graviton";
				break;

			case 88: // Laser Spot Blue
				message = "Light Shape: Laser Spot (Blue)";
				break;

			case 96: // Six Pointed Star yellow
				message = "Light Shape: Six Star (Yellow)";
				break;
		}
		SafeShortToast(message);
	}

	/**
	 * Cycles the four modes, stores the new one and forces the layout, the pattern and the camera
	 * to change for it.
	 */
	public void btnHandleMode()  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		meoprefMode++;
		// Wraps at NUM_MODES back to Christmas.
		if (meoprefMode == Constants.NUM_MODES) meoprefMode = 0;

		meoprefsedit.putString( "meoprefMode", Integer.toString( meoprefMode ) );
		meoprefsedit.apply();
		String message = "Mode: ";
		switch (meoprefMode) {
			case 0:
				message = "Mode: Christmas";
				break;
			case 1:
				message = "Mode: Celebration";
				break;
			case 2:
				message = "Mode: Halloween";
				break;
			case 3:
				message = "Mode: Text Message";
				break;
		}
		SafeShortToast(message);

		//Change the layout
		layoutCounter = Constants.FORCE_CHANGE_TIME;
		// Forcing both counters and a camera rebuild makes the new mode's layout, pattern and view
		// appear without waiting for a full display period.
		patternCounter = Constants.FORCE_CHANGE_TIME;
		prefCameraChanged = true;
	}

	public void btnHandleBackground(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		//Increase / decrease the background preference
		if (increase) {
			// Cycles 0..NUM_BACKGROUNDS-1; down from 0 wraps to 3.
			meoprefBackground++;
			if (meoprefBackground==Constants.NUM_BACKGROUNDS) meoprefBackground = 0;
		} else {
			meoprefBackground--;
			if (meoprefBackground<0) meoprefBackground = 3;
		}


		//Now change the background
		final int oldBackgroundTexture = backgroundTexture;
		// Loads the new cube map at once on the render thread, from the same background and
		// performance table as elsewhere.
		switch (meoprefBackground) {

			case 0:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256lucy, R.drawable.background0256lucy,
									R.drawable.background0256lucy, R.drawable.background0256lucy,
									R.drawable.background0256lucy, R.drawable.background0256lucy});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512lucy, R.drawable.background0512lucy,
									R.drawable.background0512lucy, R.drawable.background0512lucy,
									R.drawable.background0512lucy, R.drawable.background0512lucy});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024lucy, R.drawable.background1024lucy,
									R.drawable.background1024lucy, R.drawable.background1024lucy,
									R.drawable.background1024lucy, R.drawable.background1024lucy});
				}
				break;

			case 1:
				backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
						new int[] {R.drawable.background0256black, R.drawable.background0256black,
								R.drawable.background0256black, R.drawable.background0256black,
								R.drawable.background0256black, R.drawable.background0256black});
				break;

			case 2:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256clouds, R.drawable.background0256clouds,
									R.drawable.background0256clouds, R.drawable.background0256clouds,
									R.drawable.background0256clouds, R.drawable.background0256clouds});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512clouds, R.drawable.background0512clouds,
									R.drawable.background0512clouds, R.drawable.background0512clouds,
									R.drawable.background0512clouds, R.drawable.background0512clouds});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024clouds, R.drawable.background1024clouds,
									R.drawable.background1024clouds, R.drawable.background1024clouds,
									R.drawable.background1024clouds, R.drawable.background1024clouds});
				}
				break;

			case 3:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256santa, R.drawable.background0256santa,
									R.drawable.background0256santa, R.drawable.background0256santa,
									R.drawable.background0256santa, R.drawable.background0256santa});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512santa, R.drawable.background0512santa,
									R.drawable.background0512santa, R.drawable.background0512santa,
									R.drawable.background0512santa, R.drawable.background0512santa});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024santa, R.drawable.background1024santa,
									R.drawable.background1024santa, R.drawable.background1024santa,
									R.drawable.background1024santa, R.drawable.background1024santa});
				}
				break;
		}
		if (backgroundTexture != oldBackgroundTexture) GLES20.glDeleteTextures(1, new int[] {oldBackgroundTexture}, 0);
		// Stored as a string so the next preference read sees no change and does not load it a
		// second time.
		meoprefsedit.putString( "meoprefBackground", Integer.toString( meoprefBackground ) );
		meoprefsedit.apply();

		//Now display message to user
		String message = "Background: ";
		switch (meoprefBackground) {
			case 0: // Charcoal Trees
				message = "Background: Charcoal Trees";
				break;

			case 1:
				message = "Background: Black";
				break;

			case 2:
				message = "Background: Dark Clouds";
				break;

			case 3:
				message = "Background: Santa Moon";
				break;
		}
		SafeShortToast(message);
	}

	//To be called from button press
	public void btnHandleLightSize(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		//Increase / decrease the light size
		if (increase) {
			// Steps by BULBSIZE_INC; going past the maximum wraps to the minimum, and below the
			// minimum wraps to the maximum.
			meoprefSize = meoprefSize + Constants.BULBSIZE_INC;
			if (meoprefSize>Constants.BULBSIZE_MAX) meoprefSize = Constants.BULBSIZE_MIN;
		} else {
			meoprefSize = meoprefSize - Constants.BULBSIZE_INC;
			if (meoprefSize<Constants.BULBSIZE_MIN) meoprefSize = Constants.BULBSIZE_MAX;
		}

		// Recomputed from the light count, which this button does not change.
		sqrtNumPixels = (int)Math.sqrt(meoprefNumLights);

		meoprefsedit.putString( "meoprefSize", Integer.toString( meoprefSize ) );
		meoprefsedit.apply();
		SafeShortToast(String.valueOf(meoprefSize));
	}

	//To be called from button press
	public void btnHandleCoreSize(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		//Increase / decrease the core size
		if (increase) {
			// Cycles 1..5.
			meoprefCoreSize++;
			if (meoprefCoreSize>5) meoprefCoreSize = 1;
		} else {
			meoprefCoreSize--;
			if (meoprefCoreSize<1) meoprefCoreSize = 5;
		}

		meoprefsedit.putString( "meoprefCoreSize", Integer.toString( meoprefCoreSize ) );
		meoprefsedit.apply();

		// Same size-to-radius table as the preference readers, from 1 → 0.02 up to 5 → 0.07.
		switch (meoprefCoreSize) {
			case 1:
				coreRadius = 0.02f;
				break;
			case 2:
				coreRadius = 0.0315f;
				break;
			case 3:
				coreRadius = 0.0435f;
				break;
			case 4:
				coreRadius = 0.055f;
				break;
			case 5:
				coreRadius = 0.07f;
				break;
		}

		SafeShortToast(String.valueOf(meoprefCoreSize));
	}

	//To be called from button press
	public void btnHandleRotation(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		//Increase / decrease the rotation
		if (increase) {
			// The Y speed cycles -10..10: past 10 wraps to -10 and below -10 wraps to 10.
			meoprefRotationY++;
			if (meoprefRotationY > 10) meoprefRotationY = -10;
		} else {
			meoprefRotationY--;
			if (meoprefRotationY < -10) meoprefRotationY = 10;
		}

		meoprefsedit.putString( "meoprefRotationY", Integer.toString( meoprefRotationY ) );
		meoprefsedit.apply();
		SafeShortToast(String.valueOf(meoprefRotationY));
	}

	public void btnHandleQuality(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		// Cycles 32 → 64 → 128 → 32, or backwards; any other stored value is left as it is.
		if (increase) {
			switch(meoprefPerformance) {
				case 32: meoprefPerformance = 64; break;
				case 64: meoprefPerformance = 128; break;
				case 128: meoprefPerformance = 32; break;
			}
		} else {
			switch(meoprefPerformance) {
				case 32: meoprefPerformance = 128; break;
				case 64: meoprefPerformance = 32; break;
				case 128: meoprefPerformance = 64; break;
			}
		}
		meoprefsedit.putString( "meoprefPerformance", Integer.toString( meoprefPerformance ) );
		meoprefsedit.apply();

		switch (meoprefPerformance) {
			case 32:
				SafeShortToast("Low Quality / High Performance");
				break;

			case 64:
				SafeShortToast("Mid Quality / Mid Performance");
				break;

			case 128:
				SafeShortToast("High Quality / Low Performance");
				break;
		}
		// Reloads the background at the new resolution; light textures need no reload because all
		// three sizes stay loaded.
		final int oldBackgroundTexture = backgroundTexture;
		switch (meoprefBackground) {

			case 0:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256lucy, R.drawable.background0256lucy,
									R.drawable.background0256lucy, R.drawable.background0256lucy,
									R.drawable.background0256lucy, R.drawable.background0256lucy});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512lucy, R.drawable.background0512lucy,
									R.drawable.background0512lucy, R.drawable.background0512lucy,
									R.drawable.background0512lucy, R.drawable.background0512lucy});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024lucy, R.drawable.background1024lucy,
									R.drawable.background1024lucy, R.drawable.background1024lucy,
									R.drawable.background1024lucy, R.drawable.background1024lucy});
				}
				break;

			case 1:
				backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
						new int[] {R.drawable.background0256black, R.drawable.background0256black,
								R.drawable.background0256black, R.drawable.background0256black,
								R.drawable.background0256black, R.drawable.background0256black});
				break;

			case 2:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256clouds, R.drawable.background0256clouds,
									R.drawable.background0256clouds, R.drawable.background0256clouds,
									R.drawable.background0256clouds, R.drawable.background0256clouds});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512clouds, R.drawable.background0512clouds,
									R.drawable.background0512clouds, R.drawable.background0512clouds,
									R.drawable.background0512clouds, R.drawable.background0512clouds});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024clouds, R.drawable.background1024clouds,
									R.drawable.background1024clouds, R.drawable.background1024clouds,
									R.drawable.background1024clouds, R.drawable.background1024clouds});
				}
				break;

			case 3:
				if (meoprefPerformance == 32) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256santa, R.drawable.background0256santa,
									R.drawable.background0256santa, R.drawable.background0256santa,
									R.drawable.background0256santa, R.drawable.background0256santa});
				} else if (meoprefPerformance == 64) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0512santa, R.drawable.background0512santa,
									R.drawable.background0512santa, R.drawable.background0512santa,
									R.drawable.background0512santa, R.drawable.background0512santa});
				} else if (meoprefPerformance == 128) {
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background1024santa, R.drawable.background1024santa,
									R.drawable.background1024santa, R.drawable.background1024santa,
									R.drawable.background1024santa, R.drawable.background1024santa});
				}
				break;
		}
		if (backgroundTexture != oldBackgroundTexture) GLES20.glDeleteTextures(1, new int[] {oldBackgroundTexture}, 0);
	}



	//To be called from button press
	public void btnHandleLightCount(final boolean increase)  {
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor meoprefsedit = meoprefs.edit();

		//Establish which light count we are currently at
		final int[] prefNumLightsArray = { 100, 144, 196, 256, 324, 361, 400, 900, 1600, 2500 };
		// Finds the current count in the table; a count not in it is treated as index 0, so up
		// gives 144 and down gives 2500.
		int tmpIndex = 0;
		for (int i=0;i<10;i++) {
			if (meoprefNumLights==prefNumLightsArray[i]) tmpIndex = i;
		}

		if (increase) {
			tmpIndex++;
			if (tmpIndex==10) tmpIndex = 0;
		} else {
			tmpIndex--;
			if (tmpIndex<0) tmpIndex = 9;
		}

		// E.g. 400 up becomes 900, and 2500 up wraps to 100.
		meoprefNumLights = prefNumLightsArray[tmpIndex];
		//Square root of the number of lights
		sqrtNumPixels = (int)Math.sqrt(meoprefNumLights);

		// Bauble sizes and shapes are rebuilt for the new count before any layout uses them.
		getNumLightsForBaubleParts();

		spokedStar = CreateLayouts.createSpokedStar(Constants.RADIUS_INNER, Constants.STAR_SIDES, numLightsInStar);
		outlinedStar = CreateLayouts.createOutlineStar(Constants.RADIUS_INNER, Constants.RADIUS_OUTER, Constants.STAR_SIDES, numLightsInStar);
		snowflake = CreateLayouts.createSnowflake( Constants.RADIUS_INNER * 0.667f, Constants.RADIUS_OUTER / 4f, Constants.STAR_SIDES, numLightsInArmPart, numLightsInArmBit );

		//Make sure unwanted light buffers are set to zero
		for (int i=meoprefNumLights;i<Constants.MAX_NUM_MAIN_LIGHTS;i++) {
			mLightsArray[i].setColour(Color.rgb(0, 0, 0));
			mHalloweenArray[i].setColour(Color.rgb(0, 0, 0));
		}

		// The doNotChange flags, with control 2 for the pattern number, restart the cycles on the
		// same layout and pattern, so the new count is shown on them.
		if (layoutCounter < 0) {
			layoutCounter = Constants.FORCE_CHANGE_TIME;
			doNotChangeLayout = true;
		}
		if (patternCounter < 0) {
			patternCounter = Constants.FORCE_CHANGE_TIME;
			doNotChangePattern = true;
			control = 2;
		}

		// Stored under meoprefNumPixels, so the next read matches and does not force a second
		// change.
		meoprefsedit.putString( "meoprefNumPixels", Integer.toString( meoprefNumLights ) );
		meoprefsedit.apply();
		SafeShortToast(String.valueOf(meoprefNumLights));
	}



	/**
	 * Sets the bauble shape sizes for a light count. In each listed case numStarsInBauble ×
	 * numLightsInStar stays at or under the count, e.g. 400 gives 6 × 66 = 396 and 2500 gives 6 ×
	 * 416 = 2496; unlisted counts use the default row.
	 */
	private void getNumLightsForBaubleParts() {
		switch (meoprefNumLights) {
			case  100:
				numLightsInStar = 50;
				numStarsInBauble = 2;
				numLightsInArmPart = 2;
				numLightsInArmBit = 2;
				numSnowflakesInBauble = 1;
				break;

			case  144:
				numLightsInStar = 36;
				numStarsInBauble = 4;
				numLightsInArmPart = 3;
				numLightsInArmBit = 3;
				numSnowflakesInBauble = 1;
				break;

			case  196:
				numLightsInStar = 49;
				numStarsInBauble = 4;
				numLightsInArmPart = 2;
				numLightsInArmBit = 2;
				numSnowflakesInBauble = 2;
				break;

			case  256:
				numLightsInStar = 42;
				numStarsInBauble = 6;
				numLightsInArmPart = 1;
				numLightsInArmBit = 2;
				numSnowflakesInBauble = 4;
				break;

			case  324:
				numLightsInStar = 54;
				numStarsInBauble = 6;
				numLightsInArmPart = 1;
				numLightsInArmBit = 2;
				numSnowflakesInBauble = 4;
				break;

			case  361:
				numLightsInStar = 60;
				numStarsInBauble = 6;
				numLightsInArmPart = 2;
				numLightsInArmBit = 2;
				numSnowflakesInBauble = 4;
				break;

			case  400:
				numLightsInStar = 66;
				numStarsInBauble = 6;
				numLightsInArmPart = 2;
				numLightsInArmBit = 3;
				numSnowflakesInBauble = 4;
				break;

			case  900:
				numLightsInStar = 150;
				numStarsInBauble = 6;
				numLightsInArmPart = 2;
				numLightsInArmBit = 3;
				numSnowflakesInBauble = 6;
				break;

			case 1600:
				numLightsInStar = 266;
				numStarsInBauble = 6;
				numLightsInArmPart = 6;
				numLightsInArmBit = 6;
				numSnowflakesInBauble = 6;
				break;

			case 2500:
				numLightsInStar = 416;
				numStarsInBauble = 6;
				numLightsInArmPart = 9;
				numLightsInArmBit = 10;
				numSnowflakesInBauble = 6;
				break;

			default:
				numLightsInStar = 16;
				numStarsInBauble = 6;
				numLightsInArmPart = 2;
				numLightsInArmBit = 2;
				numSnowflakesInBauble = 1;
				break;

		}

	}




	//Load preference settings from the shared preferences
	private void getPreferenceSettingsChristmas() {
		// Rereads every stored preference on each frame, compares with the values from the last
		// read, and forces counters, shapes, camera or background to update when something
		// changed. Most parses fall back to the resource default when they throw, e.g. a stored
		// string that is not a number.
		Resources res = this.context.getResources();
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);


		// Copies of the previous enabled sets, for comparing with the newly read ones.
		Set<String> currentPatternsList = new HashSet<>();
		for (String s : meoprefPatternsList) {
			currentPatternsList.add(s);
		}

		Set<String> currentLayoutsList = new HashSet<>();
		for (String s : meoprefLayoutsList) {
			currentLayoutsList.add(s);
		}

		// Old values taken before any read, to detect changes below.
		int oldTimeLayout = meoprefLayoutDisplayTime;
		int oldSpeedLayout = meoprefLayoutTransitionTime;
		int oldbulbcount = meoprefNumLights;
		int oldRotationZ = meoprefRotationZ;
		int oldRotationY = meoprefRotationY;
		int oldRotationX = meoprefRotationX;
		int oldCoreSize = meoprefCoreSize;
		int oldCamera = meoprefCamera;
		int oldBackground = meoprefBackground;
		int oldPerformance = meoprefPerformance;

		Set<String> defaultPatternsList = new HashSet<>();
		Collections.addAll(defaultPatternsList, res.getStringArray(R.array.pattern_default));

		Set<String> defaultCrossfadesList = new HashSet<>();
		Collections.addAll(defaultCrossfadesList, res.getStringArray(R.array.crossfade_default));

		Set<String> defaultLayoutsList = new HashSet<>();
		Collections.addAll(defaultLayoutsList, res.getStringArray(R.array.layouts_default));

		//Performance
		try {
			meoprefPerformance = Integer.parseInt(meoprefs.getString("meoprefPerformance", res.getString(R.string.default_performance)));
		} catch (RuntimeException e) {
			meoprefPerformance = Integer.parseInt(res.getString(R.string.default_performance));
		}

		try {
			// meoprefMode is overwritten from storage on every frame, so a mode that is not also
			// stored lasts only until the next read; btnHandleMode stores it.
			meoprefMode = Integer.parseInt(meoprefs.getString("meoprefMode", res.getString(R.string.default_mode)));
		} catch (RuntimeException e) {
			meoprefMode = Integer.parseInt(res.getString(R.string.default_mode));
		}

		meoprefExpPattern = Integer.parseInt(meoprefs.getString("meoprefExpPattern", res.getString(R.string.default_exp_pattern)));
		meoprefExpLayout = Integer.parseInt(meoprefs.getString("meoprefExpLayout", res.getString(R.string.default_exp_layout)));

		// getStringSet returns the default set when the key is not stored.
		meoprefPatternsList = meoprefs.getStringSet("meoprefPatternsList2", defaultPatternsList);
		try {
			meoprefPatternDisplayTime = Integer.parseInt(meoprefs.getString("meoprefDisplaytime2", res.getString(R.string.default_displaytime)));
		} catch (RuntimeException e) {
			meoprefPatternDisplayTime = Integer.parseInt(res.getString(R.string.default_displaytime));
		}

		patterns.meoprefVariationRandom = meoprefs.getBoolean("meoprefVarRandom", false);

		meoprefCrossfadesList = meoprefs.getStringSet("meoprefCrossfadesList", defaultCrossfadesList);
		try {
			meoprefFadeTime = Integer.parseInt(meoprefs.getString("meoprefFadetime", res.getString(R.string.default_fadetime)));
		} catch (RuntimeException e) {
			meoprefFadeTime = Integer.parseInt(res.getString(R.string.default_fadetime));
		}

		//Layout speed
		try {
			meoprefLayoutDisplayTime = Integer.parseInt(meoprefs.getString("meoprefLayouttime", res.getString(R.string.default_layouttime)));
		} catch (RuntimeException e) {
			meoprefLayoutDisplayTime = Integer.parseInt(res.getString(R.string.default_layouttime));
		}
		// A changed layout timing forces an early layout change so the new value takes effect.
		if (meoprefLayoutDisplayTime != oldTimeLayout) layoutCounter = Constants.FORCE_CHANGE_TIME;

		try {
			meoprefLayoutTransitionTime = Integer.parseInt(meoprefs.getString("meoprefLayoutSpeed", res.getString(R.string.default_layoutspeed)));
		} catch (RuntimeException e) {
			meoprefLayoutTransitionTime = Integer.parseInt(res.getString(R.string.default_layoutspeed));
		}
		if (meoprefLayoutTransitionTime != oldSpeedLayout) layoutCounter = Constants.FORCE_CHANGE_TIME;

		//Light Core Size
		try {
			meoprefCoreSize = Integer.parseInt(meoprefs.getString("meoprefCoreSize", res.getString(R.string.default_coresize)));
		} catch (RuntimeException e) {
			meoprefCoreSize = Integer.parseInt(res.getString(R.string.default_coresize));
		}
		// coreRadius is only remapped when the size changed, so the value set by the core size
		// button is kept between reads.
		if (meoprefCoreSize != oldCoreSize) {
			switch (meoprefCoreSize) {
				case 1:
					coreRadius = 0.02f;
					break;
				case 2:
					coreRadius = 0.0315f;
					break;
				case 3:
					coreRadius = 0.0435f;
					break;
				case 4:
					coreRadius = 0.055f;
					break;
				case 5:
					coreRadius = 0.07f;
					break;
			}
		}

		try {
			meoprefFireworkStyle = meoprefs.getBoolean("meoprefFireworkStyle", false);
		} catch (RuntimeException e) {
			meoprefFireworkStyle = false;
		}

		try {
			meoprefFireworkSize = Integer.parseInt(meoprefs.getString("meoprefFireworkSize", res.getString(R.string.default_firework_size)));
		} catch (RuntimeException e) {
			meoprefFireworkSize = Integer.parseInt(res.getString(R.string.default_firework_size));
		}

		try {
			meoprefFireworkColour = Integer.parseInt(meoprefs.getString("meoprefFireworkColour", res.getString(R.string.default_firework_colour)));
		} catch (RuntimeException e) {
			meoprefFireworkColour = Integer.parseInt(res.getString(R.string.default_firework_colour));
		}

		try {
			meoprefUseColor2 = meoprefs.getBoolean("meoprefUseColor2", false);
		} catch (RuntimeException e) {
			meoprefUseColor2 = false;
		}

		try {
			meoprefLightTexture = Integer.parseInt(meoprefs.getString("meoprefStarburst", res.getString(R.string.default_starburst)));
		} catch (RuntimeException e) {
			meoprefLightTexture = Integer.parseInt(res.getString(R.string.default_starburst));
		}

		try {
			// Stored as a boolean, passed on as 1 or 0.
			meoprefResize = meoprefs.getBoolean("meoprefResize", true)? 1 : 0;
		} catch (RuntimeException e) {
			meoprefResize = 1;
		}

		try {
			meoprefSize = Integer.parseInt(meoprefs.getString("meoprefSize", res.getString(R.string.default_bulbsize)));
		} catch (RuntimeException e) {
			meoprefSize = Integer.parseInt(res.getString(R.string.default_bulbsize));
		}

		try {
			meoprefNumLights = Integer.parseInt(meoprefs.getString("meoprefNumPixels", res.getString(R.string.default_bulbcount)));
		} catch (RuntimeException e) {
			meoprefNumLights = Integer.parseInt(res.getString(R.string.default_bulbcount));
		}

		// Recomputed on every read, e.g. 900 lights give 30.
		sqrtNumPixels = (int)Math.sqrt(meoprefNumLights);
		// A changed count rebuilds the bauble shapes, forces both changes and, when the count
		// fell, blackens every entry from the new count up to the buffer size.
		if (meoprefNumLights != oldbulbcount) {
			getNumLightsForBaubleParts();

			spokedStar = CreateLayouts.createSpokedStar(Constants.RADIUS_INNER, Constants.STAR_SIDES, numLightsInStar);
			outlinedStar = CreateLayouts.createOutlineStar(Constants.RADIUS_INNER, Constants.RADIUS_OUTER, Constants.STAR_SIDES, numLightsInStar);
			snowflake = CreateLayouts.createSnowflake( Constants.RADIUS_INNER * 0.667f, Constants.RADIUS_OUTER / 4f, Constants.STAR_SIDES, numLightsInArmPart, numLightsInArmBit );

			layoutCounter = Constants.FORCE_CHANGE_TIME;
			patternCounter = Constants.FORCE_CHANGE_TIME;

			if (oldbulbcount > meoprefNumLights) {
				for (int i=meoprefNumLights; i < Constants.MAX_NUM_MAIN_LIGHTS; i++) {
					mLightsArray[i].setColour(Color.rgb(0, 0, 0));
					mHalloweenArray[i].setColour(Color.rgb(0, 0, 0));
				}
			}
		}

		try {
			meoprefXmasMessage = meoprefs.getString("meoprefXmasMessage", res.getString(R.string.default_xmasmessage));
		} catch (RuntimeException e) {
			meoprefXmasMessage = res.getString(R.string.default_xmasmessage);
		}

		try {
			meoprefUseColor = meoprefs.getBoolean("meoprefUseColor", false);
		} catch (RuntimeException e) {
			meoprefUseColor = false;
		}

		try {
			meoprefColor = meoprefs.getInt("meoprefColor", 0xFF6600FF);
		} catch (RuntimeException e) {
			meoprefColor = 0xFF6600FF;
		}

		try {
			meoprefUseColor2 = meoprefs.getBoolean("meoprefUseColor2", false);
		} catch (RuntimeException e) {
			meoprefUseColor2 = false;
		}

		try {
			meoprefColor2 = meoprefs.getInt("meoprefColor2", 0xFF00FF66);
		} catch (RuntimeException e) {
			meoprefColor2 = 0xFF00FF66;
		}

		meoprefLayoutsList = meoprefs.getStringSet("meoprefLayoutsList", defaultLayoutsList);
		// A changed layout set during a display period picks a new next layout and forces the
		// change now; during a blend the change waits for the swap through
		// mustInstantlyChangeLayout.
		if (!meoprefLayoutsList.equals(currentLayoutsList)) {
			if (layoutCounter < 0) {
				skipLayout( 1 - currentLayoutIndex );
				layoutCounter = Constants.FORCE_CHANGE_TIME;
			} else {
				mustInstantlyChangeLayout = true;
			}
		}

		//A changed camera preference causes a camera reset
		try {
			meoprefCamera = Integer.parseInt(meoprefs.getString("meoprefCamera", res.getString(R.string.default_camera)));
		} catch (RuntimeException e) {
			meoprefCamera = Integer.parseInt(res.getString(R.string.default_camera));
		}
		// GetInitialPreferenceSettings sets the camera to -1, so the first read always counts as a
		// change and builds a path.
		if (meoprefCamera != oldCamera) prefCameraChanged = true;

		try {
			meoprefBackground = Integer.parseInt(meoprefs.getString("meoprefBackground", res.getString(R.string.default_background)));
		} catch (RuntimeException e) {
			meoprefBackground = Integer.parseInt(res.getString(R.string.default_background));
		}
		// The background is reloaded when either the choice or the quality changed.
		if (meoprefBackground != oldBackground || meoprefPerformance != oldPerformance) {
			final int oldBackgroundTexture = backgroundTexture;
			switch (meoprefBackground) {

				case 0:
					if (meoprefPerformance == 32) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0256lucy, R.drawable.background0256lucy,
										R.drawable.background0256lucy, R.drawable.background0256lucy,
										R.drawable.background0256lucy, R.drawable.background0256lucy});
					} else if (meoprefPerformance == 64) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0512lucy, R.drawable.background0512lucy,
										R.drawable.background0512lucy, R.drawable.background0512lucy,
										R.drawable.background0512lucy, R.drawable.background0512lucy});
					} else if (meoprefPerformance == 128) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background1024lucy, R.drawable.background1024lucy,
										R.drawable.background1024lucy, R.drawable.background1024lucy,
										R.drawable.background1024lucy, R.drawable.background1024lucy});
					}
					break;

				case 1:
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256black, R.drawable.background0256black,
									R.drawable.background0256black, R.drawable.background0256black,
									R.drawable.background0256black, R.drawable.background0256black});
					break;

				case 2:
					if (meoprefPerformance == 32) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0256clouds, R.drawable.background0256clouds,
										R.drawable.background0256clouds, R.drawable.background0256clouds,
										R.drawable.background0256clouds, R.drawable.background0256clouds});
					} else if (meoprefPerformance == 64) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0512clouds, R.drawable.background0512clouds,
										R.drawable.background0512clouds, R.drawable.background0512clouds,
										R.drawable.background0512clouds, R.drawable.background0512clouds});
					} else if (meoprefPerformance == 128) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background1024clouds, R.drawable.background1024clouds,
										R.drawable.background1024clouds, R.drawable.background1024clouds,
										R.drawable.background1024clouds, R.drawable.background1024clouds});
					}
					break;

				case 3:
					if (meoprefPerformance == 32) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0256santa, R.drawable.background0256santa,
										R.drawable.background0256santa, R.drawable.background0256santa,
										R.drawable.background0256santa, R.drawable.background0256santa});
					} else if (meoprefPerformance == 64) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0512santa, R.drawable.background0512santa,
										R.drawable.background0512santa, R.drawable.background0512santa,
										R.drawable.background0512santa, R.drawable.background0512santa});
					} else if (meoprefPerformance == 128) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background1024santa, R.drawable.background1024santa,
										R.drawable.background1024santa, R.drawable.background1024santa,
										R.drawable.background1024santa, R.drawable.background1024santa});
					}
					break;
			}
			if (backgroundTexture != oldBackgroundTexture) GLES20.glDeleteTextures(1, new int[] {oldBackgroundTexture}, 0);
		}

		try {
			meoprefRotationZ = Integer.parseInt(meoprefs.getString("meoprefRotationZ", res.getString(R.string.default_rotatespeed_z)));
			// A changed speed resets the saved angles of both slots, so animated layouts restart
			// their turn from 0.
			if (meoprefRotationZ != oldRotationZ) {
				prevRotationZ[0] = 0f;
				prevRotationZ[1] = 0f;
			}
		} catch (RuntimeException e) {
			meoprefRotationZ = Integer.parseInt(res.getString(R.string.default_rotatespeed_z));
		}

		try {
			meoprefRotationY = Integer.parseInt(meoprefs.getString("meoprefRotationY", res.getString(R.string.default_rotatespeed_y)));
			if (meoprefRotationY != oldRotationY) {
				prevRotationY[0] = 0f;
				prevRotationY[1] = 0f;
			}
		} catch (RuntimeException e) {
			meoprefRotationY = Integer.parseInt(res.getString(R.string.default_rotatespeed_y));
		}

		try {
			meoprefRotationX = Integer.parseInt(meoprefs.getString("meoprefRotationX", res.getString(R.string.default_rotatespeed_x)));
			if (meoprefRotationX != oldRotationX) {
				prevRotationX[0] = 0f;
				prevRotationX[1] = 0f;
			}
		} catch (RuntimeException e) {
			meoprefRotationX = Integer.parseInt(res.getString(R.string.default_rotatespeed_x));
		}
	}


	//Load preference settings from the shared preferences
	private void getPreferenceSettingsTextMessage() {
		// Preference read for text mode: like the Christmas read, but the layout and pattern sets
		// are fixed to the scroll-text lists, the camera is set to 1, rotation speeds default to
		// the scroll-text values, and both slots are forced to pattern 23 and layout 5.
		Resources res = this.context.getResources();
		SharedPreferences meoprefs = PreferenceManager.getDefaultSharedPreferences(this.context);

		// Remember the old values to detect changes
		int oldTimeLayout = meoprefLayoutDisplayTime;
		int oldSpeedLayout = meoprefLayoutTransitionTime;
		int oldbulbcount = meoprefNumLights;
		int oldCoreSize = meoprefCoreSize;
		int oldBackground = meoprefBackground;

		Set<String> defaultCrossfadesList = new HashSet<>();
		Collections.addAll(defaultCrossfadesList, res.getStringArray(R.array.crossfade_default));

		//Performance
		try {
			meoprefPerformance = Integer.parseInt(meoprefs.getString("meoprefPerformance", res.getString(R.string.default_performance)));
		} catch (RuntimeException e) {
			meoprefPerformance = Integer.parseInt(res.getString(R.string.default_performance));
		}

		try {
			meoprefMode = Integer.parseInt(meoprefs.getString("meoprefMode", res.getString(R.string.default_mode)));
		} catch (RuntimeException e) {
			meoprefMode = Integer.parseInt(res.getString(R.string.default_mode));
		}

		//Fixed layout and pattern lists for text message mode
		meoprefLayoutsList = new HashSet<>();
		// New sets are built on every call; the Christmas read compares against copies, so
		// switching back sees any difference.
		Collections.addAll(meoprefLayoutsList, res.getStringArray(R.array.layouts_scrolltext));

		meoprefPatternsList = new HashSet<>();
		Collections.addAll(meoprefPatternsList, res.getStringArray(R.array.pattern_scrolltext));

		// Side view camera for TextMessage mode
		meoprefCamera = 1;

		//Global display time
		try {
			meoprefPatternDisplayTime = Integer.parseInt(meoprefs.getString("meoprefDisplaytime2", res.getString(R.string.default_displaytime)));
		} catch (RuntimeException e) {
			meoprefPatternDisplayTime = Integer.parseInt(res.getString(R.string.default_displaytime));
		}

		patterns.meoprefVariationRandom = meoprefs.getBoolean("meoprefVarRandom", false);

		meoprefCrossfadesList = meoprefs.getStringSet("meoprefCrossfadesList", defaultCrossfadesList);
		try {
			meoprefFadeTime = Integer.parseInt(meoprefs.getString("meoprefFadetime", res.getString(R.string.default_fadetime)));
		} catch (RuntimeException e) {
			meoprefFadeTime = Integer.parseInt(res.getString(R.string.default_fadetime));
		}

		//Layout speed
		try {
			meoprefLayoutDisplayTime = Integer.parseInt(meoprefs.getString("meoprefLayouttime", res.getString(R.string.default_layouttime)));
		} catch (RuntimeException e) {
			meoprefLayoutDisplayTime = Integer.parseInt(res.getString(R.string.default_layouttime));
		}
		if (meoprefLayoutDisplayTime != oldTimeLayout) layoutCounter = Constants.FORCE_CHANGE_TIME;

		try {
			meoprefLayoutTransitionTime = Integer.parseInt(meoprefs.getString("meoprefLayoutSpeed", res.getString(R.string.default_layoutspeed)));
		} catch (RuntimeException e) {
			meoprefLayoutTransitionTime = Integer.parseInt(res.getString(R.string.default_layoutspeed));
		}
		if (meoprefLayoutTransitionTime != oldSpeedLayout) layoutCounter = Constants.FORCE_CHANGE_TIME;

		//Light Core Size
		try {
			meoprefCoreSize = Integer.parseInt(meoprefs.getString("meoprefCoreSize", res.getString(R.string.default_coresize)));
		} catch (RuntimeException e) {
			meoprefCoreSize = Integer.parseInt(res.getString(R.string.default_coresize));
		}
		// Same core size table as the Christmas read.
		if (meoprefCoreSize != oldCoreSize) {
			switch (meoprefCoreSize) {
				case 1:
					coreRadius = 0.02f;
					break;
				case 2:
					coreRadius = 0.0315f;
					break;
				case 3:
					coreRadius = 0.0435f;
					break;
				case 4:
					coreRadius = 0.055f;
					break;
				case 5:
					coreRadius = 0.07f;
					break;
			}
		}

		try {
			meoprefLightTexture = Integer.parseInt(meoprefs.getString("meoprefStarburst", res.getString(R.string.default_starburst)));
		} catch (RuntimeException e) {
			meoprefLightTexture = Integer.parseInt(res.getString(R.string.default_starburst));
		}

		try {
			meoprefResize = meoprefs.getBoolean("meoprefResize", true)? 1 : 0;
		} catch (RuntimeException e) {
			meoprefResize = 1;
		}

		try {
			meoprefSize = Integer.parseInt(meoprefs.getString("meoprefSize", res.getString(R.string.default_bulbsize)));
		} catch (RuntimeException e) {
			meoprefSize = Integer.parseInt(res.getString(R.string.default_bulbsize));
		}

		try {
			meoprefNumLights = Integer.parseInt(meoprefs.getString("meoprefNumPixels", res.getString(R.string.default_bulbcount)));
		} catch (RuntimeException e) {
			meoprefNumLights = Integer.parseInt(res.getString(R.string.default_bulbcount));
		}

		sqrtNumPixels = (int)Math.sqrt(meoprefNumLights);
		// Same count-change handling as the Christmas read.
		if (meoprefNumLights != oldbulbcount) {
			getNumLightsForBaubleParts();

			spokedStar = CreateLayouts.createSpokedStar(Constants.RADIUS_INNER, Constants.STAR_SIDES, numLightsInStar);
			outlinedStar = CreateLayouts.createOutlineStar(Constants.RADIUS_INNER, Constants.RADIUS_OUTER, Constants.STAR_SIDES, numLightsInStar);
			snowflake = CreateLayouts.createSnowflake( Constants.RADIUS_INNER * 0.667f, Constants.RADIUS_OUTER / 4f, Constants.STAR_SIDES, numLightsInArmPart, numLightsInArmBit );

			layoutCounter = Constants.FORCE_CHANGE_TIME;
			patternCounter = Constants.FORCE_CHANGE_TIME;

			if (oldbulbcount > meoprefNumLights) {
				for (int i=meoprefNumLights; i < Constants.MAX_NUM_MAIN_LIGHTS; i++) {
					mLightsArray[i].setColour(Color.rgb(0, 0, 0));
					mHalloweenArray[i].setColour(Color.rgb(0, 0, 0));
				}
			}
		}

		try {
			meoprefXmasMessage = meoprefs.getString("meoprefXmasMessage", res.getString(R.string.default_xmasmessage));
		} catch (RuntimeException e) {
			meoprefXmasMessage = res.getString(R.string.default_xmasmessage);
		}


		try {
			meoprefUseColor = meoprefs.getBoolean("meoprefUseColor", false);
		} catch (RuntimeException e) {
			meoprefUseColor = false;
		}

		try {
			meoprefColor = meoprefs.getInt("meoprefColor", 0xFF6600FF);
		} catch (RuntimeException e) {
			meoprefColor = 0xFF6600FF;
		}


		try {
			meoprefUseColor2 = meoprefs.getBoolean("meoprefUseColor2", false);
		} catch (RuntimeException e) {
			meoprefUseColor2 = false;
		}

		try {
			meoprefColor2 = meoprefs.getInt("meoprefColor2", 0xFF00FF66);
		} catch (RuntimeException e) {
			meoprefColor2 = 0xFF00FF66;
		}

		try {
			meoprefBackground = Integer.parseInt(meoprefs.getString("meoprefBackground", res.getString(R.string.default_background)));
		} catch (RuntimeException e) {
			meoprefBackground = Integer.parseInt(res.getString(R.string.default_background));
		}
		// Unlike the Christmas read, only a changed background, not a changed quality, reloads the
		// texture here.
		if (meoprefBackground != oldBackground) {
			final int oldBackgroundTexture = backgroundTexture;
			switch (meoprefBackground) {

				case 0:
					if (meoprefPerformance == 32) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0256lucy, R.drawable.background0256lucy,
										R.drawable.background0256lucy, R.drawable.background0256lucy,
										R.drawable.background0256lucy, R.drawable.background0256lucy});
					} else if (meoprefPerformance == 64) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0512lucy, R.drawable.background0512lucy,
										R.drawable.background0512lucy, R.drawable.background0512lucy,
										R.drawable.background0512lucy, R.drawable.background0512lucy});
					} else if (meoprefPerformance == 128) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background1024lucy, R.drawable.background1024lucy,
										R.drawable.background1024lucy, R.drawable.background1024lucy,
										R.drawable.background1024lucy, R.drawable.background1024lucy});
					}
					break;

				case 1:
					backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
							new int[] {R.drawable.background0256black, R.drawable.background0256black,
									R.drawable.background0256black, R.drawable.background0256black,
									R.drawable.background0256black, R.drawable.background0256black});
					break;

				case 2:
					if (meoprefPerformance == 32) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0256clouds, R.drawable.background0256clouds,
										R.drawable.background0256clouds, R.drawable.background0256clouds,
										R.drawable.background0256clouds, R.drawable.background0256clouds});
					} else if (meoprefPerformance == 64) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0512clouds, R.drawable.background0512clouds,
										R.drawable.background0512clouds, R.drawable.background0512clouds,
										R.drawable.background0512clouds, R.drawable.background0512clouds});
					} else if (meoprefPerformance == 128) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background1024clouds, R.drawable.background1024clouds,
										R.drawable.background1024clouds, R.drawable.background1024clouds,
										R.drawable.background1024clouds, R.drawable.background1024clouds});
					}
					break;

				case 3:
					if (meoprefPerformance == 32) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0256santa, R.drawable.background0256santa,
										R.drawable.background0256santa, R.drawable.background0256santa,
										R.drawable.background0256santa, R.drawable.background0256santa});
					} else if (meoprefPerformance == 64) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background0512santa, R.drawable.background0512santa,
										R.drawable.background0512santa, R.drawable.background0512santa,
										R.drawable.background0512santa, R.drawable.background0512santa});
					} else if (meoprefPerformance == 128) {
						backgroundTexture = TextureHelper.loadBackgroundCubeMapTextures(context,
								new int[] {R.drawable.background1024santa, R.drawable.background1024santa,
										R.drawable.background1024santa, R.drawable.background1024santa,
										R.drawable.background1024santa, R.drawable.background1024santa});
					}
					break;
			}
			if (backgroundTexture != oldBackgroundTexture) GLES20.glDeleteTextures(1, new int[] {oldBackgroundTexture}, 0);
		}

		try {
			meoprefRotationZ = Integer.parseInt(meoprefs.getString("meoprefRotationZ", res.getString(R.string.scrolltext_rotatespeed_z)));
			// The saved angles are reset on every successful read; layout 5 takes the fixed branch
			// of doAxisRotation, which does not add them in.
			prevRotationZ[0] = 0f;
			prevRotationZ[1] = 0f;
		} catch (RuntimeException e) {
			meoprefRotationZ = Integer.parseInt(res.getString(R.string.scrolltext_rotatespeed_z));
		}

		try {
			meoprefRotationY = Integer.parseInt(meoprefs.getString("meoprefRotationY", res.getString(R.string.scrolltext_rotatespeed_y)));
			prevRotationY[0] = 0f;
			prevRotationY[1] = 0f;
		} catch (RuntimeException e) {
			meoprefRotationY = Integer.parseInt(res.getString(R.string.scrolltext_rotatespeed_y));
		}

		try {
			meoprefRotationX = Integer.parseInt(meoprefs.getString("meoprefRotationX", res.getString(R.string.scrolltext_rotatespeed_x)));
			prevRotationX[0] = 0f;
			prevRotationX[1] = 0f;
		} catch (RuntimeException e) {
			meoprefRotationX = Integer.parseInt(res.getString(R.string.scrolltext_rotatespeed_x));
		}

		//Force pattern to be Text Message
		patternNo[0] = 23;
		// Pattern 23 is the scroll text and layout 5 the grid, going by the name tables;
		// runSelectedPattern and runSelectedLayout also branch on mode 3 directly.
		patternNo[1] = 23;

		layoutNo[0] = 5;
		layoutNo[1] = 5;
	}


	//Load the preference settings
	private void GetInitialPreferenceSettings() {
		// Fills every preference field from resource defaults before the first stored read, so the
		// lists are never null and the change checks have old values to compare with.
		Resources res = this.context.getResources();

		// Initialise the lists
		meoprefCrossfadesList = new HashSet<>();
		Collections.addAll(meoprefCrossfadesList, res.getStringArray(R.array.crossfade_default));

		meoprefLayoutsList = new HashSet<>();
		Collections.addAll(meoprefLayoutsList, res.getStringArray(R.array.layouts_default));

		meoprefPatternsList = new HashSet<>();
		Collections.addAll(meoprefPatternsList, res.getStringArray(R.array.pattern_default));

		meoprefLightTexture = Integer.parseInt(res.getString(R.string.default_starburst));
		meoprefFadeTime = Integer.parseInt(res.getString(R.string.default_fadetime));
		meoprefLayoutDisplayTime = Integer.parseInt(res.getString(R.string.default_layouttime));
		meoprefLayoutTransitionTime = Integer.parseInt(res.getString(R.string.default_layoutspeed));
		meoprefPatternDisplayTime = Integer.parseInt(res.getString(R.string.default_displaytime));

		meoprefRotationZ = Integer.parseInt(res.getString(R.string.default_rotatespeed_z));
		prevRotationZ[0]= 0f;
		prevRotationZ[1]= 0f;

		meoprefRotationY = Integer.parseInt(res.getString(R.string.default_rotatespeed_y));
		prevRotationY[0]= 0f;
		prevRotationY[1]= 0f;

		meoprefRotationX = Integer.parseInt(res.getString(R.string.default_rotatespeed_x));
		prevRotationX[0]= 0f;
		prevRotationX[1]= 0f;

		meoprefSize = Integer.parseInt(res.getString(R.string.default_bulbsize));
		meoprefNumLights = Integer.parseInt(res.getString(R.string.default_bulbcount));

		// Sets the bauble sizes for the default light count.
		getNumLightsForBaubleParts();

		//Square root of the number of lights
		sqrtNumPixels = (int)Math.sqrt(meoprefNumLights);

		meoprefCoreSize = 3;
		meoprefResize = 1;

		// -1 matches no camera, so the first stored read marks the camera as changed.
		meoprefCamera = -1;
		meoprefXmasMessage = res.getString(R.string.default_xmasmessage);
		meoprefBackground = Integer.parseInt(res.getString(R.string.default_background));
		meoprefMode = Integer.parseInt(res.getString(R.string.default_mode));
		meoprefExpPattern = Integer.parseInt(res.getString(R.string.default_exp_pattern));
		meoprefExpLayout = Integer.parseInt(res.getString(R.string.default_exp_layout));
		meoprefPerformance = Integer.parseInt(res.getString(R.string.default_performance));

		// Firework values are fixed here and replaced by the stored ones on the first read.
		meoprefFireworkSize = 3;
		meoprefFireworkColour = 2;
		meoprefFireworkStyle = false;
	}

	/**
	 * Posts the toast to the main looper, because the button and name handlers run on the GL
	 * render thread and Toast needs a thread with a Looper.
	 */
	private void SafeShortToast(final String text) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}

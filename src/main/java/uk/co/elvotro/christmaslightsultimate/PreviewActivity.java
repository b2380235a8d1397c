/*
 * Shows a full-screen OpenGL preview of the lights with a set of overlay buttons in three rows.
 * Each control click resets buttonStartTime and reposts timerRunnable, which fades every button
 * from opaque to clear over Constants.BUTTON_FADE_TIME and then marks them unclickable. Label
 * buttons cycle a row's mode (actionTop, actionMiddle, actionBottom) and change its label text.
 * Plus and minus buttons set the one static needToHandle flag on MainRenderer that matches the
 * row's current mode. Pause and resume go to the surface view and to MainRenderer's static flags.
 * After the live-wallpaper picker returns, the activity stores "W" under meoprefPreview and
 * finishes.
 */
package uk.co.elvotro.christmaslightsultimate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import uk.co.elvotro.christmaslightsultimate.helpers.Constants;

public class PreviewActivity extends Activity {
    private GLSurfaceView glSurfaceView;
    /**
     * Becomes true only once the renderer is attached to glSurfaceView. Until then onPause and
     * onResume leave the view alone, so on a device that fails the ES 2.0 check the view is never
     * paused or resumed.
     */
    private boolean rendererSet = false;
    /**
     * Written only by timerRunnable: true while a fade is running and false once it ends. The
     * label, plus and minus handlers act only while it is true. Each click posts the runnable and
     * checks the flag at once, before the runnable has run, so the first tap on fully faded
     * buttons only makes them visible again. The mode, settings and set-wallpaper buttons ignore
     * it.
     */
    private boolean buttonsClickable = false;
    /**
     * Top row mode, as the plus and minus handlers read it: 0 quality, 1 pattern, 2 light shape, 3
     * my colours.
     */
    private int actionTop = 1;
    /**
     * Middle row mode: 0 rotation, 1 layout, 2 camera, 3 background.
     */
    private int actionMiddle = 1;
    /**
     * Bottom row mode: 0 core size, 1 light count, 2 light size.
     */
    private int actionBottom = 1;
    private boolean showMessage = false;
    /**
     * Start of the current fade, in milliseconds from System.currentTimeMillis. Every click resets
     * it, which restarts the fade from full opacity.
     */
    long buttonStartTime = 0;
    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * activity, the main thread. That is why the runnable can change views directly.
     */
    Handler timerHandler = new Handler();
    // Fades the on-screen buttons out; they only react to clicks while visible.
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long buttonTimeDiff = System.currentTimeMillis() - buttonStartTime;
            if (buttonTimeDiff > Constants.BUTTON_FADE_TIME) {
                // Each click posts another copy of the runnable while earlier copies keep
                // rescheduling themselves, so several chains can be queued at once. Removing the
                // callbacks here ends all of them together.
                timerHandler.removeCallbacks(timerRunnable);
                buttonsClickable = false;
                return;
            }
            // Fraction of the fade that has passed. For example, with a fade time of 4000 ms and
            // 1000 ms elapsed, v is 0.25 and every button gets alpha 0.75. The float cast keeps
            // the division from truncating to 0 before the fade ends.
            float v = ((float) buttonTimeDiff) / Constants.BUTTON_FADE_TIME;
            // The views are looked up again on every tick rather than held in fields.
            Button btnMode = findViewById(R.id.btnMode);
            Button btnTopLable = findViewById(R.id.btnTopLable);
            Button btnTopPlus = findViewById(R.id.btnTopPlus);
            Button btnTopMinus = findViewById(R.id.btnTopMinus);
            Button btnMiddleLable = findViewById(R.id.btnMiddleLable);
            Button btnMiddlePlus = findViewById(R.id.btnMiddlePlus);
            Button btnMiddleMinus = findViewById(R.id.btnMiddleMinus);
            Button btnBottomLable = findViewById(R.id.btnBottomLable);
            Button btnBottomPlus = findViewById(R.id.btnBottomPlus);
            Button btnBottomMinus = findViewById(R.id.btnBottomMinus);
            Button btnSetWallpaper = findViewById(R.id.btnSetWallpaper);
            Button btnSettings = findViewById(R.id.btnSettings);
            float opacity = 1.0f - v;
            btnMode.setAlpha(opacity);
            btnTopLable.setAlpha(opacity);
            btnTopPlus.setAlpha(opacity);
            btnTopMinus.setAlpha(opacity);
            btnMiddleLable.setAlpha(opacity);
            btnMiddlePlus.setAlpha(opacity);
            btnMiddleMinus.setAlpha(opacity);
            btnBottomLable.setAlpha(opacity);
            btnBottomPlus.setAlpha(opacity);
            btnBottomMinus.setAlpha(opacity);
            btnSetWallpaper.setAlpha(opacity);
            btnSettings.setAlpha(opacity);
            // Runs again about every 10 ms, roughly 100 alpha updates a second, until the
            // elapsed-time check above stops it.
            timerHandler.postDelayed(this, 10);
            // Set on every tick, so the buttons stay clickable for the whole fade.
            buttonsClickable = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The posted run with no delay still waits until onCreate returns, so the findViewById
        // calls in timerRunnable see the layout set below. The buttons start visible and fade out
        // at launch.
        buttonStartTime = System.currentTimeMillis();
        timerHandler.postDelayed(timerRunnable, 0);
        // Created before the layout; it is attached to the view only if the ES 2.0 check below
        // passes.
        MainRenderer renderer = new MainRenderer(this);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.preview_activity);
        glSurfaceView = findViewById(R.id.glSurfaceView);
        findViewById(R.id.btnMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                // Not gated by buttonsClickable, so this acts even while the buttons are
                // invisible.
                MainRenderer.needToHandleBtnHandleMode = true;
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                // Settings is opened with startActivity, not for a result, so returning from it
                // does not reach onActivityResult.
                Intent intent = new Intent(PreviewActivity.this, SettingsPreferenceActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                Intent intent = new Intent();
                // Opens the system live-wallpaper picker with GLWallpaperService preselected. The
                // component is built from that class's package name and canonical class name.
                // Starting it for a result, with request code 0, is what makes onActivityResult
                // run when the picker closes.
                intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(GLWallpaperService.class.getPackage().getName(), GLWallpaperService.class.getCanonicalName()));
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.btnTopLable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                if (buttonsClickable) {
                    Button btnTopLable = findViewById(R.id.btnTopLable);
                    Button btnTopPlus = findViewById(R.id.btnTopPlus);
                    Button btnTopMinus = findViewById(R.id.btnTopMinus);
                    // Each tap moves to the next mode, 0 to 1 to 2 to 3 and back to 0, and shows
                    // that mode's label. For example, from 1 (pattern) a tap sets 2 and shows the
                    // shape label. The plus and minus text and size are reset at every step: my
                    // colours uses On/Off text at 20, quality keeps +/- at 20, and pattern and
                    // shape use +/- at 60.
                    switch (actionTop) {
                        case 0:
                            actionTop = 1;
                            btnTopLable.setText(R.string.MenuUIPattern);
                            btnTopPlus.setText(R.string.button_text_plus);
                            btnTopPlus.setTextSize(60.0f);
                            btnTopMinus.setText(R.string.button_text_minus);
                            btnTopMinus.setTextSize(60.0f);
                            return;
                        case 1:
                            actionTop = 2;
                            btnTopLable.setText(R.string.MenuUIShape);
                            btnTopPlus.setText(R.string.button_text_plus);
                            btnTopPlus.setTextSize(60.0f);
                            btnTopMinus.setText(R.string.button_text_minus);
                            btnTopMinus.setTextSize(60.0f);
                            return;
                        case 2:
                            actionTop = 3;
                            btnTopLable.setText(R.string.MenuUIMyColours);
                            btnTopPlus.setText(R.string.MenuUIOn);
                            btnTopPlus.setTextSize(20.0f);
                            btnTopMinus.setText(R.string.MenuUIOff);
                            btnTopMinus.setTextSize(20.0f);
                            return;
                        case 3:
                            actionTop = 0;
                            btnTopLable.setText(R.string.MenuUIQuality);
                            btnTopPlus.setText(R.string.button_text_plus);
                            btnTopPlus.setTextSize(20.0f);
                            btnTopMinus.setText(R.string.button_text_minus);
                            btnTopMinus.setTextSize(20.0f);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        findViewById(R.id.btnTopPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                if (buttonsClickable) {
                    // Sets only the Up flag (or MyColoursOn) that matches the current top mode.
                    // The minus handler below mirrors this with the Down and Off flags. These
                    // handlers only ever set flags to true.
                    switch (actionTop) {
                        case 0:
                            MainRenderer.needToHandleBtnHandleQualityUp = true;
                            return;
                        case 1:
                            MainRenderer.needToHandleBtnHandlePatternUp = true;
                            return;
                        case 2:
                            MainRenderer.needToHandleBtnHandleLightShapeUp = true;
                            return;
                        case 3:
                            MainRenderer.needToHandleBtnHandleMyColoursOn = true;
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        findViewById(R.id.btnTopMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                if (buttonsClickable) {
                    switch (actionTop) {
                        case 0:
                            MainRenderer.needToHandleBtnHandleQualityDown = true;
                            return;
                        case 1:
                            MainRenderer.needToHandleBtnHandlePatternDown = true;
                            return;
                        case 2:
                            MainRenderer.needToHandleBtnHandleLightShapeDown = true;
                            return;
                        case 3:
                            MainRenderer.needToHandleBtnHandleMyColoursOff = true;
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        findViewById(R.id.btnMiddleLable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                // Unlike the top row, the views are looked up before the clickable check, so the
                // lookup happens even when the tap only restores visibility.
                Button btnMiddleLable = findViewById(R.id.btnMiddleLable);
                Button btnMiddlePlus = findViewById(R.id.btnMiddlePlus);
                Button btnMiddleMinus = findViewById(R.id.btnMiddleMinus);
                if (buttonsClickable) {
                    // Cycles 0 rotation, 1 layout, 2 camera, 3 background and back to 0, and shows
                    // the label of the mode it moves to. The plus and minus text is reset to +/-
                    // each time, with no size change.
                    switch (actionMiddle) {
                        case 0:
                            actionMiddle = 1;
                            btnMiddleLable.setText(R.string.MenuUILayout);
                            btnMiddlePlus.setText(R.string.button_text_plus);
                            btnMiddleMinus.setText(R.string.button_text_minus);
                            return;
                        case 1:
                            actionMiddle = 2;
                            btnMiddleLable.setText(R.string.MenuUICamera);
                            btnMiddlePlus.setText(R.string.button_text_plus);
                            btnMiddleMinus.setText(R.string.button_text_minus);
                            return;
                        case 2:
                            actionMiddle = 3;
                            btnMiddleLable.setText(R.string.MenuUIBackground);
                            btnMiddlePlus.setText(R.string.button_text_plus);
                            btnMiddleMinus.setText(R.string.button_text_minus);
                            return;
                        case 3:
                            actionMiddle = 0;
                            btnMiddleLable.setText(R.string.MenuUIRotation);
                            btnMiddlePlus.setText(R.string.button_text_plus);
                            btnMiddleMinus.setText(R.string.button_text_minus);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        findViewById(R.id.btnMiddlePlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                if (buttonsClickable) {
                    // Maps the middle mode to its Up flag; the minus handler below uses the same
                    // mapping with the Down flags.
                    switch (actionMiddle) {
                        case 0:
                            MainRenderer.needToHandleBtnHandleRotationUp = true;
                            return;
                        case 1:
                            MainRenderer.needToHandleBtnHandleLayoutUp = true;
                            return;
                        case 2:
                            MainRenderer.needToHandleBtnHandleCameraUp = true;
                            return;
                        case 3:
                            MainRenderer.needToHandleBtnHandleBackgroundUp = true;
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        findViewById(R.id.btnMiddleMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                if (buttonsClickable) {
                    switch (actionMiddle) {
                        case 0:
                            MainRenderer.needToHandleBtnHandleRotationDown = true;
                            return;
                        case 1:
                            MainRenderer.needToHandleBtnHandleLayoutDown = true;
                            return;
                        case 2:
                            MainRenderer.needToHandleBtnHandleCameraDown = true;
                            return;
                        case 3:
                            MainRenderer.needToHandleBtnHandleBackgroundDown = true;
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        findViewById(R.id.btnBottomLable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                if (buttonsClickable) {
                    Button btnBottomLable = findViewById(R.id.btnBottomLable);
                    // The bottom row has three settings only. It cycles 1 light count, then 2
                    // light size, then 0 core size, then back to 1. Only the label text changes.
                    switch (actionBottom) {
                        case 0:
                            actionBottom = 1;
                            btnBottomLable.setText(R.string.MenuUILightCount);
                            return;
                        case 1:
                            actionBottom = 2;
                            btnBottomLable.setText(R.string.MenuUILightSize);
                            return;
                        case 2:
                            actionBottom = 0;
                            btnBottomLable.setText(R.string.MenuUICoreSize);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        findViewById(R.id.btnBottomPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                if (buttonsClickable) {
                    // Only 0, 1 and 2 reach a flag. The default case does nothing, which matches
                    // the three-step cycle of the bottom label.
                    switch (actionBottom) {
                        case 0:
                            MainRenderer.needToHandleBtnHandleCoreSizeUp = true;
                            return;
                        case 1:
                            MainRenderer.needToHandleBtnHandleLightCountUp = true;
                            return;
                        case 2:
                            MainRenderer.needToHandleBtnHandleLightSizeUp = true;
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        findViewById(R.id.btnBottomMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStartTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                if (buttonsClickable) {
                    switch (actionBottom) {
                        case 0:
                            MainRenderer.needToHandleBtnHandleCoreSizeDown = true;
                            return;
                        case 1:
                            MainRenderer.needToHandleBtnHandleLightCountDown = true;
                            return;
                        case 2:
                            MainRenderer.needToHandleBtnHandleLightSizeDown = true;
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0; emulators are accepted regardless
        boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86");
        // If the check fails, no renderer is attached, rendererSet stays false and only the long
        // toast is shown.
        if (supportsEs2) {
            // The client version has to be set before setRenderer, which also starts the GL
            // thread.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(renderer);
            rendererSet = true;
            if (showMessage) {
                showMessage = false;
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        // The static flag is raised before the superclass and the GL view are paused.
        MainRenderer.previewPaused = true;
        super.onPause();
        if (rendererSet) {
            glSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        // Both static flags are set on every resume, including the first one after onCreate.
        MainRenderer.previewPaused = false;
        MainRenderer.mainRendererResumed = true;
        super.onResume();
        // Forwarded only when a renderer was attached; GLSurfaceView pauses and resumes its GL
        // thread through these calls.
        if (rendererSet) {
            glSurfaceView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, so cancelling the wallpaper picker also saves the
        // mode and closes the preview.
        super.onActivityResult(requestCode, resultCode, data);
        saveModeInSettings();
        finish();
    }

    protected void saveModeInSettings() {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        // Written to the default shared preferences, the same store BillingActivity writes its
        // unlock flag to. apply saves in the background, so finish() right after does not wait for
        // the write.
        sp.putString("meoprefPreview", "W");
        sp.apply();
    }
}

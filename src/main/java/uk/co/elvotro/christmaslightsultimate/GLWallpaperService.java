/*
 * Runs the wallpaper's OpenGL ES 2.0 drawing inside each wallpaper engine. Each GLEngine builds a
 * MainRenderer and a GLSurfaceView subclass whose getHolder returns the engine's surface, so GL
 * draws onto the wallpaper. Visibility changes set static flags on MainRenderer and pause or
 * resume the view. Home-screen scrolling is passed to the renderer, and onDestroy stops the view.
 */
package uk.co.elvotro.christmaslightsultimate;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper. Each engine runs a MainRenderer on a GLSurfaceView that draws into the
 * engine's own surface, as the preview does on its screen.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    public class GLEngine extends Engine {
        private WallpaperGLSurfaceView glSurfaceView;
        private MainRenderer renderer;

        /**
         * A GLSurfaceView whose holder is the wallpaper engine's surface.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView() {
                super(GLWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                // Returning the engine's holder instead of the view's own makes GLSurfaceView draw
                // onto the wallpaper surface.
                return getSurfaceHolder();
            }

            void onDestroy() {
                // Calling this directly ends GLSurfaceView's render thread.
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            renderer = new MainRenderer(GLWallpaperService.this);
            glSurfaceView = new WallpaperGLSurfaceView();
            // Must come before setRenderer, because GLSurfaceView rejects a version change once
            // the render thread has started.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(renderer);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            MainRenderer.gLWallpaperPaused = !visible;
            if (visible) {
                MainRenderer.mainRendererResumed = true;
                glSurfaceView.onResume();
            } else {
                glSurfaceView.onPause();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Only the horizontal offset is used, a fraction from 0 to 1 across the home screens.
            renderer.handleOffsetsChangedForBackground(xOffset);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            glSurfaceView.onDestroy();
        }
    }
}

package uk.co.elvotro.christmaslightsultimate;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the app on Robolectric, as a phone and its GL thread would: reports
 * OpenGL ES 2.0, registers the billing service, hands the renderer its surface and frames, and
 * reads back what the renderer holds.
 */
final class Host {
    static final int WIDTH = 320;
    static final int HEIGHT = 470;
    /** Floats per light in LightSystem and HalloweenSystem: xyz, rgb, two core values, size. */
    static final int LIGHT_FLOATS = 9;

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Reports OpenGL ES 2.0, as a real device does. */
    static void reportGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf(app().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(info);
    }

    /** Registers binder as Google Play's in-app billing service, bound through its intent. */
    static void registerBilling(IBinder binder) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingStandIn");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
    }

    /** Puts the static request and pause flags back as a fresh process has them. */
    static void resetRendererStatics() throws Exception {
        for (Field f : MainRenderer.class.getFields()) {
            if (f.getType() == boolean.class) f.setBoolean(null, false);
        }
        MainRenderer.meoprefMode = 0;
    }

    /** The renderer that an activity handed to its GLSurfaceView. */
    static MainRenderer rendererOf(GLSurfaceView view) {
        return (MainRenderer) get(view, GLSurfaceView.class, "mRenderer");
    }

    /** The GL thread's start: surface created, then sized as the host's screen. */
    static void surface(MainRenderer renderer) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    /** Draws n frames about 16 ms apart, letting the main thread run in between. */
    static void frames(MainRenderer renderer, int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The float array behind the renderer's light buffer ("lightSystem", "halloweenSystem"). */
    static float[] buffer(MainRenderer renderer, String system) {
        Object lights = field(renderer, system);
        return (float[]) field(lights, system.equals("particleSystem") ? "particles" : "lights");
    }

    static Object field(Object owner, String name) {
        return get(owner, owner.getClass(), name);
    }

    static int intField(Object owner, String name) {
        return (Integer) field(owner, name);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static Object get(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

package uk.co.elvotro.christmaslightsultimate;

import android.opengl.GLES20;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Host shadow for GLES20: Robolectric's own, which also notes the textures that are deleted. */
@Implements(GLES20.class)
public class HostGles20 extends ShadowGLES20 {
    static final Set<Integer> deletedTextures = new HashSet<>();

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) deletedTextures.add(textures[offset + i]);
    }
}

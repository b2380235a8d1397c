package uk.co.elvotro.christmaslightsultimate.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureHelper {

	/**
	 * Loads a drawable as a mipmapped 2D texture. Returns its GL id, or 0 when no id could be
	 * generated or the drawable could not be decoded.
	 */
	public static int loadLightTexture(Context context, int resourceId) {
		final int[] textureObjectIds = new int[1];
		GLES20.glGenTextures(1, textureObjectIds, 0);
		if (textureObjectIds[0] == 0) {
			return 0;
		}

		final Bitmap bitmap = decode(context, resourceId);
		if (bitmap == null) {
			GLES20.glDeleteTextures(1, textureObjectIds, 0);
			return 0;
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureObjectIds[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		bitmap.recycle();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		return textureObjectIds[0];
	}

	/**
	 * Loads six drawables, in the order +x, -x, +y, -y, +z, -z, as one cube map. Returns its GL
	 * id, or 0 as for loadLightTexture.
	 */
	public static int loadBackgroundCubeMapTextures(Context context, int[] cubeResources) {
		final int[] textureObjectIds = new int[1];
		GLES20.glGenTextures(1, textureObjectIds, 0);
		if (textureObjectIds[0] == 0) {
			return 0;
		}

		final Bitmap[] cubeBitmaps = new Bitmap[6];
		for (int i = 0; i < 6; i++) {
			cubeBitmaps[i] = decode(context, cubeResources[i]);
			if (cubeBitmaps[i] == null) {
				GLES20.glDeleteTextures(1, textureObjectIds, 0);
				return 0;
			}
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureObjectIds[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// The six face targets are consecutive constants in the order +x, -x, +y, -y, +z, -z.
		for (int i = 0; i < 6; i++) {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, cubeBitmaps[i], 0);
			cubeBitmaps[i].recycle();
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);

		return textureObjectIds[0];
	}

	/**
	 * Decodes at the image's own size, without density scaling. Null when decoding fails.
	 */
	private static Bitmap decode(Context context, int resourceId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
	}
}

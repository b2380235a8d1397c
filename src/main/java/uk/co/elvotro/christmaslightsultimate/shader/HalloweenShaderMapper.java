package uk.co.elvotro.christmaslightsultimate.shader;

import android.content.Context;

import uk.co.elvotro.christmaslightsultimate.R;

/**
 * Draws the Halloween sprites like LightShaderMapper draws lights, but keeps more of the
 * sprite's own picture and glows its core in the light's colour.
 */
public class HalloweenShaderMapper extends LightShaderMapper {

	public HalloweenShaderMapper(Context context) {
		super(context, R.raw.halloween_fragment_shader);
	}
}

package com.alvovan.lib.repository.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.alvovan.lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A page of a game: its image file beside the game file, the reference size its points are in,
 * and its action.
 */
public class Photo {

	protected String imagePath;
	protected int width;
	protected int height;
	protected Action action;

	public Photo(JSONObject o, File folder) throws JSONException {
		// The name is resolved against the game's folder. toJson writes back only the file name,
		// so images must stay in that folder.
		imagePath = new File(folder, o.getString("image")).getAbsolutePath();
		width = o.getInt("width");
		height = o.getInt("height");
		// With no action object, the page gets an empty action: no question, no shapes, flat
		// style.
		action = readAction(o.optJSONObject("action") != null ? o.getJSONObject("action")
				: new JSONObject(), folder);
	}

	/** The page's action; the creator's pages read theirs as MutableActivityType. */
	protected ActivityType readAction(JSONObject o, File folder) throws JSONException {
		// Called from the constructor; MutablePhoto overrides it.
		return new ActivityType(o, folder);
	}

	public String getImagePath() {
		return imagePath;
	}

	public Action getAction() {
		return action;
	}

	/**
	 * The page's bitmap, subsampled by powers of two while it stays at least width x height, paired
	 * with the reference size (x = width, y = height) that its points are in.
	 */
	public Pair<Bitmap, Point> getImage(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image's size, without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int sample = 1;
		// Example: a 2000x1500 image asked for at 480x360 stops at sample 4 (500x375). Sample 8
		// would give 250 wide, under 480.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// The Point holds the reference size from the game file, not the bitmap's size. Points are
		// scaled from this size.
		return new Pair<Bitmap, Point>(bitmap, new Point(-1, this.width, this.height));
	}

	/** The page's image scaled to 64 dp wide at the given density. */
	public Bitmap getThumbImage(int densityDpi) {
		// Null when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			return null;
		}
		// Example: at 320 dpi, 64 * 320 / 160 = 128 px. A 512-px-wide image is scaled by 0.25.
		return Utils.resizedBitmapToScale(bitmap, 64f * densityDpi / DisplayMetrics.DENSITY_DEFAULT / bitmap.getWidth());
	}

	/** The page as the game file holds it. */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("image", new File(imagePath).getName()).put("width", width)
				.put("height", height).put("action", action.toJson());
	}
}

/*
 * Renders the opening of the example game to an image file. It plays all four pages through Player
 * and waits for the question page and half a second more. It then measures, lays out and draws the
 * activity's decor view into an ARGB_8888 bitmap of the view's current size, and writes that
 * bitmap as PNG to target/screen.png.
 */
package com.alvovan.lib.newplayer;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;

import com.alvovan.lib.newdrawing.shapes.drawers.QuestionAnswerDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the launcher on the example game under Robolectric and saves the screen to
 * target/screen.png. Run it with: mvn -B -q test -Dtest=StartPlayer
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp")
public class StartPlayer {

	@Test
	public void start() throws Exception {
		Player player = new Player(0, 1, 2, 3);
		player.waitFor(() -> player.shown(QuestionAnswerDrawer.class) != null);
		player.run(500);
		View screen = player.activity.getWindow().getDecorView();
		// Measuring and laying out with EXACTLY at the view's current size keeps the capture at
		// the window's size before drawing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		// The path is relative, so the file goes into target under the test's working directory;
		// FileOutputStream throws if that directory does not exist.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotNull(bitmap);
	}
}

/*
 * Checks ImageManager under Robolectric with native graphics: two asynchronous loads that show and
 * then hide a progress bar, saving a profile image to a file and reading it back, and cutting a
 * bitmap to a circle. setUp builds a fresh activity before each test, holding an ImageView and a
 * hidden ProgressBar. The load tests start a load, check at once that the bar became visible, then
 * pump the main looper through waitFor until the bar is gone. Single-colour bitmaps from filled
 * give pixels with known values to compare against.
 */
package com.alvovan.lib.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest {

    private ImageView imageView;
    private ProgressBar progressBar;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout layout = new LinearLayout(activity);
        imageView = new ImageView(activity);
        progressBar = new ProgressBar(activity);
        // The bar starts hidden, so reading VISIBLE right after a load call shows that
        // ImageManager itself turned it on.
        progressBar.setVisibility(View.GONE);
        // The fixed 100 x 100 size gives the image view room to show the decoded bitmap.
        layout.addView(imageView, 100, 100);
        layout.addView(progressBar);
        activity.setContentView(layout);
    }

    /**
     * Every pixel of the 40 x 40 ARGB_8888 bitmap has the one colour, including the corner and
     * centre pixels the tests read.
     */
    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Polls up to 200 times, running queued main-looper tasks and sleeping 25 ms between checks,
     * so results from other threads can post back. After about 5 s it returns silently, and the
     * caller's own assert then fails.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void loadsAnImageWhileShowingTheProgressBar() throws Exception {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps every pixel exactly, so the pixel read back at (5, 5) must equal
            // Color.RED.
            filled(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageManager.getInstance().loadImageWithProgressbar("file://" + file.getPath(), imageView, progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        waitFor(() -> progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, progressBar.getVisibility());
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(5, 5));
    }

    @Test
    public void hidesTheProgressBarWhenLoadingFails() throws Exception {
        // No file exists at this path, so the load fails, and the bar must still end up hidden.
        ImageManager.getInstance().loadImageWithMemoryCacheAndProgressbar("file:///no/such/image.png", imageView, progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        waitFor(() -> progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void savesTheProfileImageAndReadsItBack() {
        File file = ImageManager.saveBitmapToFile(filled(Color.BLUE), ImageManager.ImageType.PROFILE_IMAGE);
        assertNotNull(file);
        assertEquals("profileImage.jpg", file.getName());
        assertEquals("AlvoVan", file.getParentFile().getName());

        Bitmap read = ImageManager.getInstance().getBitmapFromAlvoVanLibrary(ImageManager.ImageType.PROFILE_IMAGE);
        assertEquals(40, read.getWidth());
        int pixel = read.getPixel(20, 20);
        // The colour read back from the .jpg file is checked within a range rather than against
        // Color.BLUE exactly.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void circleBitmapClearsTheCorners() {
        Bitmap circle = ImageManager.getInstance().getCircleBitmap(filled(Color.GREEN));
        // The corner pixel (0, 0) must come out fully transparent, while the centre (20, 20) keeps
        // the original green exactly.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.GREEN, circle.getPixel(20, 20));
    }
}

package com.alvovan.lib.activities;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.repository.model.mutable.MutableGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The creator's start: runs ArtistActivity on the example game under Robolectric, traces a shape on
 * its soundboard page and adds it, which opens the shape popover, and saves the screen to
 * target/creator.png. Run it with: mvn -B -q test -Dtest=StartCreator
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp")
public class StartCreator {

    @Test
    public void start() throws Exception {
        Creator creator = new Creator();
        creator.openPage(2);
        // Reads the private field by name, as ArtistActivityTest does.
        MutableGame game = ReflectionHelpers.getField(creator.activity, "mGame");
        creator.addRect(60, 220, 340, 290, ((MutablePhoto) game.getPhotos().get(2)).getAction().getShapes());
        assertNotNull(creator.popover());
        View screen = creator.activity.getWindow().getDecorView();
        // Sized from the decor view, which setup() has laid out; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode draws real pixels; without it the PNG would come out blank.
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist.
        try (OutputStream out = new FileOutputStream("target/creator.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

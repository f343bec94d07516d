/*
 * Reads the example game from the assets folder through Repository and checks the parsed model. It
 * then checks the geometry built from that model: the box and hit test of a puzzle piece before
 * and after it is moved, and the spot and piece bitmaps cut from a page along a triangle's
 * outline. Native graphics mode makes bitmaps really decode and draw, which the pixel checks
 * depend on.
 */
package com.alvovan.lib.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.ActivityType;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.graphics.GraphicsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameModelTest {

    /**
     * The path is absolute because readsTheExampleGame expects the game to report this same path
     * back.
     */
    private static final String EXAMPLE = new File("src/main/assets/example_game").getAbsolutePath();

    private Game example() {
        // Repository is created by the application's start.
        return Repository.getInstance().getItem(EXAMPLE);
    }

    @Test
    public void readsTheExampleGame() {
        Game game = example();
        assertEquals("Example game", game.getName());
        assertEquals(EXAMPLE, game.getPath());
        assertNull(game.metaInfo.storePk);
        assertEquals(4, game.getPhotos().size());

        Action question = game.getPhotos().get(0).getAction();
        assertEquals(5, question.getPoints().size());
        assertTrue(question.shouldCountScore());
        assertFalse(question.isPuzzleMode());

        ActivityType puzzle = (ActivityType) game.getPhotos().get(1).getAction();
        assertTrue(puzzle.isPuzzleMode());
        assertEquals(ActivityType.PuzzleStyle.STYLE_3D, puzzle.getPuzzleStyle());
        Shape piece = puzzle.getReadyShapes().get(0);
        assertTrue(new File(piece.getFilePathFirstRecording()).isFile());
        // The translate is an (x, y) pair. Its y of 100 is the starting offset that
        // shapeBoxHitTestAndTransform relies on.
        assertEquals(100f, piece.getTranslate().second, 0);

        Shape linked = game.getPhotos().get(2).getAction().getReadyShapes().get(1);
        assertEquals(3, linked.getLinkedPhoto());
        assertEquals("Square", linked.getTooltipText());
        Action tap = game.getPhotos().get(3).getAction();
        assertTrue(tap.getPoints().isEmpty() && tap.getReadyShapes().isEmpty());

        // Asked for 200 by 150, the bitmap comes back 200 wide, while the returned point holds 400
        // and 300 rather than the requested size.
        Pair<Bitmap, Point> image = game.getPhotos().get(0).getImage(200, 150);
        assertEquals(200, image.first.getWidth());
        assertEquals(400, image.second.getIntX());
        assertEquals(300, image.second.getIntY());

        // A path that holds no game, here the app's files folder, is expected to give null rather
        // than a Game.
        assertNull(Repository.getInstance().getItem(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
    }

    @Test
    public void shapeBoxHitTestAndTransform() {
        ActivityType puzzle = (ActivityType) example().getPhotos().get(1).getAction();
        ShapeState square = new ShapeState(puzzle.getReadyShapes().get(0));
        square.setPolygon(GraphicsHelper.createPolygonFrom(square.getPoints(), square.getTopLeftPoint(),
                square.getBottomRightPoint(), 2));
        // The box is in scaled pixels: at scale 2 it runs from (120, 160) to (320, 360), 200 by
        // 200.
        assertEquals(120, square.getTopLeftPoint().getIntX());
        assertEquals(160, square.getTopLeftPoint().getIntY());
        assertEquals(320, square.getBottomRightPoint().getIntX());
        assertEquals(360, square.getBottomRightPoint().getIntY());

        // Starts at the shape's original offset (0, 100), i.e. 200 px lower at scale 2.
        assertFalse(square.containsPoint(200, 260, 2));
        assertTrue(square.containsPoint(200, 460, 2));
        // setTransform replaces the starting offset of (0, 100) rather than adding to it, as the
        // translate of (-10, 0) checked next shows.
        square.setTransform(-10, 0);
        assertEquals(-10f, square.getTranslate()[0], 0);
        assertEquals(0f, square.getTranslate()[1], 0);
        // A translate of (-10, 0) at scale 2 moves the box 20 px left, to x 100..300, and back to
        // y 160..360. So 110 is now inside and 310, inside before, is now outside.
        assertTrue(square.containsPoint(110, 260, 2));
        assertFalse(square.containsPoint(310, 260, 2));

        ShapeState triangle = new ShapeState(puzzle.getReadyShapes().get(1));
        triangle.setPolygon(GraphicsHelper.createPolygonFrom(triangle.getPoints(), triangle.getTopLeftPoint(),
                triangle.getBottomRightPoint(), 1));
        triangle.setTransform(0, 0);
        // At scale 1 with no offset, the hit test follows the triangle's outline, so (250, 110) is
        // expected outside while (290, 180) is inside.
        assertTrue(triangle.containsPoint(290, 180, 1));
        assertFalse(triangle.containsPoint(250, 110, 1));
    }

    @Test
    public void puzzleSpotAndPieceAreCutAlongTheOutline() {
        Photo page = example().getPhotos().get(1);
        Bitmap original = page.getImage(400, 300).first;
        Shape triangle = page.getAction().getReadyShapes().get(1);
        Point topLeft = new Point(), bottomRight = new Point();
        // This call is made only for the corners it writes into topLeft and bottomRight; the
        // polygon it returns is dropped.
        GraphicsHelper.createPolygonFrom(triangle.getPoints(), topLeft, bottomRight, 0.5f);
        Pair<Bitmap, Bitmap> images = GraphicsHelper.puzzleImagesFrom(original, triangle.getPoints(), topLeft,
                bottomRight, 0.5f, 0.5f);
        Bitmap spot = images.first, piece = images.second;
        // The pair comes back as (spot, piece), and at scale 0.5 both images are expected to be 50
        // px across.
        assertEquals(50, piece.getWidth());
        assertEquals(50, spot.getHeight());
        // Inside the outline the piece keeps the page's own pixel, while the spot at the same
        // place is visible but low in blue, so it differs from the page. Outside the outline, at
        // the corner, both are fully transparent.
        assertEquals(0xFF2040D0, piece.getPixel(25, 40));
        assertEquals(0, Color.alpha(piece.getPixel(3, 3)));
        assertTrue(Color.alpha(spot.getPixel(25, 40)) > 0 && Color.blue(spot.getPixel(25, 40)) < 0x80);
        assertEquals(0, Color.alpha(spot.getPixel(3, 3)));

        // With an empty point list there is no outline, and null is expected instead of an image.
        assertNull(GraphicsHelper.createAnswerImageFrom(RuntimeEnvironment.getApplication(), original,
                new ArrayList<Point>(), 1, topLeft, bottomRight));
    }
}

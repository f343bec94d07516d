package com.alvovan.lib.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.gamecreator.GoogleSignInSupportFragmentActivity;
import com.alvovan.lib.artist.StickerGridFragment;
import com.alvovan.lib.artist.StickerListFragment;
import com.alvovan.lib.dialogs.SaveGameDialog;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.newdrawing.creator.TraceView;
import com.alvovan.lib.newplayer.PlayerPageFragment;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.repository.model.mutable.MutableShape;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;
import com.alvovan.lib.views.popovers.EditShapePopover;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The game creator, started by deep links with the extras "newGame" and "deeplink", or on an
 * installed game with PlayerPageFragment.GAME_PATH: the sticker packs (a picked sticker becomes a
 * new page), the game's pages, and the open page in the TraceView, where shapes are traced and
 * edited. The save button writes the game file and opens the publish dialog.
 */
public class ArtistActivity extends GoogleSignInSupportFragmentActivity
        implements TraceView.TraceViewListener, EditShapePopover.EditShapeListener {

    private static final String LOG_TAG = "ArtistActivity";

    private MutableGame mGame;
    private MutableActivityType mAction;
    private int mPage;
    private int mShapeCount;
    private TraceView mTraceView;
    private ViewGroup mPages;
    private EditShapePopover mPopover;
    private MediaRecorder mRecorder;
    private File mRecording;
    private long mRecordingStart;
    private MediaPlayer mPlayer;

    /** Opens the game (a new "Game N" with "newGame") on its first page, beside the sticker pack list. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_creator_layout);
        if (savedInstanceState == null) {
            // Added only on a fresh start. After a recreation the fragment manager restores the
            // list itself, and adding it again would stack a second list.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_stickerList, new StickerListFragment()).commit();
        }
        // Asked for up front so that recording from a shape's popover can work. Before M the
        // permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 0);
        }
        mTraceView = (TraceView) findViewById(R.id.gameCreatorDrawingArea);
        mTraceView.setTraceViewListener(this);
        mPages = (ViewGroup) findViewById(R.id.menuRelativeLayout);
        try {
            if (getIntent().getBooleanExtra("newGame", false)) {
                // Takes the first free "Game N": with "Game 1" and "Game 2" present, the new
                // folder is "Game 3".
                int n = 1;
                while (new File(Repository.getInstance().getGamesDir(), "Game " + n).exists()) {
                    n++;
                }
                File folder = new File(Repository.getInstance().getGamesDir(), "Game " + n);
                folder.mkdirs();
                mGame = new MutableGame(folder, new JSONObject().put("name", folder.getName()).put("pages", new JSONArray()));
                mGame.save(this);
            } else {
                mGame = new MutableGame(new File(getIntent().getStringExtra(PlayerPageFragment.GAME_PATH)));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't open the game", e);
            // Without a game there is nothing to show. The return keeps the rest of onCreate from
            // using the null mGame.
            finish();
            return;
        }
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndPublish();
            }
        });
        // On a game without pages this only clears the page list, because openPage leaves the
        // trace view alone past the last page.
        openPage(0);
    }

    /**
     * Shows a pack's sticker grid in place of the sticker pack list, which is hidden with its view
     * kept; back returns to the list as it was.
     */
    public void showStickerGridFragment(StickerGridFragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentById(R.id.frame_stickerList))
                .add(R.id.frame_stickerList, fragment).addToBackStack(null).commit();
    }

    /**
     * Adds a page of the sticker (as the image loader keeps it), its image copied into the game's
     * folder, sized to fit the drawing area, and opens it.
     */
    public void stickerPicked(String url) {
        try {
            Bitmap sticker = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiscCache().get(url).getAbsolutePath());
            // The page count as a prefix keeps stickers with the same last path segment apart: a
            // third "star.png" becomes "2_star.png".
            File image = new File(mGame.getPath(), mGame.getPhotos().size() + "_" + Uri.parse(url).getLastPathSegment());
            OutputStream out = new FileOutputStream(image);
            try {
                sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // Fits inside the drawing area on both axes and keeps the aspect ratio. A 400x200
            // sticker in an 800x600 area gets min(2, 3) = 2, giving an 800x400 page.
            float scale = Math.min(mTraceView.getWidth() / (float) sticker.getWidth(), mTraceView.getHeight() / (float) sticker.getHeight());
            mGame.getPhotos().add(new MutablePhoto(new JSONObject().put("image", image.getName())
                    .put("width", (int) (sticker.getWidth() * scale)).put("height", (int) (sticker.getHeight() * scale)), new File(mGame.getPath())));
            modified();
            // The new page is always the last one.
            openPage(mGame.getPhotos().size() - 1);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't add the sticker " + url, e);
        }
    }

    /** Lists the pages, the open one framed, and shows the open page's image and shapes. */
    private void openPage(int page) {
        mPage = page;
        // The list is rebuilt each time so that the yellow frame moves to the opened page.
        mPages.removeAllViews();
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        for (int i = 0; i < mGame.getPhotos().size(); i++) {
            View item = getLayoutInflater().inflate(R.layout.game_creator_photo, mPages, false);
            ((ImageView) item.findViewById(R.id.photo_image_view)).setImageBitmap(mGame.getPhotos().get(i).getThumbImage(densityDpi));
            item.findViewById(R.id.frame_image_view).setBackgroundColor(i == page ? Color.YELLOW : Color.TRANSPARENT);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(index);
                }
            });
            mPages.addView(item);
        }
        // An index past the last page leaves the trace view showing what it showed before.
        if (page < mGame.getPhotos().size()) {
            MutablePhoto photo = (MutablePhoto) mGame.getPhotos().get(page);
            // No subsampling; the image is drawn at the page's reference size, the size its points are in.
            Pair<Bitmap, Point> image = photo.getImage(Integer.MAX_VALUE, Integer.MAX_VALUE);
            mTraceView.setBackgroundImage(Bitmap.createScaledBitmap(image.first, image.second.getIntX(), image.second.getIntY(), true));
            mAction = photo.getAction();
            // traceChanged compares against this count, so it must be reset whenever a page is
            // opened.
            mShapeCount = mAction.getShapes().size();
            mTraceView.processShapesFrom(mAction, false);
        }
    }

    private void modified() {
        mGame.getAlbum().setModifiedDate(new Date());
    }

    /** Writes the game file, then opens the publish dialog, or the login dialog when logged out. */
    private void saveAndPublish() {
        try {
            mGame.save(this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't save " + mGame.getPath(), e);
            return;
        }
        if (mGame.getSuperAlbum().getReadyPhotos().isEmpty()) {
            return; // saved; the publish dialog shows the first page's image, so it needs one
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().showLoginDialog(this);
        } else {
            SaveGameDialog.newInstance(mGame).show(getSupportFragmentManager(), SaveGameDialog.LOG_TAG);
        }
    }

    /** A shape added to the open page is a change. */
    @Override
    public void traceChanged() {
        // Only a change in the shape count marks the game modified. mAction stays null until a
        // page with an image is opened.
        if (mAction != null && mAction.getShapes().size() != mShapeCount) {
            mShapeCount = mAction.getShapes().size();
            modified();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void editShape(MutableShapeState shapeState) {
        // The shape's corners are in trace view coordinates. They are moved into parentView's
        // coordinates so the popover lands over the shape.
        Rect frame = new Rect(shapeState.getTopLeftPoint().getIntX(), shapeState.getTopLeftPoint().getIntY(),
                shapeState.getBottomRightPoint().getIntX(), shapeState.getBottomRightPoint().getIntY());
        parentView().offsetDescendantRectToMyCoords(mTraceView, frame);
        // The unchecked cast holds only while every page is a MutablePhoto, as openPage also
        // assumes.
        mPopover = EditShapePopover.showPopover(this, parentView(), frame, this, shapeState,
                mAction, (List<MutablePhoto>) (List<? extends Photo>) mGame.getPhotos());
    }

    @Override
    public boolean isPlaying() {
        // Non-null only between a start and stop(), which nulls it.
        return mPlayer != null;
    }

    @Override
    public boolean isRecording() {
        return mRecorder != null;
    }

    /** Records from the microphone into a new file in the game's folder, set on the shape when stopped. */
    @Override
    public void startRecording(MutableShapeState shapeState) {
        // Naming by the current time gives each recording its own file, so earlier recordings are
        // not overwritten.
        mRecording = new File(mGame.getPath(), "sound" + System.currentTimeMillis() + ".3gp");
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Setting the encoder before the format throws.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mRecording.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mPopover.recordingAnimationStarted();
            // Taken after start() so that the timer counts from the moment recording began.
            mRecordingStart = SystemClock.uptimeMillis();
            // Run once directly so the text shows 0:00 at once; the timer then reschedules itself.
            mRecordingTimer.run();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't record", e);
            // Nulled so that isRecording stays false and stop() does not call stop() on a recorder
            // that never started.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /** Shows the time recorded (m:ss) in the popover, again at each new second. */
    private final Runnable mRecordingTimer = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - mRecordingStart;
            // For example, 75,300 ms shows "1:15".
            mPopover.getRecordingTextView().setText(String.format(Locale.US, "%d:%02d", elapsed / 60000, elapsed / 1000 % 60));
            // Waits until the next whole second: at 75,300 ms it waits 700 ms. It keeps running
            // until stop() removes it.
            mTraceView.postDelayed(this, 1000 - elapsed % 1000);
        }
    };

    @Override
    public void startPlaying(final MutableShapeState shapeState) {
        // create() returns null when the file can't be played. In that case isPlaying stays false
        // and nothing starts.
        mPlayer = MediaPlayer.create(this, Uri.fromFile(new File(shapeState.getShape().getFilePathFirstRecording())));
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop(shapeState);
                }
            });
            mPlayer.start();
        }
    }

    /**
     * Stops the recording, which then becomes the shape's, or the playing. The popover calls it
     * also when it closes, as it takes the tooltip, so that counts as a change.
     */
    @Override
    public void stop(MutableShapeState shapeState) {
        modified();
        if (mRecorder != null) {
            try {
                // stop() throws when no data was recorded. The shape then keeps whatever recording
                // it had before.
                mRecorder.stop();
                ((MutableShape) shapeState.getShape()).setFilePathFirstRecording(mRecording.getAbsolutePath());
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Nothing recorded", e);
            }
            // Released whether or not stop() succeeded. The timer is removed so the popover text
            // stops updating.
            mRecorder.release();
            mRecorder = null;
            mTraceView.removeCallbacks(mRecordingTimer);
            mPopover.recordingAnimationStopped();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPopover.playStopped();
        }
    }

    @Override
    public void shapeDeleted() {
        modified();
        // Reopening redraws the page without the deleted shape and resets mShapeCount to the
        // smaller count.
        openPage(mPage);
    }

    @Override
    public void shapeLinked() {
        modified();
    }
}

/*
 * Wraps Universal Image Loader display calls with preset cache options, optionally driving a
 * progress bar through the load callbacks. It also saves a bitmap as a JPEG in a folder on
 * external storage, reads that file back by ImageType, decodes any path, and crops a bitmap into a
 * circle. The instance methods need init to have run, while saveBitmapToFile is static. The shared
 * ImageLoader must already be configured, as that library requires before displayImage.
 */
package com.alvovan.lib.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.alvovan.lib.common.Params;
import com.alvovan.lib.enums.ImageExtensionsEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageManager {

    public final static String LOG_TAG = ImageManager.class.getSimpleName();

    private static ImageManager msInstance;
    private Context mContext;

    /**
     * Each constant names a fixed file inside the app folder. saveBitmapToFile writes under that
     * name and getBitmapFromAlvoVanLibrary reads it back.
     */
    public static enum ImageType {
        PROFILE_IMAGE("profileImage", ImageExtensionsEnum.JPG);

        private String mImageName;
        private ImageExtensionsEnum mImageExtension;

        private ImageType(String name, ImageExtensionsEnum extension) {
            this.mImageName = name;
            this.mImageExtension = extension;
        }

        /**
         * Joins the base name and the extension value with a dot, for example "profileImage."
         * followed by JPG's value.
         */
        public String getImageFullName() {
            return mImageName + "." + mImageExtension.getValue();
        }
    }

    private ImageManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context.
     */
    public static ImageManager init(Context context) {
        if (msInstance == null) {
            msInstance = new ImageManager(context);
        }
        return msInstance;
    }

    public static ImageManager getInstance() {
        return msInstance;
    }


    public void loadImage(String imageURL, ImageView targetImageView, DisplayImageOptions imageOptions) {
        ImageLoader.getInstance().displayImage(imageURL, targetImageView, imageOptions);
    }

    /**
     * Disk cache only. Resetting the view before loading keeps a recycled ImageView from showing
     * its previous image while the new one loads.
     */
    public void loadImage(String imageURL, ImageView targetImageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoader.getInstance().displayImage(imageURL,
                targetImageView, options);
    }

    /**
     * Same as loadImage but also keeps the decoded image in the memory cache, for images shown
     * repeatedly.
     */
    public void loadImageWithMemoryCache(String imageURL, ImageView targetImageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoader.getInstance().displayImage(imageURL,
                targetImageView, options);
    }

    /**
     * The bar is shown when loading starts and hidden on failure, completion and cancel, so no
     * ending leaves it visible. The parameter is final so the anonymous listener can capture it.
     */
    public void loadImageWithProgressbar(String imageUrl, ImageView targetImageView, final ProgressBar progressBar) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoader.getInstance().displayImage(imageUrl, targetImageView, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Combines the memory-plus-disk options of loadImageWithMemoryCache with the same progress-bar
     * handling as loadImageWithProgressbar.
     */
    public void loadImageWithMemoryCacheAndProgressbar(String imageUrl, ImageView targetImageView, final ProgressBar progressBar) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoader.getInstance().displayImage(imageUrl, targetImageView, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Returns the written file, or null if any step throws, for example with no writable external
     * storage or a null bitmap. The output is always JPEG at quality 80, whatever the ImageType's
     * extension.
     */
    public static File saveBitmapToFile(Bitmap bitmapImage, ImageType imageType) {
        File file = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + Params.ALVOVAN_FOLDER_NAME);
            // The mkdirs result is not checked; an existing folder is fine, and a real failure
            // surfaces when the stream is opened.
            dir.mkdirs();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compresses fully into memory first, so the file is written in one call.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
            file = new File(dir.getPath() + File.separator + imageType.getImageFullName());
            // Returns false if the file already exists; the FileOutputStream below truncates it,
            // so an old image is overwritten.
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // Closed in finally so the file handle is released even when the write throws.
                fo.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while saving bitmap to file: " + e.toString());
            file = null;
        }
        return file;
    }

    /**
     * Builds the same path that saveBitmapToFile writes. decodeFile returns null if the file is
     * missing or cannot be decoded.
     */
    public Bitmap getBitmapFromAlvoVanLibrary(ImageType name) {
        String pathForLoad = Environment.getExternalStorageDirectory()
                + File.separator
                + Params.ALVOVAN_FOLDER_NAME
                + File.separator
                + name.getImageFullName();
        return BitmapFactory.decodeFile(pathForLoad);
    }

    public Bitmap getBitmapFromPath(String imagePath) {
        return BitmapFactory.decodeFile(imagePath);
    }

    /**
     * Draws an opaque circle, then paints the image with SRC_IN so only the pixels inside the
     * circle survive. The centre is at (width/2, height/2) and the radius is width/2, using
     * integer division. For a 100x80 image the circle has centre (50,40) and radius 50, so its top
     * and bottom are cut off by the bitmap edge; only square inputs give a full circle.
     */
    public Bitmap getCircleBitmap(Bitmap image) {
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
        paint.setAntiAlias(true);
        // Starts fully transparent, so everything outside the circle stays transparent in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this colour's alpha matters, because SRC_IN keeps the source pixels wherever the
        // destination is opaque.
        paint.setColor(color);
        canvas.drawCircle(image.getWidth() / 2, image.getHeight() / 2, image.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rectangle is used as source and destination, so the image is copied at its
        // original size with no scaling.
        canvas.drawBitmap(image, rect, rect, paint);
        return output;
    }
}

package com.norvenia.photwo.controls;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.StickerStore;
import com.norvenia.photwo.model.Size;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.viewer.ImageViewer;

import java.io.File;

/**
 * A control that displays Image Properties information
 * like width, height, size, etc.
 * <p/>
 * Usage: call loadDetails to load the information asynchronously.
 */
public class ImageInfoPanel extends FrameLayout {
    public static final String TAG = ImageInfoPanel.class.getName();

    public ImageInfoPanel(Context context) {
        super(context);
        inflateLayout();
    }

    public ImageInfoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public ImageInfoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }


    private void inflateLayout() {
        inflate(getContext(), R.layout.image_details, this);
    }

    /**
     * Binds the map button's click when the image has a location. Otherwise the button is hidden.
     */
    private void bindMapClick(final View btnViewMap, final TwoImage image) {
        // hide the View Map button if the image has no location

        if (ImageViewer.hasLocation(image)) {
            btnViewMap.setOnClickListener(new InfoClickListener(this, image, btnViewMap));
        } else {
            btnViewMap.setVisibility(View.GONE);
        }
    }

    /**
     * With one image, shows type, size, time, path and the map button. With several, shows only
     * the count. Both show the total byte size. Nulls or an empty array show nothing.
     */
    final void populateDetails(TwoImage[] images, long totalSizeB, boolean isSingle, Size size) {
        if (images == null || images.length == 0) return;

        if (images.length == 1) {
            TwoImage image = images[0];
            if (image == null) return;

            String type = isSingle
                    ? getResources().getString(R.string.details_single_image)
                    : getResources().getString(R.string.details_collage);

            // Image dimension
            if (size == null || size.width <= 0 || size.height <= 0) {
                View container = findViewById(R.id.info_imgsize_container);
                container.setVisibility(View.GONE);
            } else {
                String imageWidth = String.format("%d", size.width);
                String imageHeight = String.format("%d", size.height);

                ((TextView) findViewById(R.id.info_width_value)).setText(imageWidth);
                ((TextView) findViewById(R.id.info_height_value)).setText(imageHeight);
            }

            // File Path and time (always shows a time)
            String path = image.getCachedPath();
            String time = formatTime(image);

            ((TextView) findViewById(R.id.info_type_value)).setText(type);
            ((TextView) findViewById(R.id.info_time_value)).setText(time);
            ((TextView) findViewById(R.id.info_path_value)).setText(path);

            // bind View Map button, only if this is a single image
            bindMapClick(findViewById(R.id.info_view_map_container), image);
        } else {
            // Replaces the type row with the image count.
            String count = String.format("%d", images.length);

            ((TextView) findViewById(R.id.info_type_name)).setText(R.string.details_count);
            ((TextView) findViewById(R.id.info_type_value)).setText(count);
            // hide  image size, time, path and map view
            findViewById(R.id.info_imgsize_container).setVisibility(View.GONE);
            findViewById(R.id.info_time_container).setVisibility(View.GONE);
            findViewById(R.id.info_path_container).setVisibility(View.GONE);

            findViewById(R.id.info_view_map_container).setVisibility(View.GONE);
        }
        // Shown in both single and multiple mode.
        String totalSize = ImageFileUtils.formatFileSize(totalSizeB);

        ((TextView) findViewById(R.id.info_size_value)).setText(totalSize);
    }

    // returns true if the sticker store has no sticker for the image
    boolean hasNoStickers(TwoImage file) {
        Cursor cursor = new StickerStore(getContext()).queryStickers(file);
        // Counts as having none when there is no cursor or it has no first row. The cursor is
        // always closed.
        boolean noStickers = cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0;
        if (cursor != null)
            cursor.close();
        return noStickers;
    }

    /**
     * Null entries and images without a cached path add nothing to the total.
     */
    long totalFileSize(TwoImage... files) {
        long totalFileBytes = 0;
        for (TwoImage file : files) {
            if (file != null && file.hasCachedPath()) {
                File cachedFile = new File(file.getCachedPath());
                totalFileBytes += cachedFile.length();
            }
        }
        return totalFileBytes;
    }

    Size readImageSize(TwoImage file) {
        Size size = null;

        // query the MediaProvider
        // for files with >= API_LEVEL 16, read width and height properties.
        // for  files with <= API_LEVEL 15, MediaStore does not contain these fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && file.getUri() != null) {
            String[] columns = {
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT
            };
            Cursor cursor = getContext().getContentResolver()
                    .query(file.getUri(), columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is width and column 1 is height, matching the columns array.
                size = new Size(cursor.getInt(0), cursor.getInt(1));
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // try to read the file width and height
        if (size == null && file.getCachedPath() != null) {
            // File decoding is the fallback only when no size came from the store. A non-null size
            // with zero fields is kept.
            size = BitmapLoader.getImageSize(file.getCachedPath());
        }
        return size;
    }

    private String formatTime(TwoImage file) {
        long curTime = System.currentTimeMillis();
        long version = file.getVersion();
        // The version is used as a millisecond timestamp.
        long time = version != 0 ? version : curTime; // never 0
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(getContext(), time, flags);
    }

    /**
     * Loads the details in a background task. Empty input, or a single null image, does nothing.
     */
    public void loadDetails(TwoImage[] files) {
        if (files == null || files.length == 0)
            return;
        // don't proceed if this is a single image and it's null
        if (files.length == 1 && files[0] == null)
            return;

        InfoLoadTask loadTask = new InfoLoadTask(this, files);
        loadTask.execute(new Void[0]);
    }

}

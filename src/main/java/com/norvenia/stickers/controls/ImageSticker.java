/*
 * Renders an image sticker by drawing its source bitmap, with an optional frame and drop shadow,
 * into an offscreen cache, then mapping that cache onto the sticker rectangle under an optional 3D
 * camera rotation. The constructor reads state from a Bundle and starts the image load, and
 * toBundle writes the same keys back. Loading completes through BitmapCallback, which sets
 * sourceBitmap and bounds; drawing is skipped until then. In mirrored mode, drags rotate the image
 * in 3D instead of moving it. getSnapAnimator, with RotationListener, eases X and Y rotations out
 * of near-edge-on angles.
 */
package com.norvenia.stickers.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.norvenia.stickers.frames.BaseFrame;
import com.norvenia.stickers.frames.Frame;
import com.norvenia.stickers.frames.FrameFactory;
import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.gesture.ScreenMetrics;
import com.norvenia.stickers.models.StickerKind;

public class ImageSticker extends StickerItem {

    public static final String TAG = ImageSticker.class.getSimpleName();

    public static final String CLASS_NAME = ImageSticker.class.getSimpleName();
    public static final StickerKind DEFAULT_KIND = StickerKind.Image;

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Required: the constructor throws if the bundle holds no Uri under "image_uri".
     */
    protected final Uri imageUri;

    // bounds of the loaded source bitmap
    RectF bounds = new RectF(0f, 0f, 0f, 0f);
    protected BaseFrame frameDrawable;

    protected ImageLoader loader;

    // image
    protected Bitmap sourceBitmap;     //cached Bitmap, loaded from URI
    private final Matrix imageMatrix = new Matrix();

    private final Matrix scaleMatrix = new Matrix();

    private int alpha = 255;

    // camera transformation
    private Camera camera;
    // cache matrix for better performance
    private Matrix cameraMatrix;

    /**
     * Rotations about each camera axis in degrees; the setters keep them in [0, 360).
     */
    private float rotationX;
    private float rotationY;
    private float rotationZ;

    private boolean mirrored;

    private final Paint strokePaint;

    /**
     * Paint used to draw the source bitmap into the cache and to draw it over its shadow.
     */
    private Paint bitmapPaint = new Paint(super.getPaint());

    /**
     * Down time, accumulated offsets and their running extent for the current mirrored drag
     * gesture, used by moveCenterBy to clamp rotation.
     */
    private float lastDownTime = 0f;

    private float dragX = 0f;
    private float dragY = 0f;

    private RectF dragBounds = new RectF();

    /**
     * Scratch point reused by drawFrame to avoid allocating on each draw.
     */
    private final float tmpPoint[] = {0, 0};

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Pixel margins around the image inside cacheBitmap, shared between recreateCache, which sets
     * them, and drawContent, which excludes them when mapping.
     */
    private RectF padding = new RectF();

    private RectF drawRect = new RectF();

    /**
     * Offscreen rendering of image, baked-in frame and shadow; rebuilt only by recreateCache.
     */
    private Bitmap cacheBitmap;

    private Rect srcRect = new Rect();

    public ImageSticker(final Context context, Bundle bundle, ImageLoader loader) {
        super(context, bundle);

        cameraMatrix = new Matrix();
        mirrored = false;
        alpha = 255;

        strokePaint = new Paint(Paint.DITHER_FLAG);

        // The URI is mandatory; any other value, including a missing key, ends construction with
        // an exception.
        Object obj = bundle.get("image_uri");
        if (obj instanceof Uri)
            imageUri = (Uri) obj;
        else
            throw new IllegalStateException("");

        alpha = bundle.getInt("image_alpha", 255);
        // Rotations are read as stored, without the wrap applied by the setters.
        rotationX = bundle.getFloat("camera_rotate_x", 0f);
        rotationY = bundle.getFloat("camera_rotate_y", 0f);
        rotationZ = bundle.getFloat("camera_rotate_z", 0f);


        this.loader = loader;

        // A "frame" entry is optional, but when present it must be a Frame or construction fails.
        if (bundle.containsKey("frame")) {
            obj = bundle.get("frame");
            if (obj instanceof Frame)
                setFrame(context, (Frame) obj);
            else
                throw new IllegalArgumentException("Undefined data format!");
        }

        // Runs last so the image URI and loader it uses are already set.
        loadResources();
    }

    /**
     * Builds the cache in pixels sized from the sticker rectangle and the current view scale, then
     * marks the item clean. It keeps the existing cache when it is still alive and either focus is
     * active or hasChange reports no change, so editing does not trigger repeated rebuilds.
     */
    private void recreateCache(PointF scale) {
        if ((isFocusActive() || !super.hasChange(14)) && (cacheBitmap != null && !cacheBitmap.isRecycled())) {
            // cached bitmap is still valid
        } else {
            if (cacheBitmap != null) {
                cacheBitmap.recycle();
                cacheBitmap = null;
            }

            // Each side gets room for the shadow blur plus its offset so the shadow is not
            // clipped.
            int offset = (int) (shadowRadius + shadowDelta);

            drawRect.set(rectangle);
            scaleMatrix.reset();
            scaleMatrix.preScale(1f / scale.x, 1f / scale.y);
            scaleMatrix.mapRect(drawRect);

            // One pixel of the cache per this many layout units; for example, scale 1 and a
            // maxScreenSide of 1080 give 1/1080, so a rectangle 0.5 wide becomes 540 pixels.
            float unitsPerPixel = Math.max(1f / scale.x, 1f / scale.y) / ScreenMetrics.maxScreenSide;

            int width = (int) Math.ceil(drawRect.width() / unitsPerPixel);
            int height = (int) Math.ceil(drawRect.height() / unitsPerPixel);

            int resWidth, resHeight;

            // With a frame, the cache is scaled up until the image area is at least the frame's
            // inner size, keeping the aspect ratio. For example, width 100 and a frame inner width
            // of 400 give frameScale = 0.25, so resWidth = 400.
            if (frameDrawable != null) {
                float frameScale = Math.min((float) width / Math.max((frameDrawable.getIntrinsicWidth() - frameDrawable.getPadding().left - frameDrawable.getPadding().right), width),
                        (float) height / Math.max((frameDrawable.getIntrinsicHeight() - frameDrawable.getPadding().top - frameDrawable.getPadding().bottom), height));

                resWidth = (int) (width / frameScale);
                resHeight = (int) (height / frameScale);
            } else {
                // Without a frame, both sides shrink by the square root of the area ratio, keeping
                // the aspect ratio while bringing the pixel area within getMaxArea; caches already
                // under it are not enlarged.
                double areaScale = Math.sqrt(Math.min(1f, getMaxArea() / (width * height)));
                resWidth = (int) (width * areaScale);
                resHeight = (int) (height * areaScale);
            }

            padding.set(0, 0, 0, 0);
            if (frameDrawable != null) {
                padding.set(frameDrawable.getPadding());
            }

            padding.set(padding.left + offset, padding.top + offset, padding.right + offset, padding.bottom + offset);


            Bitmap cache = Bitmap.createBitmap(resWidth + (int) (padding.left + padding.right), resHeight + (int) (padding.top + padding.bottom), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cache);

            // A null src draws the whole source bitmap; otherwise getPadding gives fractions of
            // the bitmap size, with right and bottom as positions, not insets, so (0.1, 0, 0.9, 1)
            // on a 200 pixel wide bitmap selects x 20 to 180.
            Rect src = null;
            if (getPadding() != null) {
                srcRect.set((int) (sourceBitmap.getWidth() * getPadding().left), (int) (sourceBitmap.getHeight() * getPadding().top), (int) (sourceBitmap.getWidth() * getPadding().right), (int) (sourceBitmap.getHeight() * getPadding().bottom));
                src = srcRect;
            }

            drawRect.set((int) padding.left, (int) padding.top, cache.getWidth() - (int) padding.right, cache.getHeight() - (int) padding.bottom);

            // An odd draw width or height is extended by one pixel to make it even, so 301 becomes
            // 302.
            if (drawRect.width() % 2f == 1f) {
                drawRect.right += 1f;
            }
            if (drawRect.height() % 2f == 1f) {
                drawRect.bottom += 1f;
            }


            canvas.drawBitmap(
                    sourceBitmap,
                    src,
                    drawRect,
                    bitmapPaint);

            // Only untransformed frames are baked into the cache; frames with a non-identity
            // transform are drawn each time by drawFrame from drawContent.
            if (frameDrawable != null && (frameDrawable.getTransformMatrix() == null || frameDrawable.getTransformMatrix().isIdentity())) {
                frameDrawable.drawFrame(canvas, drawRect);
            }

            // Shadow settings differ for BoundedSticker; the shadowed copy replaces the plain
            // cache, which is recycled at once.
            if (this instanceof BoundedSticker ? croppedImageDrawShadow : imageDrawShadow) {
                cacheBitmap = createShadow(cache, shadowColor, shadowRadius, shadowDelta);
                cache.recycle();
            } else {
                cacheBitmap = cache;
            }

            Log.d("StickDrawCache", "recreate IS Shadow: " + "cache=" + cacheBitmap.getWidth() + "x" + cacheBitmap.getHeight() + "; mRectangle=" + rectangle.width() + ", " + rectangle.height() + ", scale=" + unitsPerPixel + ", reusedRectF=" + drawRect.width() + ", " + drawRect.height());
            // Clearing dirty state lets later calls reuse this cache until the item changes again.
            super.clearDirty();
        }
    }

    /**
     * Sets up the edit-border paint with a 3 dp stroke and starts loading the image through the
     * loader, if one is set; the result arrives in BitmapCallback.
     */
    private void loadResources() {
        // stroke paint for the edit border
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xd108eedb);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                Resources.getSystem().getDisplayMetrics()));

        if (loader != null) {
            loader.loadImage(imageUri, this, new BitmapCallback(this));
        }
    }



    /**
     * Maps a stored angle in [0, 360) to (-180, 180], so 270 becomes -90, letting the camera
     * rotate the short way.
     */
    private static float normalizeAngle(float angle) {
        return angle > 180 ? angle - 360 : angle;
    }

    /**
     * Returns the snap target for angles within 25 degrees of edge-on: 65 to 115 goes to the
     * nearer of 65 or 115 (80 gives 65, 90 gives 115), 245 to 295 likewise; 0 means no snap.
     */
    private static float snapAngle(float angle) {
        return angle > 65 && angle < 115 ? angle < 90 ? 65 : 115 :
                angle > 245 && angle < 295 ? angle < 270 ? 245 : 295 :
                        0f;
    }

    /**
     * Returns a new bitmap of the same size holding a blurred, offset shadow of the input's alpha
     * with the input drawn on top. The offset turns with the sticker rotation: at 0 degrees both
     * dx and dy equal shadowDelta, at 90 degrees dx is shadowDelta and dy is its negative. The
     * input is not recycled here.
     */
    public Bitmap createShadow(Bitmap bitmap, int shadowColor, float shadowRadius, float shadowDelta) {
        Bitmap shadowBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowBitmap);
        double radians = Math.toRadians(getRotation());
        float dx = (float) (shadowDelta * Math.cos(radians) + shadowDelta * Math.sin(radians));
        float dy = (float) (shadowDelta * Math.cos(radians) - Math.sin(radians) * shadowDelta);

        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);

        Bitmap alphaMask = bitmap.extractAlpha();

        canvas.drawBitmap(alphaMask, 0.0f, 0.0f, shadowPaint);
        alphaMask.recycle();

        canvas.drawBitmap(bitmap, 0.0f, 0.0f, bitmapPaint);

        return shadowBitmap;
    }


    @Override
    public StickerKind getKind() {
        return DEFAULT_KIND;
    }

    /**
     * Adds to the current rotations; the setters wrap the sums back into [0, 360).
     */
    public void rotate(float dx, float dy, float dz) {
        setRotation(rotationX + dx, rotationY + dy, rotationZ + dz);
    }

    /**
     * Values outside 1 to 255 are read back as 255 by getAlpha.
     */
    public void setImageAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Sets the {@link com.norvenia.stickers.frames.Frame} drawn around the current item.
     *
     * @param context context used to create the frame drawable
     * @param frame   the {@link com.norvenia.stickers.frames.Frame} description
     */
    public void setFrame(Context context, Frame frame) {
        setFrameDrawable(FrameFactory.createFrame(context, frame));
    }

    protected void applyCameraRotation(Canvas canvas) {
        applyCameraRotation(canvas, 1f);
    }

    /**
     * Rotates the canvas in 3D about the rectangle center by the stored angles, each multiplied by
     * scale, so drawFrame can weaken the effect. The camera is created on first use, and save and
     * restore keep its state clean between calls.
     */
    protected void applyCameraRotation(Canvas canvas, float scale) {
        if (isRotated()) {
            float centerX = rectangle.centerX();
            float centerY = rectangle.centerY();

            if (camera == null)
                camera = new Camera();

            camera.save();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                camera.setLocation(0, 0, -0.01f);

            // rotate around all three axes, scaled by the given factor
            camera.rotateX(normalizeAngle(getRotationX()) * scale);
            camera.rotateY(normalizeAngle(getRotationY()) * scale);
            camera.rotateZ(normalizeAngle(getRotationZ()) * scale);

            camera.getMatrix(cameraMatrix);
            // Translating to the origin before the camera matrix and back after makes the
            // rectangle center the pivot.
            cameraMatrix.preTranslate(-centerX, -centerY);
            cameraMatrix.postTranslate(centerX, centerY);

            canvas.concat(cameraMatrix);
            camera.restore();
        }
    }

    @Override
    protected void drawFocusBorder(Canvas canvas, Matrix drawMatrix, Matrix mapperMatrix) {
        // Mirrored mode draws its own stroke around the image in drawContent instead of the normal
        // focus border.
        if (!mirrored) {
            super.drawFocusBorder(canvas, drawMatrix, mapperMatrix);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void drawContent(Canvas canvas, Matrix drawMatrix, Matrix mapperMatrix, PointF scale) {
        if (sourceBitmap != null) {
            recreateCache(scale);

            // Maps only the image area of the cache onto the rectangle, so the shadow and frame
            // margins spill outside it.
            drawRect.set(padding.left, padding.top, cacheBitmap.getWidth() - padding.right, cacheBitmap.getHeight() - padding.bottom);

            // assign rectangle with scaled & translated sizes to bitmap's scale matrix
            imageMatrix.setRectToRect(drawRect, rectangle, Matrix.ScaleToFit.FILL);

            canvas.save();
            // Camera rotation goes before the image matrix so it acts about the rectangle center
            // in layout coordinates.
            applyCameraRotation(canvas);

            canvas.concat(imageMatrix);

            super.getPaint().setAlpha(getAlpha());
            canvas.drawBitmap(cacheBitmap, 0, 0, super.getPaint());

            if (mirrored) {
                drawRect.set(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
                canvas.drawRect(drawRect, strokePaint);
            }
            canvas.restore();

            if (mirrored && editPerspectiveDrawable != null) {

                // Shrinks the perspective-edit icon to fit the rectangle in pixels but never
                // enlarges it: a rectangle 50 pixels wide with a 100 pixel icon gives factor 0.5.
                float w = Math.min(1f, getRectangle().width() / scale.x / editPerspectiveDrawable.getIntrinsicWidth());
                float h = Math.min(1f, getRectangle().height() / scale.y / editPerspectiveDrawable.getIntrinsicHeight());

                float factor = Math.min(w, h);

                canvas.save();
                canvas.scale(factor * scale.x, factor * scale.y, getRectangle().centerX(), getRectangle().centerY());

                srcRect.set(0, 0, editPerspectiveDrawable.getIntrinsicWidth(), editPerspectiveDrawable.getIntrinsicHeight());
                // Centers the icon's bounds on the origin; srcRect is reused after recreateCache
                // has finished with it.
                srcRect.offset(-srcRect.width() / 2, -srcRect.height() / 2);

                editPerspectiveDrawable.setBounds(srcRect);
                editPerspectiveDrawable.draw(canvas);

                canvas.restore();
            }

            if (frameDrawable != null && frameDrawable.getTransformMatrix() != null && !frameDrawable.getTransformMatrix().isIdentity()) {
                drawFrame(canvas, drawMatrix, mapperMatrix, scale);
            }
        }
    }

    @Override
    public void setImageLoader(ImageLoader imageLoader) {
        // Reloads only when the loader actually changes, so setting the same loader again starts
        // no second load.
        if (this.loader != imageLoader) {
            this.loader = imageLoader;

            loadResources();
        }
    }

    public void setFrameDrawable(BaseFrame frameDrawable) {
        this.frameDrawable = frameDrawable;
        // Records a change through markDirty; recreateCache checks hasChange before reusing a
        // cache with the old frame baked in.
        super.markDirty(8);
    }

    @Override
    public boolean setScale(float newScale) {
        return super.setScale(newScale);
    }

    @Override
    public boolean moveCenterBy(float dx, float dy, MotionEvent event) {
        // In mirrored mode a drag becomes a 3D rotation: the delta is rotated by the negative
        // sticker rotation and converted so dragging one full side length turns 180 degrees. At
        // rotation 0, dragging down by half the height gives dx = -90 about X and no Y change.
        if (mirrored) {
            double radians = -Math.toRadians(getRotation());

            float rotatedDx = (float) (dx * Math.sin(radians)) + (float) (dy * Math.cos(radians));
            dy = (float) (dy * Math.sin(radians)) - (float) (Math.cos(radians) * dx);
            dx = rotatedDx;

            float width = getRectangle().width();
            float height = getRectangle().height();
            float degreesPerWidth = 180f / width;
            float degreesPerHeight = 180f / height;

            dx = -degreesPerHeight * dx;
            dy = -degreesPerWidth * dy;

            float maxValue = 180f;
            float minValue = -180f;

            // Within one gesture, each step is clamped so the accumulated drag stays within 180
            // degrees of every value already reached; starting from 0, a total of 200 is cut to
            // 180.
            if (event == null || lastDownTime == event.getDownTime()) {
                dx -= Math.min(dragX + dx + maxValue - dragBounds.right, Math.max(dragX + dx + minValue - dragBounds.left, 0f));
                dy -= Math.min(dragY + dy + maxValue - dragBounds.bottom, Math.max(dragY + dy + minValue - dragBounds.top, 0f));
                dragX += dx;
                dragY += dy;
            } else {
                dragX = dx;
                dragY = dy;
                lastDownTime = event.getDownTime();
                dragBounds.setEmpty();
            }

            dragBounds.union(dragX, dragY);
            rotate(dx, dy, 0.0f);
            return true;
        } else {
            return super.moveCenterBy(dx, dy, event);
        }
    }

    @Override
    public boolean rotateBy(float angle) {
        return super.rotateBy(angle);
    }

    @Override
    protected boolean isFocusActive() {
        return super.isFocusActive();
    }

    @Override
    public Bundle toBundle() {
        Bundle out = super.toBundle();
        out.putParcelable("image_uri", imageUri);
        out.putInt("image_alpha", alpha);

        out.putFloat("camera_rotate_x", rotationX);
        out.putFloat("camera_rotate_y", rotationY);
        out.putFloat("camera_rotate_z", rotationZ);

        if (frameDrawable != null) {
            out.putParcelable("frame", frameDrawable.getFrame());
        }
        return out;
    }

    /**
     * Null means the whole source bitmap; overrides return fractions of the bitmap size, as used
     * in recreateCache.
     */
    protected RectF getPadding() {
        return null;
    }

    public void setRotation(float rotateX, float rotateY, float rotateZ) {
        setRotationX(rotateX);
        setRotationY(rotateY);
        setRotationZ(rotateZ);
    }

    /**
     * Draws a frame that carries its own transform: the frame gets the sticker rectangle and
     * rotation, then the camera rotation, then its transform inside a save and restoreToCount.
     */
    protected void drawFrame(Canvas canvas, Matrix drawMatrix, Matrix mapperMatrix, PointF scale) {
        // draw frame (if exists)
        if (frameDrawable != null) {
            frameDrawable.setRectangle(getRectangle());
            frameDrawable.setRotation(getRotation());

            float cameraScale = 1f;

            if (isRotated() && frameDrawable.getTransformMatrix() != null) {
                tmpPoint[0] = 0;
                frameDrawable.getTransformMatrix().mapPoints(tmpPoint);
                // The further the transformed point lies from x = 0, the weaker the camera
                // rotation applied to the frame: 0 keeps full strength, 0.5 gives 0.5^8, about
                // 0.004.
                cameraScale = (float) Math.pow(1f - Math.abs(tmpPoint[0]), 8);
            }

            applyCameraRotation(canvas, cameraScale);

            int count = 0;

            if (frameDrawable.getTransformMatrix() != null) {
                count = canvas.save();
                canvas.concat(frameDrawable.getTransformMatrix());
            }

            frameDrawable.drawContent(canvas, drawMatrix, mapperMatrix, scale);

            if (frameDrawable.getTransformMatrix() != null) {
                canvas.restoreToCount(count);
            }
        }
    }


    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setRotationX(float rotateX) {
        // Wraps any angle into [0, 360): -30 becomes 330 and 725 becomes 5.
        this.rotationX = (rotateX % 360 + 360) % 360;
    }

    public void setRotationY(float rotateY) {
        this.rotationY = (rotateY % 360 + 360) % 360;
    }

    public void setRotationZ(float rotateZ) {
        this.rotationZ = (rotateZ % 360 + 360) % 360;
    }

    @Override
    protected float getMinWidth() {
        return 0.06f;
    }

    @Override
    protected float getMinHeight() {
        return 0.06f;
    }

    public Frame getFrame() {
        if (frameDrawable != null)
            return frameDrawable.getFrame();
        return null;
    }

    public BaseFrame getFrameDrawable() {
        return frameDrawable;
    }

    public void flipHorizontal() {
        // Mirrors the Y rotation about 90 degrees: 30 becomes 150.
        setRotationY(180 - getRotationY());
    }

    /**
     * Turns X to 180 minus X and negates Y, which the setter wraps, so Y of 30 becomes 330.
     */
    public void flipVertical() {
        setRotationX(180 - getRotationX());
        setRotationY(-getRotationY());
    }

    public float getRotationX(){
        return rotationX % 360;
    }

    public float getRotationY() {
        return rotationY % 360;
    }

    public float getRotationZ() {
        return rotationZ % 360;
    }

    public boolean isRotated() {
        return getRotationX() != 0f || getRotationY() != 0f || getRotationZ() != 0f;
    }

    public int getAlpha() {
        // Zero and out-of-range values both draw fully opaque.
        return alpha > 0 && alpha < 256 ? alpha : 255;
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();
        updateMatrix();
    }

    /**
     * Maps the full bitmap bounds onto the rectangle; it runs after layout changes and after the
     * bitmap loads.
     */
    protected void updateMatrix() {
        if (sourceBitmap != null) {
            imageMatrix.setRectToRect(bounds, rectangle, Matrix.ScaleToFit.FILL);
        }
    }

    @Override
    public ValueAnimator getSnapAnimator() {
        float rotateX = getRotationX();
        float rotateY = getRotationY();

        float x = snapAngle(rotateX);
        float y = snapAngle(rotateY);

        if (x == 0f && y == 0f)
            return null;

        ValueAnimator snapAnimator = ValueAnimator
                .ofPropertyValuesHolder(new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("x", new float[]{rotateX, x == 0f ? rotateX : x}),
                        PropertyValuesHolder.ofFloat("y", new float[]{rotateY, y == 0f ? rotateY : y})
                });

        snapAnimator.addUpdateListener(new RotationListener(this));
        snapAnimator.setInterpolator(INTERPOLATOR);
        snapAnimator.setDuration(500L);

        return snapAnimator;
    }


}

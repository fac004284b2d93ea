/*
 * Sticker that shows one or more lines of text in a chosen color and typeface, sized to fill the
 * sticker rectangle. On hardware-accelerated canvases the lines are rendered into a cached bitmap
 * that textMatrix stretches onto the rectangle. On other canvases they are drawn directly along
 * per-line paths placed relative to the mapped bounds. drawSticker picks the mode for each canvas,
 * and drawContent then decides from layoutDirty, the last view matrix and the base class change
 * flags which sizing, layout and rendering steps rerun. setText and setTypefaceId force a full
 * relayout on the next draw, and the bundle constructor reads the same keys toBundle writes.
 */
package com.norvenia.stickers.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.norvenia.stickers.gesture.ScreenMetrics;
import com.norvenia.stickers.gesture.TypefaceManager;
import com.norvenia.stickers.models.StickerKind;

public class TextSticker extends StickerItem {

    public static final String LOG_TAG = TextSticker.class.getSimpleName();
    public static final String SIMPLE_NAME = TextSticker.class.getSimpleName();
    public static final StickerKind TEXT_KIND = StickerKind.Text;

    private int color = Color.WHITE;

    private Bitmap textBitmap;
    /**
     * Extra margin around the text in the cached bitmap so the shadow fits; set by applyShadow and
     * multiplied by the bitmap scale in renderTextBitmap.
     */
    private float padding = 0f;

    /**
     * Starts at -1 so the first setTypefaceId call does not return early on its equality check,
     * unless -1 itself is passed.
     */
    private int typefaceId = -1;

    /**
     * lines, charOffsets, linePaths and lineBounds are parallel arrays with one entry per
     * non-empty line, sized in setText.
     */
    private String[] lines;
    private Path textPath = new Path();
    private float[] charOffsets;
    private Path[] linePaths;
    private RectF[] lineBounds;
    /**
     * Scratch arrays for matricesDiffer, kept to avoid allocating on every draw.
     */
    private float[] valuesA = new float[9];
    private float[] valuesB = new float[9];

    /**
     * Sticker rectangle in view coordinates, possibly shrunk by clampBounds; direct drawing
     * translates to its top-left corner.
     */
    private final RectF bounds = new RectF();
    /**
     * Maps the bitmap's inner area onto the sticker rectangle.
     */
    private final Matrix textMatrix = new Matrix();
    private final RectF tmpRect = new RectF(0, 0, 0, 0);
    /**
     * layoutDirty forces a full relayout on the next draw, while bitmapDirty forces only a
     * re-render of the cached bitmap.
     */
    private boolean layoutDirty = false;
    private boolean bitmapDirty = false;

    private Paint textPaint;
    /**
     * View matrix seen at the last layout; null until the first draw.
     */
    private Matrix lastMatrix;

    /**
     * Final and CENTER, so layoutLines always takes the centered branch.
     */
    private final Paint.Align align = Paint.Align.CENTER;
    /**
     * Downscale factor of the cached bitmap, at most 1.
     */
    private float scale = 1.0f;

    private Matrix rotationMatrix = new Matrix();

    /**
     * Defaults to white text in the default font.
     */
    public TextSticker(Context context, String text) {
        this(context, text, Color.WHITE, TypefaceManager.getDefaultFontIndex(context));
    }

    public TextSticker(Context context, String text, int textColor, int typefaceId) {
        super(context);
        setText(text);
        setColor(textColor);
        setTypefaceId(typefaceId);
        // The paint is created last: setColor and setTypefaceId skip paint work while it is null,
        // and initPaint then applies both values.
        initPaint();
    }

    /**
     * Restores a sticker written by toBundle; the kind must be Text and each field must have the
     * expected type, or an IllegalArgumentException naming the bad key is thrown.
     */
    public TextSticker(Context context, Bundle bundle) {
        super(context, bundle);

        Object kind = bundle.get(StickerKind.EXTRA);
        if (!(kind instanceof StickerKind)) {
            throw new IllegalArgumentException(StickerKind.EXTRA);
        }
        if (!TEXT_KIND.equals(kind)) {
            throw new IllegalArgumentException("Illegal sticker kind!");
        }

        Object text = bundle.get("text");
        if (!(text instanceof String)) {
            throw new IllegalArgumentException("text");
        }
        setText((String) text);

        Object textColor = bundle.get("text_color");
        if (!(textColor instanceof Integer)) {
            throw new IllegalArgumentException("text_color");
        }
        setColor((Integer) textColor);

        Object id = bundle.get("assets_typeface_id");
        if (!(id instanceof Integer)) {
            throw new IllegalArgumentException("assets_typeface_id");
        }
        setTypefaceId((Integer) id);

        initPaint();
    }

    /**
     * Chooses the text size so the measured text block fills the rectangle mapped to view space
     * along its limiting side. Text is measured at the current size and the ratios scale it
     * linearly, e.g. text 100 x 20 at size 14 in a 300 x 30 rectangle has ratio 5 against 10, so
     * height limits and the size becomes 30 * 14 / 20 = 21.
     */
    private void fitTextSize(Matrix viewMatrix, float maxImageSide) {
        RectF textBounds = new RectF();
        float spaceBetweenLines = measureTextBounds(textBounds);
        float textWidth = textBounds.width();
        float textHeight = textBounds.height();
        if (textWidth <= 0 || textHeight <= 0) return;
        textHeight += spaceBetweenLines;
        double textRatio = textWidth / textHeight;
        viewMatrix.mapRect(textBounds, rectangle);
        float rectWidth = textBounds.width();
        float rectHeight = textBounds.height();
        if (rectWidth <= 0 || rectHeight <= 0) return;
        // When maxImageSide is positive, the rectangle is scaled down to fit it with its aspect
        // ratio kept, limiting the size used on the bitmap path.
        if (maxImageSide > 0 && (rectWidth > maxImageSide || rectHeight > maxImageSide)) {
            double coeff = maxImageSide / Math.max(rectWidth, rectHeight);
            rectWidth *= coeff;
            rectHeight *= coeff;
        }
        // Line spacing is converted to rectangle units and added, so both heights include it.
        rectHeight += spaceBetweenLines * (rectHeight / textHeight);
        double rectRatio = rectWidth / rectHeight;
        float textSize = textPaint.getTextSize();
        if (textRatio < rectRatio) {
            textSize = rectHeight * (textSize / textHeight);
        } else {
            textSize = rectWidth * (textSize / textWidth);
        }
        // The result is capped at the largest screen side and the shadow is rebuilt, since shadow
        // sizes follow the text size.
        textPaint.setTextSize(Math.min(textSize, ScreenMetrics.maxScreenSide));
        applyShadow();
    }

    /**
     * With onlyScale, a difference is reported only when the horizontal scale changes by more than
     * 70% of the smaller value, e.g. 1 to 2 is a change of 1.0 but 1 to 1.5 only 0.5, and
     * translation is ignored; otherwise any change in scale or translation above 0.0001 counts.
     */
    private boolean matricesDiffer(Matrix oldMatrix, Matrix newMatrix, boolean onlyScale) {
        if (oldMatrix.equals(newMatrix) || oldMatrix == null || newMatrix == null) return false;
        oldMatrix.getValues(valuesA);
        newMatrix.getValues(valuesB);
        float changeScale = Math.abs(valuesA[0] - valuesB[0]) / Math.min(Math.abs(valuesA[0]), Math.abs(valuesB[0]));
        float changePos = (Math.abs(valuesA[2] - valuesB[2]) + Math.abs(valuesA[5] - valuesB[5]));
        return onlyScale ? changeScale > 0.7f : (changeScale + changePos > 0.0001);
    }

    /**
     * Maps the rectangle into bounds and, when maxImageSide is positive, shrinks it evenly about
     * its center until its longer side fits, e.g. 2000 x 1000 with a limit of 1000 loses 500 on
     * each side horizontally and 250 vertically, leaving 1000 x 500.
     */
    private void clampBounds(Matrix viewMatrix, float maxImageSide) {
        viewMatrix.mapRect(bounds, rectangle);
        if (maxImageSide <= 0) return;
        float rectWidth = bounds.width();
        float rectHeight = bounds.height();

        float max = Math.max(rectWidth, rectHeight);
        if (max > maxImageSide) {
            double coeff = maxImageSide / max;
            float deltaX = (float) ((rectWidth - rectWidth * coeff) / 2.0);
            float deltaY = (float) ((rectHeight - rectHeight * coeff) / 2.0);
            bounds.left += deltaX;
            bounds.right -= deltaX;
            bounds.top += deltaY;
            bounds.bottom -= deltaY;
        }
    }

    /**
     * Builds one baseline path per line, in coordinates relative to the top-left of bounds,
     * together with each line's start offset.
     */
    private void layoutLines(Matrix viewMatrix, float maxImageSide) {
        clampBounds(viewMatrix, maxImageSide);

        float[] center = new float[]{rectangle.centerX(), rectangle.centerY(), 0, 0};
        viewMatrix.mapPoints(center, 0, center, 0, 2);

        PointF pos = new PointF(center[0] - bounds.left, 0);

        Matrix rot = null;
        // Rotation is baked into the paths only when the canvas does not rotate the sticker,
        // pivoting on the rectangle's center relative to bounds.
        if (!isRotatable() && rotation != 0) {
            rotationMatrix.reset();
            rot = rotationMatrix;
            rot.postRotate(rotation, pos.x, center[1] - bounds.top);
        }

        Paint.FontMetrics fm = new Paint.FontMetrics();
        textPaint.getFontMetrics(fm);
        float height = fm.descent - fm.ascent;
        int n = lines.length;

        float textLeft = Float.MAX_VALUE;
        float textRight = 0;
        for (int i = 0; i < n; ++i) {
            if (lineBounds[i] == null) {
                lineBounds[i] = new RectF();
            }
            measureLine(lines[i], lineBounds[i]);
            textLeft = Math.min(textLeft, -lineBounds[i].left);
            textRight = Math.max(textRight, lineBounds[i].right);
        }
        // Once the pivot is set, pos.x becomes the midpoint between textLeft and textRight, the
        // center each line is aligned on.
        pos.x = (textRight - textLeft) / 2.0f + textLeft;

        for (int i = 0; i < n; ++i) {
            RectF rect = lineBounds[i];

            float lineWidth = rect.width();
            float lineHeight = rect.height();

            // Offsetting by minus the glyph left edge makes drawTextOnPath start the ink at the
            // start of the path.
            charOffsets[i] = -rect.left;
            // The first baseline sits at lineHeight - bottom, which equals -top, so the tallest
            // glyph touches y = 0; later lines move down by a full font height.
            pos.y += i > 0 ? height : lineHeight - rect.bottom;

            center[1] = pos.y;
            center[3] = center[1];

            switch (align) {
                case LEFT:
                    center[0] = textLeft;
                    center[2] = center[0] + lineWidth;
                    break;
                case RIGHT:
                    center[2] = textRight - rect.left;
                    center[0] = center[2] - lineWidth;
                    break;
                default:
                case CENTER:
                    center[0] = pos.x - lineWidth / 2.0f;
                    center[2] = center[0] + lineWidth;
                    break;
            }

            if (rot != null) {
                rot.mapPoints(center);

                // Nudging equal coordinates apart keeps endX - center[0] below from being zero.
                if (center[0] == center[2]) {
                    center[2] += 0.0001f;
                }
                if (center[1] == center[3]) {
                    center[3] += 0.0001f;
                }

                // Keep the rotated line's direction but restore its unrotated length
                float endX = center[2];
                center[2] = endX > center[0] ? (center[0] + lineWidth) : (center[0] - lineWidth);
                center[3] = center[1] + (center[3] - center[1]) * (center[2] - center[0]) / (endX - center[0]);

                // The rescaled end is nudged again in case it landed on the start coordinates.
                if (center[0] == center[2]) {
                    center[2] += 0.0001f;
                }
                if (center[1] == center[3]) {
                    center[3] += 0.0001f;
                }
            }
            linePaths[i].reset();
            linePaths[i].moveTo(center[0], center[1]);
            linePaths[i].lineTo(center[2], center[3]);
        }
    }

    /**
     * Resizes the sticker rectangle to the measured text size mapped back into sticker space,
     * keeping its center, and clears layoutDirty; returns true when the base setRectangle returns
     * a positive value.
     */
    private boolean fitRectangleToText(Matrix invMatrix) {
        RectF rect = new RectF();
        measureTextBounds(rect);
        invMatrix.mapRect(rect);
        float halfWidth = rect.width() / 2.0f;
        float halfHeight = rect.height() / 2.0f;
        float cx = rectangle.centerX();
        float cy = rectangle.centerY();
        rect.left = cx - halfWidth;
        rect.top = cy - halfHeight;
        rect.right = cx + halfWidth;
        rect.bottom = cy + halfHeight;
        this.layoutDirty = false;
        return super.setRectangle(rect, true) > 0;
    }

    private void initPaint() {
        // Direct drawing is the default; drawSticker switches to the bitmap mode per canvas.
        setMatrixTransform(false);
        setRotatable(false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        textPaint = new Paint(super.getPaint());
        // The starting size is 14 dp; fitTextSize rescales it before drawing.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, displayMetrics);
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        applyTypeface();
    }

    private void applyTypeface() {
        if (textPaint != null) {
            Typeface tf = TypefaceManager.getTypeface(context, typefaceId);
            textPaint.setTypeface(tf);
        }
    }

    private void applyShadow() {
        // Cleared first so turning the shadow off also removes an old one.
        textPaint.clearShadowLayer();
        if (textDrawShadow) {
            float radius = (float) (textPaint.getTextSize() * 0.05);
            float dx = (float) (textPaint.getTextSize() * 0.015);
            float dy = (float) (textPaint.getTextSize() * 0.015);
            // Padding covers twice the offset plus the blur radius, e.g. size 100 gives radius 5,
            // offsets 1.5 and padding 8.
            padding = 2 * dx + radius;
            // When the canvas rotates the sticker, the offsets are recombined with the sine and
            // cosine of its rotation.
            if (isRotatable()) {
                double radians = Math.toRadians(getRotation());
                float unrotatedDx = dx;
                dx = (float) (dx * Math.cos(radians)) + (float) (unrotatedDx * Math.sin(radians));
                dy = (float) (unrotatedDx * Math.cos(radians)) - (float) (dy * Math.sin(radians));
            }
            textPaint.setShadowLayer(radius, dx, dy, shadowColor);
        }
    }

    private void renderTextBitmap() {
        RectF textBounds = new RectF();
        measureTextBounds(textBounds);
        // The square root keeps the bitmap's pixel area within getMaxArea(), e.g. text 2000 x 1000
        // with a limit of 500000 gives a ratio of 0.25 and a scale of 0.5.
        scale = (float) Math.sqrt(Math.min(1.0f, getMaxArea() / (textBounds.width() * textBounds.height())));
        padding *= scale;

        int bitmapWidth = (int) Math.ceil(textBounds.width() * scale + 2 * padding);
        int bitmapHeight = (int) Math.ceil(textBounds.height() * scale + 2 * padding);

        // A bitmap of the same size is reused after erasing it to transparent; a bitmap of any
        // other size is recycled and reallocated.
        if (textBitmap != null && !textBitmap.isRecycled()) {
            if (textBitmap.getWidth() != bitmapWidth || textBitmap.getHeight() != bitmapHeight) {
                textBitmap.recycle();
                textBitmap = null;
            }
        }
        if (textBitmap == null || textBitmap.isRecycled()) {
            textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Log.i(LOG_TAG, "Text Bitmap created in size " + bitmapWidth + " x " + bitmapHeight);
        } else {
            textBitmap.eraseColor(Color.TRANSPARENT);
        }
        Canvas canvas = new Canvas(textBitmap);
        canvas.translate(padding, padding);
        canvas.scale(scale, scale);
        int n = lines.length;
        for (int i = 0; i < n; ++i) {
            canvas.drawTextOnPath(lines[i], linePaths[i], charOffsets[i], 0, textPaint);
        }
        bitmapDirty = false;
    }

    private void updateTextMatrix() {
        tmpRect.set(padding, padding, textBitmap.getWidth() - padding, textBitmap.getHeight() - padding);
        // FILL stretches the padded inner area onto the rectangle, so the padding and its shadow
        // extend past the rectangle's edges.
        textMatrix.setRectToRect(tmpRect, rectangle, Matrix.ScaleToFit.FILL);
    }

    /**
     * Fills outBounds with the size of the whole text block and returns the vertical space the
     * font reserves beyond the ink. For several lines the width comes from the widest line, the
     * top is 0 and the height is n font heights minus that space; a single line returns its own
     * bounds and 0.
     */
    public float measureTextBounds(RectF outBounds) {
        measureLine(lines[0], outBounds);
        float spaceBetweenLines = 0;
        int n = lines.length;
        if (n > 1) {
            Paint.FontMetrics fm = new Paint.FontMetrics();
            textPaint.getFontMetrics(fm);
            float height = fm.descent - fm.ascent;
            float baseline = -fm.ascent + outBounds.top;
            float left = outBounds.left;
            float right = outBounds.right;
            float width = outBounds.width();
            for (int i = 1; i < n; ++i) {
                measureLine(lines[i], outBounds);
                float lineWidth = outBounds.width();
                if (lineWidth > width) {
                    width = lineWidth;
                    left = outBounds.left;
                    right = outBounds.right;
                }
            }
            // The space is the unused ascent above the first line's ink plus the descent below the
            // last line's ink.
            spaceBetweenLines = fm.descent - outBounds.bottom + baseline;
            outBounds.left = left;
            outBounds.right = right;
            outBounds.top = 0;
            outBounds.bottom = n * height - spaceBetweenLines;
        }
        return spaceBetweenLines;
    }

    /**
     * Measures the exact outline of the glyphs drawn at the origin; an empty result becomes a 10 x
     * 10 box so a line with no ink still has a nonzero size.
     */
    public RectF measureLine(String text, RectF outBounds) {
        textPath.reset();
        textPaint.getTextPath(text, 0, text.length(), 0, 0, textPath);
        textPath.computeBounds(outBounds, true);
        if (outBounds.width() == 0 || outBounds.height() == 0) {
            outBounds.set(0, 0, 10, 10);
        }
        return outBounds;
    }

	@Override
    public StickerKind getKind() {
        return TEXT_KIND;
    }

    public void setColor(int newColor) {
        color = newColor;
        // Marks only the cached bitmap for re-render, since color does not change layout.
        bitmapDirty = true;
        if (textPaint != null) textPaint.setColor(color);
    }

    /**
     * Runs the layout and rendering steps the current changes require, then draws either the
     * cached bitmap or the line paths.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void drawContent(Canvas canvas, Matrix viewMatrix, Matrix invMatrix, PointF scale) {

        // Hardware-accelerated canvases draw a cached bitmap, others draw the text paths directly
        boolean hw = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated();
        // A mode switch shows up as a missing bitmap on the bitmap path or a leftover one on the
        // direct path; either case calls markDirty(Integer.MAX_VALUE) and rebuilds the shadow.
        if (hw == (textBitmap == null)) {
            markDirty(Integer.MAX_VALUE);
            applyShadow();
        }

        // Only the bitmap path caps the text by the canvas's shorter side.
        float maxImageSide = 0;
        if (hw) {
            maxImageSide = Math.min(canvas.getWidth(), canvas.getHeight());
        }

        // Full relayout on the first draw or after text or typeface changes: size to the
        // rectangle, resize the rectangle to the text, size again with the cap, then lay out the
        // lines.
        if (layoutDirty || lastMatrix == null) {
            if (lastMatrix == null) {
                lastMatrix = new Matrix(viewMatrix);
                fitTextSize(viewMatrix, 0);
            } else {
                lastMatrix.set(viewMatrix);
                // Without change flag 2 the current text size is kept, so new text resizes the
                // rectangle instead of the text.
                if (super.hasChange(2)) {
                    fitTextSize(viewMatrix, 0);
                }
            }
            fitRectangleToText(invMatrix);
            fitTextSize(viewMatrix, maxImageSide);
            layoutLines(viewMatrix, maxImageSide);

            if (hw) {
                renderTextBitmap();
                updateTextMatrix();
            }
        } else if (super.hasChange(2) || matricesDiffer(lastMatrix, viewMatrix, hw)) {
            // Reached on change flag 2 or a matrix change, which on the bitmap path means only a
            // large zoom step.
            if (hw) {
                fitTextSize(viewMatrix, maxImageSide);
                layoutLines(viewMatrix, maxImageSide);
                renderTextBitmap();
                updateTextMatrix();
            } else {
                fitTextSize(viewMatrix, 0);
                layoutLines(viewMatrix, 0);
            }
            lastMatrix.set(viewMatrix);
        } else if (hw) {
            // With the layout unchanged, the bitmap is re-rendered after a color change or flag 4
            // and refitted to the rectangle on flag 5.
            if (bitmapDirty || super.hasChange(4)) {
                applyShadow();
                renderTextBitmap();
            }
            if (super.hasChange(5)) {
                updateTextMatrix();
            }
        } else {
            // Flag 1 only needs the mapped bounds refreshed, while flag 4 lays out the lines
            // again.
            if (super.hasChange(1)) {
                clampBounds(viewMatrix, 0);
            } else if (super.hasChange(4)) {
                layoutLines(viewMatrix, 0);
            }
        }
        // Change flags are cleared here, after every branch has read them.
        clearDirty();

        if (hw) {
            canvas.drawBitmap(textBitmap, textMatrix, super.getPaint());
        } else {
            // A bitmap left over from the bitmap path is freed once drawing is direct.
            if (textBitmap != null && !textBitmap.isRecycled()) {
                textBitmap.recycle();
                textBitmap = null;
            }
            canvas.save();
            // Line paths are relative to bounds, hence the translation.
            canvas.translate(bounds.left, bounds.top);
            int n = lines.length;
            for (int i = 0; i < n; ++i) {
                canvas.drawTextOnPath(lines[i], linePaths[i], charOffsets[i], 0, textPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Splits on newlines, trims each line and drops empty ones, e.g. "  Hi\n\n there " becomes Hi
     * and there; text with no non-empty line throws IllegalArgumentException.
     */
    public void setText(String text) {
        String[] strings = text.split("\n");
        int n = strings.length;
        int nonemptyCount = 0;
        for (int i = 0; i < n; ++i) {
            strings[i] = strings[i].trim();
            if (strings[i].length() > 0) {
                ++nonemptyCount;
            }
        }
        if (nonemptyCount <= 0) {
            throw new IllegalArgumentException("Empty text!");
        }
        // The split array is reused when nothing was dropped.
        if (nonemptyCount == strings.length) {
            lines = strings;
        } else {
            lines = new String[nonemptyCount];
        }
        nonemptyCount = 0;
        for (int i = 0; i < n; ++i) {
            String string = strings[i];
            if (string.length() > 0) {
                lines[nonemptyCount++] = string;
            }
        }
        // The parallel arrays are reallocated only when the line count changes; lineBounds entries
        // are created lazily in layoutLines.
        if (linePaths == null || linePaths.length != nonemptyCount) {
            linePaths = new Path[nonemptyCount];
            for (int i = 0; i < nonemptyCount; ++i) {
                linePaths[i] = new Path();
            }
        }
        if (charOffsets == null || charOffsets.length != nonemptyCount) {
            charOffsets = new float[nonemptyCount];
        }
        if (lineBounds == null || lineBounds.length != nonemptyCount) {
            lineBounds = new RectF[nonemptyCount];
        }
        layoutDirty = true;
    }

    @Override
    public Bundle toBundle() {
        Bundle result = super.toBundle();
        result.putString("text", getText());
        // The paint color is kept equal to color by setColor and initPaint.
        result.putInt("text_color", textPaint.getColor());
        result.putInt("assets_typeface_id", typefaceId);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void drawSticker(Canvas canvas, Matrix viewMatrix, Matrix invMatrix) {
        boolean hw = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated();
        // Bitmap drawing lets the canvas transform and rotate the sticker; direct drawing turns
        // both off and bakes rotation into the line paths.
        setMatrixTransform(hw);
        setRotatable(hw);
        super.drawSticker(canvas, viewMatrix, invMatrix);
    }

    /**
     * Joins the stored lines with newlines, so it returns the trimmed, non-empty form of the text
     * given to setText.
     */
    public String getText() {
        String result;
        int n = lines.length;
        if (n == 1) {
            result = lines[0];
        } else {
            int length = 0;
            for (String line : lines) {
                length += line.length();
            }
            if (length <= 0) {
                throw new IllegalStateException("Invalid text string!");
            }
            StringBuilder sb = new StringBuilder(length + (n - 1));
            for (int i = 0, endIndex = n - 1; i < endIndex; ++i) {
                sb.append(lines[i]).append("\n");
            }
            result = sb.append(lines[n - 1]).toString();
        }
        return result;
    }

    public int getColor() {
        return color;
    }

    public void setTypefaceId(int typefaceId) {
        if (this.typefaceId == typefaceId) {
            return;
        }
        // The same id returns early, an id TypefaceManager rejects throws, and a new one triggers
        // a relayout since glyph sizes change.
        if (!TypefaceManager.isValidFontIndex(context, typefaceId)) {
            throw new IllegalArgumentException("Invalid typeface id!");
        }
        this.typefaceId = typefaceId;
        applyTypeface();
        layoutDirty = true;
    }

    public int getTypefaceId() {
        return typefaceId;
    }
}

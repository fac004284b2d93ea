/*
 * Exercises EditorActivity and its EditorFragment under Robolectric with native graphics: crop,
 * text and decor stickers, removing and restoring stickers, saving through ResultProcessor,
 * retaking the background from another app's image, mode toggles, and some model and widget rules.
 * Each editor test builds a TwoImage from JPEGs written into the files directory and opens the
 * activity with it. It then waits until the background shows as a CropDrawable before acting.
 * Touches go straight to the stickers view, buttons are clicked on the fragment's root view or the
 * latest popup, and each action is followed by idling the main looper. Saves are checked by
 * draining started services for a ResultProcessor intent. Where needed, the test also runs that
 * service and polls the store.
 */
package com.norvenia.photwo.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvenia.photwo.EditorActivity;
import com.norvenia.photwo.SticksCollection;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.controls.CropDrawable;
import com.norvenia.photwo.controls.ListColorPicker;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.model.EditorMode;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.service.ResultProcessor;
import com.norvenia.photwo.service.ResultProcessorTest;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.Touch;
import com.norvenia.stickers.controls.TextSticker;
import com.norvenia.stickers.models.StickerKind;

import com.viewpagerindicator.DrawablePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import it.sephiroth.android.library.widget.HListView;

import host.device.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The editor's jobs (crop, text sticker, delete and undo, save, retake from a picked image) and
 * the rules they rest on, through EditorActivity and its fragment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /** Another app's images: content://picked/NAME serves files/NAME, typed by its extension. */
    public static class Picked extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".jpg") ? "image/jpeg" : "text/plain"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens files/NAME read-only, so a test serves a file by first writing it with jpeg().
            // A missing file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Runs before each test, before open() starts any activity.
        MediaStoreProvider.install();
    }

    /**
     * Set by open() to the running activity and the fragment in its content frame. Calling open()
     * again replaces both.
     */
    private EditorActivity activity;
    private EditorFragment editor;

    /**
     * A 60 x 80 JPEG in one colour.
     */
    private static File jpeg(String name, int color) throws Exception {
        return jpeg(name, 60, 80, color, color);
    }

    /** A width x height JPEG: its left half in one colour, its right half in another. */
    private static File jpeg(String name, int width, int height, int left, int right) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with the right colour, then its left half is painted over.
        // width / 2 is integer division, so at 120 px columns 0 to 59 take the left colour and 60
        // to 119 the right.
        b.eraseColor(right);
        new Canvas(b).drawRect(0, 0, width / 2, height, paint(left));
        FileOutputStream out = new FileOutputStream(f);
        // JPEG at quality 90 is lossy, so colours read back are close to the drawn ones but not
        // exact.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private static Bundle imageSticker(TwoImage image, File file) {
        Bundle b = new Bundle();
        // initBundleForKind fills an image-sticker bundle for this image at 0.3f. image_uri is put
        // afterwards, so it names the given file whatever the init wrote.
        image.initBundleForKind(RuntimeEnvironment.getApplication(), b, StickerKind.Image, 0.3f);
        b.putParcelable("image_uri", Uri.fromFile(file));
        return b;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    private static TwoImage collage() throws Exception {
        TwoImage image = new TwoImage();
        // Each call rewrites bg.jpg and collage.jpg in the files directory, so every collage
        // shares those two files.
        image.setPath(jpeg("bg.jpg", 0xff3366cc).getAbsolutePath());
        image.setCachedPath(jpeg("collage.jpg", 0xff336600).getAbsolutePath());
        return image;
    }

    private void open(int imageStickers) throws Exception {
        TwoImage image = collage();
        // Each sticker gets its own file, s0.jpg, s1.jpg and so on, all in one colour.
        for (int i = 0; i < imageStickers; i++) {
            image.addBundle(imageSticker(image, jpeg("s" + i + ".jpg", 0xffcc3300)));
        }
        open(image);
    }

    private void open(TwoImage image) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("EXTRA_TWO_IMAGE", image);
        // setup() takes the activity through create, start and resume. The fragment is then
        // fetched from R.id.content_frame.
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        editor = (EditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Tests act only once the stickers view holds a CropDrawable. open() takes that as the
        // sign that the background has loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return editor.stickersView.getImageDrawable() instanceof CropDrawable; }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first without waiting. Then come up to 500 rounds of a 20 ms
        // sleep and a main-looper idle, about ten seconds, so results posted from other threads
        // get delivered. The final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one event; xy holds x, y for each finger down. */
    private void touch(int action, float... xy) {
        // Touch.event takes x, y pairs, one pair per finger down. The event is recycled once
        // dispatched.
        MotionEvent e = Touch.event(action, xy);
        editor.stickersView.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Two fingers around (x, y) spread from 40 to 80 px apart and turn by 90 degrees. */
    private void pinch(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x - 20, y);
        // The pointer index shifted into the action marks finger 1 as the one going down. Both
        // fingers' positions are passed.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        touch(MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40);
        // Finger 1 lifts first; finger 0 then ends the gesture with ACTION_UP at its last
        // position.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 40, x, y + 40);
        touch(MotionEvent.ACTION_UP, x, y - 40);
        idle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Five equal MOVE steps. A drag from (100, 100) to (140, 130) passes (108, 106), (116,
        // 112) and so on, and ends on the target before ACTION_UP.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    private void click(int id) {
        // Buttons are found on the editor's root view. Idling afterwards lets the click's posted
        // work finish before the test checks state.
        editor.rootView.findViewById(id).performClick();
        idle();
    }

    private static View popupView() {
        // Robolectric keeps the most recently shown popup. The add menu, the undo offer and the
        // perspective tools are each read from it right after they appear.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** The next ResultProcessor start, or null. */
    private Intent savedCollage() {
        // Started services are consumed as they are read. Services of other classes before it are
        // dropped, and a second call never returns the same intent.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().endsWith("ResultProcessor")) return i;
        }
        return null;
    }

    @Test
    public void cropPansTheBackgroundAcceptKeepsItBackCancels() throws Exception {
        open(0);
        // Centre of the stickers view in pixels.
        float cx = editor.stickersView.getWidth() / 2f, cy = editor.stickersView.getHeight() / 2f;
        // a tap on the background selects it, crop then pans it
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_UP, cx, cy);
        click(R.id.button_mode_crop);
        // The background tap sets BACKGROUND mode, and crop is a flag on top of it.
        assertEquals(EditorMode.Mode.BACKGROUND, editor.mode.getMode());
        assertTrue(editor.mode.isCropMode());
        pinch(cx, cy);
        drag(cx, cy, cx + 40, cy + 30);
        // Accept closes crop mode. saveToTwoImage then copies the view's state into editor.image,
        // where the crop rect and rotation can be read.
        click(R.id.accept);
        assertFalse(editor.hasActiveMode());
        editor.stickersView.saveToTwoImage();
        RectF accepted = new RectF(editor.image.getCropRect());
        float rotation = editor.image.getBackgroundRotation();
        // The crop rect is in background units. After zooming in by 2 its width is below 1, and
        // the drag leaves its left edge past 0.
        assertTrue(accepted.width() < 1f && accepted.left > 0f);
        // With a delta of 1, this asserts that the rotation differs from 0 by more than one
        // degree, which the quarter-turn pinch gives.
        assertNotEquals(0f, rotation, 1f);

        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_UP, cx, cy);
        click(R.id.button_mode_crop);
        pinch(cx, cy);
        drag(cx, cy, cx - 50, cy - 20);
        // Back while in crop mode cancels the mode instead of leaving the editor. The second pinch
        // and drag are dropped, so crop rect and rotation match the accepted ones exactly.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        editor.stickersView.saveToTwoImage();
        assertEquals(accepted, editor.image.getCropRect());
        assertEquals(rotation, editor.image.getBackgroundRotation(), 0f);
    }

    @Test
    public void textStickerTakesTheTypedTextAFontAndAColour() throws Exception {
        open(0);
        click(R.id.add);
        // The add button opens a popup. Its add_text entry puts the editor in TEXT mode and opens
        // EditTextDialog inside TextStickersFragment's child fragment manager.
        popupView().findViewById(R.id.add_text).performClick();
        idle();
        assertEquals(EditorMode.Mode.TEXT, editor.mode.getMode());
        TextStickersFragment text = (TextStickersFragment) editor.getFragmentManager().findFragmentByTag(TextStickersFragment.TAG);
        EditTextDialog dialog = (EditTextDialog) text.getChildFragmentManager().findFragmentByTag(EditTextDialog.TAG);
        ((EditText) dialog.getView().findViewById(android.R.id.text1)).setText("Hi \u263A there");
        dialog.getView().findViewById(R.id.save).performClick();
        idle();
        TextSticker sticker = (TextSticker) editor.stickersView.getFocusedSticker();
        // Only the symbol is stripped. Both spaces around it stay, leaving two spaces between the
        // words.
        assertEquals("Hi  there", sticker.getText());

        text.rootView.findViewById(R.id.font).performClick();
        idle();
        HListView fonts = (HListView) text.rootView.findViewById(R.id.popup).findViewById(android.R.id.list);
        // Item 1 of the font list becomes the sticker's typeface id 1.
        fonts.performItemClick(null, 1, fonts.getAdapter().getItemId(1));
        assertEquals(1, sticker.getTypefaceId());

        text.rootView.findViewById(R.id.color).performClick();
        idle();
        ListColorPicker picker = (ListColorPicker) ((android.view.ViewGroup) text.rootView.findViewById(R.id.popup)).getChildAt(0);
        HListView swatches = (HListView) picker.findViewById(android.R.id.list);
        // The colour list's item id is the colour value itself, so the cast int is what the
        // sticker must take.
        int colour = (int) swatches.getAdapter().getItemId(2);
        swatches.performItemClick(null, 2, colour);
        assertEquals(colour, sticker.getColor());
    }

    @Test
    public void stickerDraggedOntoPlusIsDeletedAndUndoBringsItBack() throws Exception {
        open(0);
        TextSticker sticker = new TextSticker(activity, "Hello");
        editor.stickersView.addSticker(sticker);
        editor.stickersView.selectSticker(sticker);
        idle();
        RectF r = sticker.getRectangle();
        // Sticker rectangles are relative to the view, from 0 to 1. Multiplying by its width and
        // height gives the pixel centre to drag from.
        float x = r.centerX() * editor.stickersView.getWidth(), y = r.centerY() * editor.stickersView.getHeight();
        Rect plus = new Rect();
        editor.plusControl.getHitRect(plus);
        // Dropping the sticker on the centre of the plus control removes it.
        drag(x, y, plus.centerX(), plus.centerY());
        assertEquals(0, editor.stickersView.getStickersCount());

        // After the removal, the latest popup offers undo, which brings the sticker back with its
        // text.
        popupView().findViewById(R.id.undo).performClick();
        idle();
        assertEquals(1, editor.stickersView.getStickersCount());
        editor.stickersView.saveToTwoImage();
        assertEquals("Hello", editor.image.getBundles()[0].getString("text"));
    }

    @Test
    public void saveOfANewBackgroundAsksReplaceOrCopyAndUnchangedSavesNothingTillAChange() throws Exception {
        open(0);
        TwoImage original = editor.image.copyImage();
        // The stored copy stands for the original collage, whose row and result file must survive
        // the copy-save below.
        new CollageStore(activity).save(original);
        // a new background drops one of the original's images, so replace or copy is asked
        String background = jpeg("new.jpg", 0xff00cc00).getAbsolutePath();
        editor.image.setPath(background);
        // The path is changed directly, so updateSaveButton(false) is called before the save
        // button is clicked.
        editor.updateSaveButton(false);
        click(R.id.save);
        // The negative button chooses copy. Its intent has no REPLACING extra, and its content
        // extra holds the collage with the new background.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent copy = savedCollage();
        assertNull(copy.getParcelableExtra("android.intent.extra.REPLACING"));
        TwoImage saved = copy.getParcelableExtra("com.norvenia.photwo.NewResultActivity.content");
        assertEquals(background, saved.getPath());
        // the copy, once processed, is a new row with its file; the original's row and file remain
        final String path = copy.getStringExtra("com.norvenia.photwo.NewResultActivity.path");
        final CollageStore store = new CollageStore(activity);
        // The copy intent is fed straight to ResultProcessor. The wait ends once the store has a
        // row at the path extra.
        Robolectric.buildService(ResultProcessor.class, copy).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return store.findByPath(path) != null; }
        });
        assertTrue(new File(path).length() > 0);
        // A different id from the original shows the copy went in as a new row and did not replace
        // it.
        assertNotEquals(original.getId(), store.findByPath(path).getId());
        assertNotNull(store.findByPath(original.getCachedPath()));
        assertTrue(new File(original.getCachedPath()).exists());

        // A new editor on an unchanged collage: save starts no ResultProcessor.
        open(0);
        click(R.id.save);
        assertNull(savedCollage());
        // a text added after that is still a change to save
        editor.stickersView.addSticker(new TextSticker(activity, "Hello"));
        // saveToTwoImage moves the new sticker into editor.image, and the save that follows does
        // start a ResultProcessor.
        editor.stickersView.saveToTwoImage();
        click(R.id.save);
        assertNotNull(savedCollage());
    }

    @Test
    public void retakeCopiesAPickedContentUriIntoTheAppAndRefusesOtherTypes() throws Exception {
        Robolectric.setupContentProvider(Picked.class, "picked");
        jpeg("picked.jpg", 0xffffcc00);
        // notes.txt holds JPEG bytes too. Its refusal below therefore rests on the text/plain type
        // that Picked reports, not on the contents.
        jpeg("notes.txt", 0xffffcc00);
        open(0);
        // Asking for a gallery image as the new background starts an ACTION_PICK for a result.
        editor.onResultSelected(RetakeDialog.ActionType.EDIT, RetakeDialog.TargetType.BG, RetakeDialog.ResultType.GALLERY);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/picked.jpg")));
        // The wait ends when the path in editor.image changes away from the one held here.
        final String old = editor.image.getPath();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return !old.equals(editor.image.getPath()); }
        });
        File copied = new File(editor.image.getPath());
        // editor.image now names a file of the same length as the served picked.jpg, a copy taken
        // from the content Uri.
        assertEquals(new File(activity.getFilesDir(), "picked.jpg").length(), copied.length());

        editor.onResultSelected(RetakeDialog.ActionType.EDIT, RetakeDialog.TargetType.BG, RetakeDialog.ResultType.GALLERY);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/notes.txt")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getLatestToast() != null; }
        });
        // The refused pick shows wrong_image_format and leaves the background on the earlier copy.
        assertEquals(activity.getString(R.string.wrong_image_format), ShadowToast.getTextOfLatestToast());
        assertEquals(copied.getPath(), editor.image.getPath());
    }

    @Test
    public void aDecorStickerPickedFromTheCollectionIsAdded() throws Exception {
        open(0);
        click(R.id.add);
        // add_sticker starts SticksCollection for a result.
        popupView().findViewById(R.id.add_sticker).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SticksCollection.class.getName(), pick.getComponent().getClassName());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("sticker://decor/star")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return editor.stickersView.getImageStickersCount() == 1; }
        });
        editor.stickersView.saveToTwoImage();
        assertEquals(Uri.parse("sticker://decor/star"), editor.image.getBundles()[0].getParcelable("image_uri"));
    }

    @Test
    public void flipHorizontalMirrorsTheSelfieInTheSavedCollage() throws Exception {
        TwoImage image = collage();
        // A 120 x 160 selfie, red on its left half and green on its right, as the only image
        // sticker.
        image.addBundle(imageSticker(image, jpeg("selfie.jpg", 120, 160, Color.RED, Color.GREEN)));
        open(image);
        RectF r = editor.image.getBundles()[0].getParcelable("rectangle");
        float x = r.centerX() * editor.stickersView.getWidth(), y = r.centerY() * editor.stickersView.getHeight();
        // The bundle rectangle is relative, so scaling by the view size gives the pixel point used
        // to find and select the sticker.
        editor.stickersView.selectSticker(editor.stickersView.findStickerAt(x, y));
        idle();
        // the flip alone is no change to save: the selfie is also set straight
        click(R.id.button_mode_perspective);
        popupView().findViewById(R.id.button_no_rotation).performClick();
        popupView().findViewById(R.id.button_flip_horizontal).performClick();
        // a tap on the selfie has the editor take in the changes
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        click(R.id.accept);
        // Advances the main looper clock by 300 ms, so work posted with a delay after accept runs
        // before the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(R.id.save);

        // The save intent runs through ResultProcessor. The collage file at its path is decoded
        // once the store has its row.
        final Intent save = savedCollage();
        final String path = save.getStringExtra("com.norvenia.photwo.NewResultActivity.path");
        Robolectric.buildService(ResultProcessor.class, save).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return new CollageStore(activity).findByPath(path) != null; }
        });
        Bitmap saved = BitmapFactory.decodeFile(path);
        // the selfie's red left half is drawn on the right of its rect, its green right half on the left
        assertTrue(ResultProcessorTest.colorAt(Color.GREEN, saved, r.left + r.width() * 0.3f, r.centerY()));
        assertTrue(ResultProcessorTest.colorAt(Color.RED, saved, r.left + r.width() * 0.7f, r.centerY()));
    }

    @Test
    public void progressSetBeforeTheDialogHasItsViewsIsShownOnceItHas() throws Exception {
        open(0);
        ResultProgressFragment progress = new ResultProgressFragment();
        progress.setArguments(new Bundle());
        progress.show(activity.getSupportFragmentManager(), "ResultProgressFragment");
        // setStatus is called right after show(), before the dialog's views exist. After idling,
        // the stored text must appear in text1.
        progress.setStatus("Saving", 40);
        idle();
        assertEquals("Saving", ((TextView) progress.getView().findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void theLargeFrameIndicatorBindsAPagerWhoseIconsHaveNotLoaded() {
        class NoIcons extends PagerAdapter implements IconPagerAdapter {
            @Override public int getCount() { return 0; }
            @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
            @Override public int getIconCount() { return 0; }
            @Override public Drawable getIcon(int index) { return null; }
        }
        // A pager whose adapter has no pages and no icons.
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new NoIcons());
        // binding and a page set on it select nothing, and do not throw
        new DrawablePageIndicator(RuntimeEnvironment.getApplication()).setViewPager(pager, 3);
    }

    @Test
    public void modeFlagsToggleFromTheirButtons() throws Exception {
        // One image sticker gives a foreground to select, and selecting it sets FOREGROUND mode.
        open(1);
        RectF r = editor.image.getBundles()[0].getParcelable("rectangle");
        float x = r.centerX() * editor.stickersView.getWidth(), y = r.centerY() * editor.stickersView.getHeight();
        editor.stickersView.selectSticker(editor.stickersView.findStickerAt(x, y));
        idle();
        assertEquals(EditorMode.Mode.FOREGROUND, editor.mode.getMode());
        // Each mode button toggles its own flag, and a second click clears it.
        click(R.id.button_mode_perspective);
        assertTrue(editor.mode.isPerspectiveMode());
        click(R.id.button_mode_perspective);
        assertFalse(editor.mode.isPerspectiveMode());
        click(R.id.button_mode_crop);
        assertTrue(editor.mode.isCropMode());
        click(R.id.button_mode_crop);
        assertFalse(editor.mode.isCropMode());
        // one sub-mode at a time: perspective replaces opacity
        click(R.id.button_opacity);
        assertTrue(editor.mode.isOpacityMode());
        click(R.id.button_mode_perspective);
        assertTrue(editor.mode.isPerspectiveMode() && !editor.mode.isOpacityMode());
        assertEquals(EditorMode.Mode.FOREGROUND, editor.mode.getMode());
    }

    @Test
    public void textDialogStripsSymbolsAndDropsAStickerLeftEmpty() throws Exception {
        open(0);
        // addTextSticker adds a sticker holding the default add_text text and opens the text
        // dialog, as the assertion below expects.
        editor.addTextSticker();
        idle();
        TextStickersFragment text = (TextStickersFragment) editor.getFragmentManager().findFragmentByTag(TextStickersFragment.TAG);
        EditTextDialog dialog = (EditTextDialog) text.getChildFragmentManager().findFragmentByTag(EditTextDialog.TAG);
        ((EditText) dialog.getView().findViewById(android.R.id.text1)).setText("\u2764\u2764");
        assertEquals(activity.getString(R.string.add_text), ((TextSticker) editor.stickersView.getFocusedSticker()).getText());
        // Two heart symbols strip to nothing, and saving empty text removes the sticker.
        dialog.getView().findViewById(R.id.save).performClick();
        idle();
        assertEquals(0, editor.stickersView.getStickersCount());
    }

    @Test
    public void imageCopyEqualityAndCroppedBundleKeepWhatTheImageHas() throws Exception {
        TwoImage image = collage();
        image.setEnabled(true);
        Bundle sticker = imageSticker(image, jpeg("s.jpg", 0xffcc3300));
        image.addBundle(sticker);
        // With an image sticker already present, ensureCroppedBundle leaves the bundles alone, so
        // the same object stays at index 0.
        image.ensureCroppedBundle(RuntimeEnvironment.getApplication());
        assertSame(sticker, image.getBundles()[0]);
        // the cropped image of a working copy that has none is still the original's
        image.setLocalPath("/pics/selfie.jpg");
        TwoImage bare = new TwoImage();
        bare.setPath(image.getPath());
        // The working copy has a local path the bare image lacks, yet containsImagesOf holds when
        // the paths match.
        assertTrue(image.containsImagesOf(bare));

        TwoImage copy = image.copyImage();
        // copyImage is equal to its source, and a changed crop rect breaks that equality, so crop
        // takes part in equals.
        assertEquals(image, copy);
        copy.setCropRect(new RectF(0, 0.2f, 1, 0.8f));
        assertNotEquals(image, copy);
        copy.setBundles(null);
        // A copy whose bundles are set to null reports that it needs one.
        assertTrue(copy.needsBundle());
    }

    @Test
    public void noPhotoStickerIsAddedPastTheLimit() throws Exception {
        // Opens with as many image stickers as the limit allows. Adding a gallery image is then
        // refused with a toast, and no picker is started.
        open(UiUtils.getMaxStickers(RuntimeEnvironment.getApplication()));
        click(R.id.add);
        popupView().findViewById(R.id.add_gallery_image).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_max_photos_reached), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

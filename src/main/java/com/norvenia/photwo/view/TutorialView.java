/*
 * Overlay for one tutorial screen: it fades in a translucent background and inflates the layout
 * chosen by the TutorialScreen and the device language. It then adjusts its direct children by
 * string tags containing "header", "move" or "rotate". dismiss stores a checkbox value when the
 * layout has one, marks the screen as shown, removes the view from its parent with a delay and
 * fires the ActionListener once. For WIZARD_0 and GEO_TAGGING touches are handled normally; for
 * any other screen an intercepted touch dismisses the overlay.
 */
package com.norvenia.photwo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvenia.photwo.UserPreference;
import com.norvenia.photwo.camera.OrientationManager;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.utils.FrameList;
import com.norvenia.photwo.utils.TutorialPrefs;
import com.norvenia.photwo.utils.UiUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TutorialView extends FrameLayout {
    private final TutorialScreen screen;
    private ActionListener callbacks;
    private View.OnClickListener closeClickListener = new TutorialClickListener(this);

    public TutorialView(Context context, TutorialScreen screen, ActionListener callbacks) {
        this(context, screen, 0, callbacks);
    }

    public TutorialView(Context context, TutorialScreen screen) {
        this(context, screen, 0, null);
    }

    public TutorialView(Context context, TutorialScreen screen, int angle) {
        this(context, screen, angle, null);
    }

    /**
     * Order matters: initViews inflates the children that highlightHeaders and rotateViews then
     * scan, so both would find nothing if they ran earlier.
     */
    public TutorialView(Context context, TutorialScreen screen, int angle, ActionListener callbacks) {
        super(context);
        this.screen = screen;

        this.setCallbacks(callbacks);
        this.initViews();
        this.highlightHeaders();
        this.rotateViews(angle, angle);
    }

    /**
     * Returns whether the view was a tutorial and so was dismissed; other views are left alone.
     */
    public static boolean dismissIfTutorial(View child) {
        if (child instanceof TutorialView) {
            ((TutorialView) child).dismiss();
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        this.setId(R.id.tutorial_view);
        TransitionDrawable background = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new ColorDrawable(Color.argb(136, 0, 0, 0))
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(background);
        } else {
            this.setBackgroundDrawable(background);
        }

        background.startTransition(600);
        // Languages whose code begins with one of the listed codes get the localized layouts, so
        // "de" matches and "en" does not.
        boolean localized = getResources().getConfiguration().locale.getLanguage().matches("(de|es|fr|it|ja|ko|pt|ru|th|zh).*");
        inflate(getContext(), this.screen.getLayout(localized), this);

        // Not every layout has a close button, so the listener is attached only when one is found.
        View view = this.findViewById(android.R.id.closeButton);
        if (view != null) {
            view.setOnClickListener(closeClickListener);
        }

        this.addPageIndicator();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addPageIndicator() {
        // Only the frame-switch screen gets a dot indicator, and its count is fixed to the size of
        // FrameList.FRAMES.
        if (this.screen != TutorialScreen.SWITCH_FRAME) {
            return;
        }

        CirclePageIndicator pageIndicator = new CirclePageIndicator(getContext());
        pageIndicator.setStaticCount(FrameList.FRAMES.size());
        pageIndicator.setStrokeColor(getResources().getColor(R.color.dot_active));
        pageIndicator.setFillColor(getResources().getColor(R.color.border_dot_active));

        // The indicator spans the full width at the bottom, with 20 dp padding on all sides and a
        // 30 dp bottom margin.
        int padding = UiUtils.dpToPx(20);
        pageIndicator.setPadding(padding, padding, padding, padding);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;

        lp.bottomMargin = UiUtils.dpToPx(30);
        addView(pageIndicator, lp);

        pageIndicator.invalidate();
    }

    private void removeFromParent() {
        ViewParent parent = this.getParent();
        if (parent instanceof ViewGroup) {
            // Removal goes through UiUtils.removeViewDelayed rather than happening at once.
            UiUtils.removeViewDelayed((ViewGroup) parent, this);
        }
    }

    public void highlightHeaders() {
        // Matches any one of the three symbols given in the pattern.
        Pattern p = Pattern.compile("(" + "\u2776" + "|" + "\u2777" + "|" + "\u2778" + ")");

        int childCount = this.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View v = this.getChildAt(index);
            // Only direct children are visited. Tags are matched with contains, so one tag can
            // select a view for several passes, as in "header rotate".
            if (v != null && v instanceof TextView && v.getTag() instanceof String && ((String) v.getTag()).contains("header")) {
                TextView tv = (TextView) v;
                Matcher m = p.matcher(tv.getText().toString());
                if (m.find()) {
                    // Only the first matching symbol is enlarged, to 1.5 times the text size;
                    // later symbols keep their size.
                    int indexOfFirstSymbol = m.start(1);

                    Spannable sp = new SpannableString(tv.getText());
                    sp.setSpan(new RelativeSizeSpan(1.5f),
                            indexOfFirstSymbol, indexOfFirstSymbol + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(sp);
                }
            }
        }
    }

    /**
     * Each direct child whose tag contains "move" gets new wrap-content, top-left params offset by
     * p.x and p.y. Any earlier margins or gravity on that child are discarded.
     */
    public void layoutMoveViews(Point p) {
        int childCount = this.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View v = this.getChildAt(index);
            if (v != null && v.getTag() instanceof String && ((String) v.getTag()).contains("move")) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                lp.setMargins(p.x, p.y, 0, 0);
                v.setLayoutParams(lp);
            }
        }
    }

    /**
     * Integer.MIN_VALUE for either angle is treated as 0 before animating. Returns true if at
     * least one tagged child was animated.
     */
    public boolean rotateViews(int oldOrientation, int newOrientation) {
        boolean rotatedOnce = false;

        if (oldOrientation == Integer.MIN_VALUE) {
            oldOrientation = 0;
        }

        if (newOrientation == Integer.MIN_VALUE) {
            newOrientation = 0;
        }

        int childCount = this.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View v = this.getChildAt(index);
            if (v != null && v.getTag() instanceof String && ((String) v.getTag()).contains("rotate")) {
                OrientationManager.animateRotation(v, oldOrientation, newOrientation);
                rotatedOnce = true;
            }
        }

        return rotatedOnce;
    }

    /**
     * May run more than once, because onInterceptTouchEvent calls it on each intercepted touch
     * until removal. The preferences are rewritten each time, but the listener is cleared after
     * its first call, so onAction fires once.
     */
    public void dismiss() {
        CheckBox checkBox = (CheckBox) this.findViewById(android.R.id.checkbox);
        if (checkBox != null) {
            // The checkbox value is saved as the record-location preference.
            UserPreference.setRecordLocation(getContext(), checkBox.isChecked());
        }

        TutorialPrefs.setTutorialShown(getContext(), this.screen, true);

        if (this.getParent() instanceof ViewGroup) {
            this.removeFromParent();
        }

        if (this.callbacks != null) {
            this.callbacks.onAction();
            this.callbacks = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // A NullPointerException while drawing is logged, and the frame is skipped.
            super.draw(canvas);
        } catch (NullPointerException e) {
            Log.e("TakePictureView", "TakePictureView.draw():" + e);
        }
    }

    public TutorialScreen getTutorialScreen() {
        return screen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // WIZARD_0 and GEO_TAGGING keep normal interception, so their children handle touches. Any
        // other screen dismisses on an intercepted event and returns false, so the event still
        // reaches the children.
        switch (this.screen) {
            case WIZARD_0:
            case GEO_TAGGING:
                return super.onInterceptTouchEvent(ev);
            default:
                this.dismiss();
                return false;
        }
    }

    public void setCallbacks(ActionListener callbacks) {
        this.callbacks = callbacks;
    }

    public enum TutorialScreen {
        WIZARD_0,
        WIZARD_1,
        WIZARD_2,
        WIZARD_3,
        SKIP,
        SWITCH_FRAME,
        PINCH,
        GEO_TAGGING;

        /**
         * Starts from the localized first wizard layout. PINCH and GEO_TAGGING use a single layout
         * whatever the flag, while WIZARD_0 and the default case switch to the plain layout when
         * not localized.
         */
        public int getLayout(boolean localized) {
            int res = R.layout.tutorial_localized_wizard_0;
            switch (this) {
                case WIZARD_0:
                    if (!localized) {
                        res = R.layout.tutorial_wizard_0;
                    }
                    break;
                case WIZARD_1:
                    res = localized ? R.layout.tutorial_localized_wizard_1 : R.layout.tutorial_wizard_1;
                    break;
                case WIZARD_2:
                    res = localized ? R.layout.tutorial_localized_wizard_2 : R.layout.tutorial_wizard_2;
                    break;
                case WIZARD_3:
                    res = localized ? R.layout.tutorial_localized_wizard_3 : R.layout.tutorial_wizard_3;
                    break;
                case SKIP:
                    res = localized ? R.layout.tutorial_localized_skip : R.layout.tutorial_skip;
                    break;
                case SWITCH_FRAME:
                    res = localized ? R.layout.tutorial_localized_switch_frame : R.layout.tutorial_switch_frame;
                    break;
                case PINCH:
                    res = R.layout.tutorial_pinch;
                    break;
                case GEO_TAGGING:
                    res = R.layout.tutorial_localized_geotagging;
                    break;
                default:
                    if (!localized) {
                        res = R.layout.tutorial_wizard_0;
                    }
                    break;
            }

            return res;
        }
    }
}

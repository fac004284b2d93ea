/*
 * Self-timer button whose only state is a Timeout value: off, 3 or 10 seconds. cycleTimeout steps
 * to the next value and updates the icon. reset returns to OFF, and getTimeout reports the current
 * delay in milliseconds. init attaches a TimeoutSettingsClickListener bound to this view.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvenia.photwo.camera.selfie_collage.R;

public class TimeoutSettingsButton extends FrameLayout {
    private Timeout timeout = Timeout.OFF;

    public TimeoutSettingsButton(Context context) {
        super(context);
        this.init(context);
    }

    public TimeoutSettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public TimeoutSettingsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and then added with addView, so the XML root's
        // layout attributes are dropped in favor of the FrameLayout defaults.
        View view = inflater.inflate(R.layout.rotatable_view, null);

        this.addView(view);
        // The icon can only be set after inflation, because getRotatable looks up button_ico
        // inside the inflated view.
        this.updateIcon();
        this.setOnClickListener(new TimeoutSettingsClickListener(this));
    }

    final void cycleTimeout() {
        timeout = timeout.next();
        updateIcon();
    }

    private void updateIcon() {
        // Keeps the icon unchanged if timeout is null.
        if (this.timeout != null) {
            this.getRotatable().setImageResource(this.timeout.getIcon());
        }
    }

    public void reset() {
        this.timeout = Timeout.OFF;
        this.updateIcon();
    }

    public ImageView getRotatable() {
        return (ImageView) this.findViewById(R.id.button_ico);
    }

    public long getTimeout() {
        return timeout.getTimeout();
    }

    public enum Timeout {
        OFF,
        _3,
        _10;

        public int getIcon() {
            int icon = 0;
            switch (this) {
                case OFF:
                    icon = R.drawable.ic_timer_0;
                    break;
                case _3:
                    icon = R.drawable.ic_timer_3;
                    break;
                case _10:
                    icon = R.drawable.ic_timer_10;
                    break;
            }
            return icon;
        }

        /**
         * Returns 0, 3000 or 10000 ms for OFF, _3 and _10.
         */
        public long getTimeout() {
            long millis = 0;
            switch (this) {
                case OFF:
                    millis = 0 * 1000;
                    break;
                case _3:
                    millis = 3 * 1000;
                    break;
                case _10:
                    millis = 10 * 1000;
                    break;
            }
            return millis;
        }

        public Timeout next() {
            // Wraps around by ordinal modulo the number of constants: OFF goes to _3, _3 to _10,
            // and _10 back to OFF. A new constant would join the cycle in declaration order.
            int index = (this.ordinal() + 1) % Timeout.values().length;
            return Timeout.values()[index];
        }
    }
}

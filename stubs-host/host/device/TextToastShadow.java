// Stand-in for the text toast of the Android versions the app was written for (before 11): Toast.makeText gives a toast that carries its text view, whose background UiUtils paints.
package host.device;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // Gives the toast a TextView of its own, so getView() is not null when UiUtils paints its
        // background.
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // Resolves the resource first, so both overloads build the same view.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}

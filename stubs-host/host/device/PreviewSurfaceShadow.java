// Stand-in for the display's GPU side of android.view.TextureView under Robolectric, for tests and the start only: the view gets its SurfaceTexture, and its listener hears of it, once it is laid out in a window.
package host.device;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * On a device the surface comes with the first hardware layer, right after the view has a size;
 * Robolectric draws no hardware layers, so here it comes with the first size change in a window.
 */
@Implements(TextureView.class)
public class PreviewSurfaceShadow extends ShadowTextureView {

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        TextureView view = (TextureView) realView;
        // The real TextureView.onSizeChanged runs first through the @Direct reflector. Calling
        // view.onSizeChanged here would come back into this shadow.
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        // Only the first change to a nonzero size while attached makes a surface. Later size
        // changes keep that texture and its buffer size.
        if (view.getSurfaceTexture() == null && width > 0 && height > 0 && view.isAttachedToWindow()) {
            SurfaceTexture texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(width, height);
            // The texture is set before the listener is called, so the listener can read it back
            // from the view.
            view.setSurfaceTexture(texture);
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(texture, width, height);
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}

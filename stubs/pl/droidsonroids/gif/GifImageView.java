// Stand-in for android-gif-drawable, whose native GIF decoder can't load here.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView: an ImageView (a GifDrawable in it shows its
 * first frame, as the native decoder can't load here).
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        // ImageView, not the library's GIF decoder, loads src here.
        super(context, attrs);
    }
}

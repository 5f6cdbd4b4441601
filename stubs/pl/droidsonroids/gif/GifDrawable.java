// Stand-in for android-gif-drawable, whose native GIF decoder can't load here.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable. The library's native GIF decoder can't load
 * here, so it shows the picture's first frame, decoded by BitmapFactory (or the resource drawn as
 * a plain drawable when it is not a bitmap).
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        // Unlike the library's GifDrawable, which extends Drawable and animates natively, this is
        // a BitmapDrawable holding one still image, so nothing animates.
        super(res, firstFrame(res, id));
    }

    private static Bitmap firstFrame(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable;
        try {
            drawable = res.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            throw new IOException(e);
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}

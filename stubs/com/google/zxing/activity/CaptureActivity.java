// Stand-in for the app-embedded zxing scanner screen, which is not served here.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the zxing scanner screen the app embeds. There is no camera scanning here: it asks
 * for a picture (or takes the one in its intent's data), decodes the QR code in it with the served
 * zxing core, and hands the text on to the class-joining screen as the "qr_scan_result" extra,
 * which is where the app reads a scanned code.
 */
public class CaptureActivity extends Activity {

    private static final int REQUEST_PICTURE = 1;
    private static final String RESULT_SCREEN = "com.elneto.mibaby.childinfo.activity.ScanQRAddClass";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            handle(getIntent().getData());
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            handle(data.getData());
        } else {
            finish();
        }
    }

    private void handle(Uri picture) {
        String text = decode(picture);
        if (text == null) {
            Toast.makeText(this, R.string.stubs_qr_not_found, Toast.LENGTH_SHORT).show();
        } else {
            Intent result = new Intent().setClassName(getPackageName(), RESULT_SCREEN);
            result.putExtra("qr_scan_result", text);
            startActivity(result);
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", text));
        }
        finish();
    }

    private String decode(Uri picture) {
        try {
            InputStream in = "file".equals(picture.getScheme())
                    ? new FileInputStream(picture.getPath()) : getContentResolver().openInputStream(picture);
            BitmapFactory.Options options = new BitmapFactory.Options();
            byte[] bytes;
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                bytes = buffer.toByteArray();
            } finally {
                in.close();
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

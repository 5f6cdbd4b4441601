// Stand-in for the telegram gallery picker, which is not served here.
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the telegram gallery picker, written with Android's own classes: it lists the
 * device's pictures from MediaStore (newest first, leaving out the filtered MIME types), lets the
 * user pick one (single mode) or up to the limit, and returns their file paths as the
 * ArrayList&lt;String&gt; extra "PHOTOS".
 */
public class GalleryActivity extends Activity {

    private static final String EXTRA_FILTER = "filter_mime_types";
    private static final String EXTRA_SINGLE = "single_photo";
    private static final String EXTRA_LIMIT = "limit_pick_photo";

    private final List<String> paths = new ArrayList<String>();
    private final ArrayList<String> chosen = new ArrayList<String>();
    private boolean single;
    private int limit;
    private Button done;

    public static void openActivity(Activity activity, String[] filterMimeTypes, boolean singlePhoto, int limitPickPhoto, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(EXTRA_FILTER, filterMimeTypes);
        intent.putExtra(EXTRA_SINGLE, singlePhoto);
        intent.putExtra(EXTRA_LIMIT, limitPickPhoto);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        single = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        limit = single ? 1 : getIntent().getIntExtra(EXTRA_LIMIT, 1);
        loadPaths(getIntent().getStringArrayExtra(EXTRA_FILTER));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(R.string.stubs_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        bar.addView(cancel);
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(chosen);
            }
        });
        if (!single) {
            bar.addView(done);
        }
        root.addView(bar);

        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final Adapter adapter = new Adapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (single) {
                    finishWith(new ArrayList<String>(Arrays.asList(path)));
                    return;
                }
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() < limit) {
                    chosen.add(path);
                } else {
                    Toast.makeText(GalleryActivity.this, getString(R.string.stubs_gallery_limit, limit), Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void loadPaths(String[] filter) {
        List<String> skip = new ArrayList<String>();
        if (filter != null) {
            for (String type : filter) {
                skip.add(type.toLowerCase(Locale.US));
            }
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String type = cursor.getString(1);
                if (path != null && (type == null || !skip.contains(type.toLowerCase(Locale.US)))) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void showCount() {
        done.setText(getString(R.string.stubs_done) + "(" + chosen.size() + "/" + limit + ")");
        done.setEnabled(!chosen.isEmpty());
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putExtra("PHOTOS", result));
        finish();
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            FrameLayout cell = new FrameLayout(GalleryActivity.this);
            cell.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(GalleryActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            image.setImageBitmap(thumbnail(paths.get(position), size));
            cell.addView(image);
            int index = chosen.indexOf(paths.get(position));
            if (index >= 0) {
                TextView mark = new TextView(GalleryActivity.this);
                mark.setText(String.valueOf(index + 1));
                mark.setTextColor(Color.WHITE);
                mark.setGravity(Gravity.CENTER);
                mark.setBackgroundColor(Color.rgb(0x2e, 0x9e, 0x4f));
                cell.addView(mark, new FrameLayout.LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    }

    private static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Displays one help image stretched to the screen width with its aspect ratio kept. onCreate
 * records the screen size and starts SetImageParamsTask, whose background step does nothing. Its
 * onPostExecute runs on the UI thread, resizes imgView through setImageViewParams and then hands
 * the drawable to Glide.
 */
package com.elneto.mibaby.attendance.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.views.ScreenUtils;
import com.elneto.mibaby.utils.Loger;

import java.io.InputStream;

public class AddCardHelpActivity extends AppCompatActivity {

    public ImageView imgView;
    /**
     * Both are set in onCreate before the task starts; setImageViewParams reads screenWidth, so it
     * must be set before sizing runs.
     */
    public int screenWidth, screenHeigh;

    public void back(View view) {
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_help);
        imgView = (ImageView) findViewById(R.id.imgView);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeigh = ScreenUtils.getScreenHeight(this);

        //set imageview params
        SetImageParamsTask setImageParamsTask = new SetImageParamsTask();
        // The view is sized on the UI thread once the task ends, and the image is loaded only
        // after the view has been sized.
        setImageParamsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class SetImageParamsTask extends AsyncTask<String, String, Integer> {

        private SetImageParamsTask() {}

        @Override
        public Integer doInBackground(String... strings) {
            // Nothing is computed here; onPostExecute receives null and ignores its argument.
            return null;
        }

        @Override
        public void onPostExecute(Integer params) {
            super.onPostExecute(params);
            setImageViewParams(AddCardHelpActivity.this, R.drawable.add_card_help);
            // The image loads into imgView after its layout params were set.
            Glide.with(AddCardHelpActivity.this).load(R.drawable.add_card_help).into(imgView);
        }
    }

    /**
     * Sizes imgView to the full screen width at the image's aspect ratio and returns the new
     * height.
     */
    public int setImageViewParams(Context context, int resourceId) {

        InputStream is = context.getResources().openRawResource(resourceId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // This is a bounds-only decode: the stream is read just for outWidth and outHeight, no
        // pixels are allocated, and decodeStream returns no bitmap.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeStream(is, null, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        ViewGroup.LayoutParams para = imgView.getLayoutParams();
        para.width = screenWidth;
        // Multiplying before dividing keeps integer precision: a 1080 px screen and a 750x1334
        // image give 1080*1334/750 = 1921, truncated from 1921.28. imgWidth must be positive for
        // this division.
        para.height = screenWidth * imgHeight / imgWidth;
        Loger.e("getView: ", para.width + "  " + para.height);
        imgView.setLayoutParams(para);
        return para.height;
    }
}

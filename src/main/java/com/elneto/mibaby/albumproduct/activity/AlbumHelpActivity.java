/*
 * Shows one help image stretched to the full screen width, with its height scaled to keep the
 * image's aspect ratio. The sizing and the load happen in onPostExecute of an AsyncTask that has
 * no background work, so both run in a later UI-thread callback rather than inside onCreate. The
 * image's size is read from the resource's bounds alone, without decoding its pixels.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.views.ScreenUtils;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.Loger;

import java.io.InputStream;

public class AlbumHelpActivity extends BabyActivity {

    /**
     * Screen size in pixels, read once in onCreate. Only the width is used for sizing.
     */
    public ImageView imgView;
    public int screenWidth;
    public int screenHeigh;

    public void back(View view){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_help);
        imgView=findViewById(R.id.imgView);

        screenWidth= ScreenUtils.getScreenWidth(this);
        screenHeigh=ScreenUtils.getScreenHeight(this);

        // imgView is sized on the UI thread once the task ends. The help image is loaded only
        // after imgView's height has been set.
        new SetImageParamsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class SetImageParamsTask extends AsyncTask<String,String,Integer>{

        private SetImageParamsTask(){}

        @Override
        public Integer doInBackground(String... strings) {
            // Nothing to compute; the task exists only to reach onPostExecute on the UI thread.
            return null;
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Sizing comes before the load so Glide sees the final view dimensions.
            setImageViewParams(AlbumHelpActivity.this,R.drawable.add_card_help);
            Glide.with(AlbumHelpActivity.this).load(R.drawable.add_card_help).into(imgView);
        }
    }

    public int setImageViewParams(Context context, int resId){

        InputStream is=context.getResources().openRawResource(resId);
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferredConfig= Bitmap.Config.ARGB_8888;
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and returns
        // no bitmap.
        options.inJustDecodeBounds=true;
        options.inSampleSize=1;
        BitmapFactory.decodeStream(is,null,options);
        int imageWidth=options.outWidth;
        int imageHeight=options.outHeight;

        ViewGroup.LayoutParams params=imgView.getLayoutParams();
        params.width=screenWidth;
        // The height keeps the image's aspect ratio at full screen width; for example, width 1080
        // and an image of 720x1600 give 1080*1600/720 = 2400. Multiplying before dividing keeps
        // integer precision.
        params.height=(screenWidth*imageHeight)/imageWidth;
        Loger.e("getView: ",params.width+"  "+params.height);
        imgView.setLayoutParams(params);
        // The computed height is returned, but the call in onPostExecute does not use it.
        return params.height;
    }
}

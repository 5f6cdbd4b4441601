/*
 * Shows a local image full-screen on a background colour supplied by the Intent. It first decodes
 * the file at the "url" path to learn its pixel size. From that size it makes the ImageView as
 * large as possible within the screen while keeping the image's aspect ratio. Glide then loads the
 * same path into the resized view, so the file is read twice.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.views.ScreenUtils;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.Loger;

public class PreviewTemplateActivity extends BabyActivity  {

    public int backgroundColor;
    public int page;
    public ImageView previewImage;
    public int screenWidth;
    public int screenHeigh;

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_template);
        // When the extra is missing, the background defaults to white.
        backgroundColor = getIntent().getIntExtra("backgroundColor", Color.parseColor("#ffffff"));
        View root = findViewById(R.id.activity_preview_template);
        root.setBackgroundColor(backgroundColor);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeigh = ScreenUtils.getScreenHeight(this);
        Loger.e("onCreate: ",screenHeigh+" "+screenWidth);
        page = getIntent().getIntExtra("currentPage", 0);
        String path = getIntent().getStringExtra("url");
        previewImage = (ImageView) findViewById(R.id.previewImage);
        try {
            // decodeFile returns null for a path it cannot decode. In that case the layout params
            // stay as the layout defines them, and Glide still tries to load the path.
            Bitmap bitmap = BitmapFactory.decodeFile(path);// 路径为所要获取图片的路径地址
            if (bitmap != null) {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                Loger.e("onResourceReady: ",w+" "+h);
                // Fit the image inside the screen while keeping its aspect ratio
                ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
                // The two ratios decide which side fills the screen. On a 1080x1920 screen
                // (0.5625), a 2000x1000 image (2.0) gets width 1080 and height 540, while a
                // 600x1200 image (0.5) gets height 1920 and width 960.
                float scAspect = (float) screenWidth / screenHeigh;
                float imgAspect = (float) w / h;
                if (imgAspect > scAspect) {
                    layoutParams.width = screenWidth;
                    // intValue truncates the fractional part, so the computed side can be one
                    // pixel short.
                    layoutParams.height = Float.valueOf(layoutParams.width / imgAspect).intValue();
                } else {
                    layoutParams.height = screenHeigh;
                    layoutParams.width = Float.valueOf(layoutParams.height * imgAspect).intValue();
                }
                Loger.e("onResourceReady2: ",layoutParams.height+" "+layoutParams.width);
                previewImage.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This load runs whether or not the sizing above succeeded.
        Glide.with(this).load(path).into(previewImage);

    }
    

}

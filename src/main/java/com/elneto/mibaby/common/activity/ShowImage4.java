/*
 * Shows one image from the URL in the "imgUrl" intent extra and lets the user save it to external
 * storage. Glide decodes the bitmap, and the view is sized to the screen width minus 26 dp with
 * the bitmap's aspect ratio kept. A save tap goes through downImage, which drops repeated taps,
 * and then downloadImg shows a non-cancelable progress dialog and runs download on a worker
 * thread. On success the worker posts a message to handler, which runs on the main thread,
 * dismisses the dialog and shows a toast; progressDialog is the state shared by these steps.
 */
package com.elneto.mibaby.common.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.views.ScreenUtils;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowImage4 extends BabyActivity {

	public ImageView imgView;
	public ProgressDialog progressDialog;
	public ImageView imgBtn;
	public String imgUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image4);
		imgUrl = getIntent().getStringExtra("imgUrl");
		imgBtn = (ImageView) findViewById(R.id.save);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				downImage();
			}
		});
		imgView = (ImageView) findViewById(R.id.imgView);
		// Glide loads asynchronously and calls back later on the main thread, so the setScaleType
		// call below runs before the bitmap arrives.
		Glide.with(this).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				int w = resource.getWidth();
				int h = resource.getHeight();
				ViewGroup.LayoutParams lp = imgView.getLayoutParams();
				lp.width = ScreenUtils.getScreenWidth(ShowImage4.this) - DisplayUtils.Dp2Px(ShowImage4.this,26);
				// Height follows the bitmap's aspect ratio: with a width of 1054 px and a
				// 2000×1500 bitmap, height is 1054*1500/2000 = 790. Multiplying before dividing
				// keeps integer precision.
				lp.height = lp.width * h / w;
				imgView.setLayoutParams(lp);
				imgView.setImageBitmap(resource);
			}
		});
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Time in ms of the last accepted save tap; it starts at 0, so the first tap always passes.
	 */
	public long lastClick;
	public void downImage() {
		// A tap within 1000 ms of the last accepted one is dropped, so quick double taps start
		// only one dialog and one download thread.
		if (System.currentTimeMillis() - lastClick <= 1000) {
            return;//防止重复点击。
        }
        lastClick = System.currentTimeMillis();
		downloadImg(imgUrl);
	}


	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where the dialog and toast calls must happen.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Must match the what value set by the worker thread in downloadImg.
			if (msg.what == 20151118) {
				progressDialog.dismiss();
				Toast.makeText(ShowImage4.this, "下载完成,图片已保存到图库", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void downloadImg(final String url) {
		// Each download creates a new dialog and replaces the field; the handler and the catch
		// block dismiss whichever one is current.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("下载中...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MibabyImages/";
					// The file name is the current time in ms, so successive saves get distinct
					// names and download's exists check normally passes.
					String tempPath = System.currentTimeMillis() + ".jpg";
					String saveName = savePath + tempPath;
					// download logs and rethrows its exceptions, so this message is posted
					// only when it returns normally.
					download(url, saveName);
					Message msg = handler.obtainMessage();
					msg.what = 20151118;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					// On failure only the dialog is dismissed; no toast is shown.
					progressDialog.dismiss();
				}

			}
		}).start();
	}

	/**
	 * Streams the URL into saveFilePath in 4 KB chunks, then asks the media scanner to index the
	 * file. It writes only when the file does not exist yet. Failures are logged here and
	 * rethrown.
	 */
	public void download(String imgUrl, String saveFilePath) throws Exception {

		URL url;
		HttpURLConnection connection = null;
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			url = new URL(imgUrl);
			connection = (HttpURLConnection) url.openConnection();
			in = connection.getInputStream();

			File file = new File(saveFilePath);
			if (!file.exists()) {
				// Creates the MibabyImages directory on first use.
				file.getParentFile().mkdirs();
				file.createNewFile();
				fos = new FileOutputStream(file);

				byte[] tmp = new byte[1024 * 4];
				int i;

				// read returns -1 at end of stream; otherwise i is the number of bytes filled,
				// which can be less than 4096, so only that many are written.
				while ((i = in.read(tmp)) != -1) {
					fos.write(tmp, 0, i);
				}

				fos.flush();

				// The broadcast asks the media scanner to index the new file so that it appears in
				// the gallery.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(file));
				sendBroadcast(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed even when an exception is being rethrown; close errors are
			// only logged, so they do not replace the original exception.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (in != null) {

				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}

	}
}

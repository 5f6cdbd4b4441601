/*
 * Shows a grid of images passed in through the launching Intent, lets the user tap to select up to
 * 9 of them, and saves the selected ones to external storage. The adapter's tap handler adds and
 * removes entries in the shared selectedImgs list. The download button passes that list to a
 * background thread that streams each URL to a file, and the thread then posts a message to the
 * main-thread handler, which closes the progress dialog, clears the selection and redraws the
 * grid. addPic instead forwards the selection to PostGrow.
 */
package com.elneto.mibaby.common.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.growth.activity.PostGrow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GrideViewSelect extends BabyActivity implements View.OnClickListener {
	public List<String> mDatas = new ArrayList<String>();
	public GridView mAlbum;
	public ImagesGridAdapter imgGridAdapter;	

	public TextView mChoosedImageCount;
	/**
	 * Filled from the "maxpic" extra, 0 when absent; the tap handler's cap is the literal 9.
	 */
	public static int MaxPicCount = 0;
	/**
	 * Shared selection state: grid taps add and remove entries, onClick hands it to downloadImg,
	 * the handler clears it after a download, and addPic forwards it.
	 */
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
	public TextView id_total_count;

	public ImageView id_download;

	/**
	 * Time of the last download click that was accepted, used by onClick to ignore repeats within
	 * one second.
	 */
	public long lastClick;
	public ProgressDialog progressDialog;

	/**
	 * Shows a non-cancelable dialog, then downloads on a worker thread so network and file I/O
	 * stay off the UI thread; the dialog is closed by the handler on success or by the catch block
	 * here.
	 */
	private void downloadImg(final ArrayList<ImageInfo> images){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("下载中...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < images.size(); i++) {
						String urlString = images.get(i).getUrl();
						//设置下载文件的路径
						String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MibabyImages/"+System.currentTimeMillis()+".jpg";
						//下载的动作
						download(urlString,path);
					}
					//向主线程中handler发送一条消息
					Message message = handler.obtainMessage();
					message.what = 2015060701;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}

			}
		}).start();

	}

	/**
	 * Streams the URL's body into filename in 4096-byte chunks, then broadcasts a media scan so
	 * the gallery picks up the file; errors are printed, not rethrown.
	 */
	public void download(String urlString, String filename) throws Exception{
		FileOutputStream out = null;
		InputStream in =null;
		try {
			//构造URL
			URL url = new URL(urlString);
			//打开连接
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			//打开输入流
			in = con.getInputStream();
			//创建文件；已存在的文件不覆盖
			File file = new File(filename);
			// An existing file is left untouched and nothing is written or scanned.
			if(file.exists()){
				return;
			}
			file.getParentFile().mkdirs();
			file.createNewFile();
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];

			int length = 0;
			while ((length =in.read(buf)) != -1) {
				out.write(buf, 0, length);
			}
			out.flush();

			// Asks the media scanner to index the new file so it appears in the gallery.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			this.sendBroadcast(intent);

		}catch (Exception e) {
			e.printStackTrace();
		}finally{

			// Both streams are closed separately so a failure closing one still lets the other
			// close.
			if (out!=null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (in!=null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public ArrayList<ImageInfo> imageUrls;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grideview_select);



		Bundle b = this.getIntent().getExtras();
		// Requires extras carrying a parcelable ImageInfo list under this key; the grid and the
		// count label both read it.
		imageUrls = b.getParcelableArrayList("com.elneto.mibaby.IMAGES");

		MaxPicCount = getIntent().getIntExtra("maxpic", 0);

		id_download = (ImageView) findViewById(R.id.id_download);
		id_download.setOnClickListener(this);

		id_total_count  = (TextView) findViewById(R.id.id_total_count);
		id_total_count.setText(imageUrls.size()+"张图片");

		mAlbum = (GridView) findViewById(R.id.gvImages);

		mChoosedImageCount = (TextView) findViewById(R.id.picture_counter);
		imgGridAdapter = new ImagesGridAdapter(this, imageUrls,selectedImgs);

		mAlbum.setAdapter(imgGridAdapter);

	}

	public class ImagesGridAdapter extends BaseAdapter	{
		public Context mContext;

		public ArrayList<ImageInfo> mImages = new ArrayList<>();

		/**
		 * Keeps the image list by reference and appends the given entries to the activity's
		 * selection; onCreate passes that same list, which starts empty.
		 */
		public ImagesGridAdapter(Context context, ArrayList<ImageInfo> imgs, ArrayList<ImageInfo> selected){
			this.mContext = context;
			this.mImages = imgs;
			selectedImgs.addAll(selected);
		}

		@Override
		public int getCount(){
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers needing the image must index mImages.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			Holder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_grow_grid_item_img2, null);
				holder = new Holder();
				final ImageView imageView = (ImageView) convertView
						.findViewById(R.id.id_image);
				final ImageView selectView = (ImageView) convertView
						.findViewById(R.id.item_select);
				// The holder is stored on the image view so the click listener, created once per
				// inflated cell, reads the cell's current position after the view is recycled for
				// another row.
				imageView.setTag(holder);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = mImages.get(((Holder) imageView.getTag()).position).getUrl();

						// Tapping a selected image deselects it and clears the darkening filter.
						if (contains(url))
						{
							remove(url);
							selectView.setImageResource(R.drawable.picture_unselected);
							imageView.setColorFilter(null);
						} else if (selectedImgs.size() < 9)
						{
							ImageInfo image = new ImageInfo();
							image.setUrl(url);
							selectedImgs.add(image);
							selectView.setImageResource(R.drawable.pictures_selected);
							// Translucent black overlay, ARGB alpha 0x77, marks a cell as
							// selected.
							imageView.setColorFilter(Color.parseColor("#77000000"));
						} else
						{
							Toast.makeText(mContext, "最多选择9张照片", Toast.LENGTH_LONG)
									.show();
						}

					}
				});

				holder.imageView = imageView;
				holder.selectView = selectView;

				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			// Updated on every bind so the tap listener resolves the right image.
			holder.position = position;
			final String path = mImages.get(position).getThumbUrl();


			// Reloads the thumbnail only when the cell's cached URL differs, so rebinding the same
			// position does not request the image again.
			if (holder.thumbUrl == null || !holder.thumbUrl.equals(path))
			{
				ImageLoader.getInstance().displayImage(path,holder.imageView,MibabyApplication.defaultOptions);
				holder.thumbUrl = path;
			}
			// Indicators follow the current selection state of this position on every bind.
			if (contains(mImages.get(position).getUrl()))
			{
				holder.selectView.setImageResource(R.drawable.pictures_selected);
				holder.imageView.setColorFilter(Color.parseColor("#77000000"));
			} else
			{
				holder.selectView.setImageResource(R.drawable.picture_unselected);
				holder.imageView.setColorFilter(null);
			}

			return convertView;
		}

		public class Holder{
			public ImageView imageView;
			public ImageView selectView;
			public String thumbUrl;
			public int position;
		}
	}

	/**
	 * Matches by substring of each selected URL, not by equality.
	 */
	public boolean contains(String url)
	{
		for (int i = 0; i < selectedImgs.size(); i++)
		{
			String imageurl = selectedImgs.get(i).getUrl();
			if (imageurl.contains(url))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes every selected entry whose URL contains the given one, using the same substring rule
	 * as contains.
	 */
	public void remove(String url)
	{
		for (int i = 0; i < selectedImgs.size(); i++)
		{
			String imageurl = selectedImgs.get(i).getUrl();
			if (imageurl.contains(url))
			{
				selectedImgs.remove(i);
			}
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()){
			case  R.id.id_download:
				// Clicks within 1000 ms of the last accepted one are dropped; for example an
				// accepted click at 5000 ms blocks one at 5600 ms but allows one at 6100 ms.
				long disTime = System.currentTimeMillis() - lastClick;
				if(disTime <= 1000) return;
				lastClick = System.currentTimeMillis();
				if(selectedImgs.size() > 0){
					downloadImg(selectedImgs);
				}else {
					Toast.makeText(this,"请先选择图片",Toast.LENGTH_SHORT).show();
				}
				break;
		}

	}

	public ArrayList<ImageInfo> getSelectedImgs() {
		return selectedImgs;
	}

	public void setSelectedImgs(ArrayList<ImageInfo> selectedImgs) {
		this.selectedImgs = selectedImgs;
	}

	/**
	 * Hands the selection to PostGrow under "imagesList", the name PostGrow reads, and closes this screen. With nothing
	 * selected it only shows a hint.
	 */
	public void addPic(View view) {
		if(!selectedImgs.isEmpty() ){
			Intent i = new Intent(GrideViewSelect.this, PostGrow.class);
			i.putParcelableArrayListExtra("imagesList", selectedImgs);
			startActivity(i);
			this.finish();
		}else{
			Toast.makeText(getApplicationContext(), "请先选择图片", Toast.LENGTH_LONG).show();
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Created with the main looper because the activity is constructed on the UI thread, so
	 * handleMessage can touch the dialog and grid.
	 */
	public final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 2015060701 ){
				progressDialog.dismiss();
				// Clearing then notifying makes every cell rebind and drop its selected look.
				selectedImgs.clear();
				imgGridAdapter.notifyDataSetChanged();
				Toast.makeText(GrideViewSelect.this,"下载完成,图片已保存到图库",Toast.LENGTH_SHORT).show();
			}
		}
	};
}

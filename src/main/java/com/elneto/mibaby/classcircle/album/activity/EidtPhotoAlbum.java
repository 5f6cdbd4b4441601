/*
 * Shows an album's images in a grid, lets the user toggle images in and out of a selection, and
 * deletes the selected ones on the server after a confirmation dialog. Each tap flips the image's
 * selected flag and mirrors it in selectedImgs, which delete turns into a JSON array of ids for
 * DeleteTask. On a successful reply the task drops those ids from imgs, clears the selection,
 * redraws the grid and takes the returned entity as the new albumId. Leaving through back or the
 * back key hands position, albumId and needRefresh to the caller as the result.
 */
package com.elneto.mibaby.classcircle.album.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EidtPhotoAlbum extends BabyActivity {
	public GridView albumGridView;
	public View rl_container;
	/**
	 * Selected images in tap order, kept in step with the selected flags of imgs by the click
	 * listener and read by ListToString and DeleteTask.
	 */
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
	/**
	 * Replaced in onCreate by the list from the intent, so the adapter and DeleteTask share that
	 * one list object; removing from it is what shrinks the grid.
	 */
	public ArrayList<ImageInfo> imgs = new ArrayList<ImageInfo>();
	public ClassAlbum mDetail;
	public ImagesGridAdapter mImgAdapter;
	public String albumId, batchId;
	public ImageView imageView, btnView;
	public int mPosition;
	/**
	 * Set only after a successful delete and returned to the caller by back.
	 */
	public boolean needRefresh = false;// 是否需要刷新
	public ArrayList<ImageInfo> addImgList = new ArrayList<ImageInfo>();//添加的图片列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eidt_photo_album);
		mDetail = new ClassAlbum();
		// Must run before the adapter is built, since the adapter keeps this list reference;
		// getParcelableArrayListExtra returns null when the extra is absent.
		imgs = getIntent().getParcelableArrayListExtra("imgs");
		albumId = getIntent().getStringExtra("albumId");
		batchId = getIntent().getStringExtra("batchId");
		// Defaults to 0 when the caller passes no position; the value is only echoed back in the
		// result.
		mPosition = getIntent().getIntExtra("position", 0);

		rl_container = findViewById(R.id.rl_container);
		albumGridView = (GridView) this.findViewById(R.id.albumGridView);
		mImgAdapter = new ImagesGridAdapter(EidtPhotoAlbum.this, imgs, selectedImgs);
		albumGridView.setAdapter(mImgAdapter);
		// The listener updates the tapped cell's views directly rather than redrawing the whole
		// grid.
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageView = (ImageView) view.findViewById(R.id.id_image);
				btnView = (ImageView) view.findViewById(R.id.item_select);
				// Flip first, then branch on the new state: selecting appends the image to
				// selectedImgs, and deselecting removes entries with its id.
				imgs.get(position).setSelected(!imgs.get(position).isSelected());
				if(imgs.get(position).isSelected()){
					btnView.setImageResource(R.drawable.pictures_selected);
				    imageView.setColorFilter(Color.parseColor("#77000000"));
				    addImgs(imgs.get(position));
				}else{
				    imageView.setColorFilter(null);
				    btnView.setImageResource(-1);
				    remove(imgs.get(position).getId());
				}	
			}		
		});
	}

	/**
	 * Appends without a duplicate check; the click listener calls it only when an image turns
	 * selected.
	 */
	public void addImgs(ImageInfo image) {
		selectedImgs.add(image);
	}
	

	public ArrayList<ImageInfo> getSelectedImgs() {
		return selectedImgs;

	}
	
	/**
	 * Replaces the contents in place rather than the reference, so code holding this list sees the
	 * new items.
	 */
	public void setSelectedImgs(ArrayList<ImageInfo> selectedImgs) {
		this.selectedImgs.removeAll(this.selectedImgs);
		this.selectedImgs.addAll(selectedImgs);

	}

	/**
	 * Draws one cell per entry of mImages, showing the thumbnail and a selection look taken from
	 * imgs.
	 */
	public class ImagesGridAdapter extends BaseAdapter {

		public ArrayList<ImageInfo> mImages = new ArrayList<ImageInfo>();
		public Context mContext;
		public ImagesGridAdapter(Context c, ArrayList<ImageInfo> images, ArrayList<ImageInfo> selectImgs) {

			mContext = c;
			mImages = images;

		}

		public class Holder {

			public ImageView image;
			public ImageView selectIcon;

		}


		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder = null;
			// Cells are inflated once and then recycled; the Holder stored as the view's tag
			// caches the two child views.
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(mContext).inflate(R.layout.edit_album_grid_item_img, null);
				ImageView image = (ImageView) view.findViewById(R.id.id_image);
				ImageView selectIcon = (ImageView) view.findViewById(R.id.item_select);
				holder.image = image;
				holder.selectIcon = selectIcon;

				view.setTag(holder);
				holder.image.setTag(holder);
				holder.selectIcon.setTag(holder);

			} else {
				holder = (Holder) view.getTag();
			}

			// The loader fetches and sets the thumbnail asynchronously using the app's shared
			// display options.
			String img1 = mImages.get(position).getThumbUrl();
			ImageLoader.getInstance().displayImage(img1, holder.image, MibabyApplication.defaultOptions);

			// imgs is the same list object as mImages, and both branches set the icon and the
			// filter, so a recycled cell is reset to its current item's state.
			if (imgs.get(position).isSelected()) {
				holder.selectIcon.setImageResource(R.drawable.pictures_selected);
				holder.image.setColorFilter(Color.parseColor("#77000000"));
			} else {
				holder.image.setColorFilter(null);
				holder.selectIcon.setImageResource(R.drawable.picture_unselected);
			}
			return view;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the result through back before normal key handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 回退
	public void back(View v) {
		Intent intent = new Intent();
		intent.putExtra("position", mPosition);
		intent.putExtra("albumId", albumId);
		intent.putExtra("needRefresh", needRefresh);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 删除选择的项目 */
	public void delete(View v) {
		// With nothing selected, no dialog is shown and no request is sent.
		if (selectedImgs.size() == 0) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.delete_hint).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String list = ListToString();
				// Params in order are album id, JSON id array, an empty string and batch id;
				// doInBackground passes them positionally to ApiClient.EditDelAlbum.
				new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, albumId, list, "", batchId);
			}
		}).setNegativeButton(android.R.string.cancel, null).show();

	}
	/**
	 * 移除操作
	 */
	public void remove(String id) {

		// Drops selected entries whose id matches the given id.
		for (int i = 0; i < selectedImgs.size(); i++) {
			if (selectedImgs.get(i).getId().equals(id)) {
				selectedImgs.remove(i);
			}
		}
		
	}

	/**
	 * 要删除的信息列表
	 * */
	private String ListToString() {
		// For ids a and b this gives the JSON text ["a","b"]; putting by index keeps tap order.
		JSONArray list = new JSONArray();
		for (int i = 0; i < selectedImgs.size(); i++) {
			try {
				list.put(i, selectedImgs.get(i).getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list.toString();
	}

	public class DeleteTask extends AsyncTask<String, Object, Result> {
		private DeleteTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(final String... params) {
			Result res = null;
			try {
				// Any exception leaves res null, which onPostExecute reports as a failure.
				res = ApiClient.EditDelAlbum(getApp(), params[0], params[1], params[2], params[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void onPostExecute(Result result) {
			// A null result or any code other than 21002 shows a failure toast and leaves the grid
			// and selection untouched.
			if (result == null || !"21002".equals(result.getCode())) {
				Toast.makeText(EidtPhotoAlbum.this, "删除失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				if (result.entity != null) {
					if (result.getCode().equals("21002")) {
						needRefresh = true;
						for (int i = 0; i < selectedImgs.size(); i++) {
							String delId = selectedImgs.get(i).getId();
							// The inner loop runs backwards so that removing at j does not shift
							// the indexes still to be checked.
							for (int j = imgs.size() - 1; j >= 0; j--) {
								if (imgs.get(j).getId().equals(delId)) {
									imgs.remove(j);
								}
							}
						}
						// The selection is cleared only after its ids were used to prune imgs; the
						// redraw then removes the deleted cells.
						selectedImgs.clear();
						mImgAdapter.notifyDataSetChanged();
						// The reply's entity becomes the albumId that back returns.
						String id = result.entity.toString();
						albumId = id;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}

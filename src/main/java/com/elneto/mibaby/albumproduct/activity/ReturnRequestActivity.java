/*
 * Collects a return request for the order passed in the "orderId" extra: a reason, a contact and
 * up to MAX_PIC_COUNT photos. Photos picked in GalleryActivity return in onActivityResult, are
 * filtered to non-empty files, appended to returnGoods.mImgs and copied into selectedImgs.
 * ImagesAdapter draws selectedImgs plus a trailing add tile. Long-press deletion removes the same
 * index from both lists, so the two must stay in the same order. send checks that both fields are
 * non-empty, then ReturnGoodsTask posts returnGoods with orderId and closes the screen on the
 * success code.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.bean.ReturnGoods;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Covers the unchecked cast of the "PHOTOS" serializable extra in onActivityResult.
 */
@SuppressWarnings("unchecked")
public class ReturnRequestActivity extends BabyActivity implements TextWatcher{
	public EditText etReturnReason,etContactWay;
	public InputMethodManager manager;
	public TextView button;
	public GridView mGvGrowImgs;
	public ImagesAdapter mImgAdapter;
	/**
	 * A copy of returnGoods.mImgs that the grid adapter reads; it is refreshed through
	 * setSelectedImgs.
	 */
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
	public ReturnGoods returnGoods;
	public static final int REQUEST_CODE_LOCAL = 19; 
	/**
	 * Total cap on photos; the gallery is asked only for what remains, so with 4 selected it may
	 * return 5 more.
	 */
	public static final int MAX_PIC_COUNT = 9;
	public String orderId;
	public ReturnGoodsTask returnGoodsTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_request);
		orderId=getIntent().getStringExtra("orderId");
		findViews();
		initView();
	}
	private void findViews()
	{
		etReturnReason=(EditText) findViewById(R.id.etReturnReason);
		etContactWay=(EditText) findViewById(R.id.etContactWay);
		button=(TextView) findViewById(R.id.button);
		mGvGrowImgs=(GridView) findViewById(R.id.gvGrowPhotos);
	}
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		etReturnReason.addTextChangedListener(this);
		etContactWay.addTextChangedListener(this);
		// Starts empty; mImgs grows with each gallery pick and shrinks on deletion.
		returnGoods=new ReturnGoods();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mImgAdapter = new ImagesAdapter(this);
		mGvGrowImgs.setAdapter(mImgAdapter);
		mGvGrowImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyboard();
				// The add tile sits at index size, so with 3 images, cells 0–2 open the preview
				// and cell 3 opens the gallery.
				if (position == selectedImgs.size()) {
					selectMultiPicFromLocal();
				}
				else{
					Intent intent = new Intent(ReturnRequestActivity.this, ShowImage.class);
					intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", selectedImgs);
					intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
					startActivity(intent);
				}
			}
		});
		mGvGrowImgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Returning true consumes the long press, so no item click follows it.
				if (selectedImgs.size() == 0) {
					return true;
				}
				// 弹框删除
				if (position < selectedImgs.size()) {
					new AlertDialog.Builder(ReturnRequestActivity.this)
							.setMessage(R.string.delete_hint)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes the same index from both lists to keep them aligned.
									selectedImgs.remove(position);
									returnGoods.mImgs.remove(position);
									mImgAdapter.notifyDataSetChanged();
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
								}

							}).setNegativeButton(android.R.string.cancel, null)
							.setCancelable(false).show();
				}
				return true;
			}
		});
	}
	/**
	 * 隐藏输入键盘
	 */
	private void hideKeyboard() {

		// A window token is needed for hiding the keyboard, so this runs only when a view has
		// focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
	public void send(View v)
	{
		// Contact is checked before reason, so only the first empty field is reported; text made
		// only of spaces passes.
		if(etContactWay.getText().toString().length()==0){
			Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(etReturnReason.getText().toString().length()==0){
			Toast.makeText(this, "退货原因不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		returnGoods.setContact(etContactWay.getText().toString());
		returnGoods.setContent(etReturnReason.getText().toString());
		returnGoodsTask=new ReturnGoodsTask();
		// returnGoods reaches doInBackground as params[0].
		returnGoodsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, returnGoods);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			DisplayMetrics dm;
			switch (requestCode) {
			case REQUEST_CODE_LOCAL:
				List<String> photos=(List<String>) data.getSerializableExtra("PHOTOS");
				if(photos==null){
					Toast.makeText(this, "未开放此功能", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					for(String s:photos){
						ImageInfo imageInfo=new ImageInfo();
						File file=new File(s);
						// 只添加存在且非空的文件
						if(file.isFile()&&FileSizeUtil.getFileSize(file)!=0L){
							imageInfo.setLocalPath(s);
							returnGoods.mImgs.add(imageInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if the loop threw part-way, so images added before the failure are
				// still shown.
				setSelectedImgs(returnGoods.mImgs);
				mImgAdapter.notifyDataSetChanged();
				dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				break;
			}

		}
	}
	public void setSelectedImgs(ArrayList<ImageInfo> images) {
		// Removing the list from itself empties it before the new contents are copied in.
		selectedImgs.removeAll(selectedImgs);
		selectedImgs.addAll(images);
	}
	public void selectMultiPicFromLocal() {
		// The requested count shrinks as images are added: 9 minus the current count.
		GalleryActivity.openActivity(ReturnRequestActivity.this, new String[] { "image/gif", "image/webP" }, false, MAX_PIC_COUNT
				- returnGoods.mImgs.size(), REQUEST_CODE_LOCAL);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	public class ReturnGoodsTask extends AsyncTask<ReturnGoods, Object, Result> {

		public ProgressDialog progressDialog;
		private ReturnGoodsTask(){
			progressDialog = new ProgressDialog(ReturnRequestActivity.this);
		}
		@Override
		public Result doInBackground(ReturnGoods... params) {
			try {
				return ApiClient.sendReturnRequest(getApp(),params[0],orderId);
			} catch (Exception e) {
				// The exception is handed to publishProgress, and the method then returns null,
				// which onPostExecute reports with publish_grow_error.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			progressDialog.setMessage(getString(R.string.isRunning));
			progressDialog.show();
		}

		@Override
		public void onPostExecute(Result growStatus) {
			if(growStatus != null){
				// Only this code closes the form; any other code keeps the entered data so the
				// user can retry.
				if (growStatus.getCode().equals("21000")) {
					Toast.makeText(ReturnRequestActivity.this, growStatus.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					Toast.makeText(ReturnRequestActivity.this, growStatus.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(ReturnRequestActivity.this, R.string.publish_grow_error, Toast.LENGTH_SHORT).show();
			}
			// Dismissed on every branch.
			progressDialog.dismiss();
		}
	}
	public class ImagesAdapter extends BaseAdapter {
		public Context mContext;

		public ImagesAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			int size = selectedImgs.size();
			// Both branches give size + 1: the images plus the add tile, so an empty list yields
			// just the tile.
			if (size == 0) {
				return 1;
			} else {
				return size + 1;
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;

			if (convertView == null) {
				convertView = new ImageView(mContext);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Cells are 58 dp squares; at density 2.0 that is 116 by 116 pixels.
				convertView.setLayoutParams(new AbsListView.LayoutParams((int) (58*dm.density),(int) (58*dm.density)));

				((ImageView) convertView).setAdjustViewBounds(false);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);

				holder = new Holder();
				holder.imageView = (ImageView) convertView;

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.position = position;

			// A cell is bound only when its position equals the parent's current child count,
			// which holds for the cell being appended; for example, with 3 children only position
			// 3 is bound, and other calls return the view unchanged.
			if (parent.getChildCount() == position) {// 刷新时只刷新新增部分
				holder.imageView.setVisibility(View.VISIBLE);
				if (position < selectedImgs.size()) {
					ImageLoader.getInstance().displayImage(selectedImgs.get(holder.position)
							.getPrefixLocalPath(), holder.imageView, MibabyApplication.defaultOptions);
				} else {
					// With 9 images the add tile is hidden, so no further picks can start.
					if (selectedImgs.size() == MAX_PIC_COUNT) {
						holder.imageView.setVisibility(View.GONE);
					}
					// 加入图标
					holder.imageView.setImageResource(R.drawable.pic_add);
				}
			}

			return convertView;
		}

		public class Holder {

			/**
			 * Set on every getView call, so the image lookup uses the position being bound.
			 */
			public int position;
			public ImageView imageView;
		}
	}
	public void back(View v) {
		finish();
	}
}

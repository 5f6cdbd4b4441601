/*
 * Loads one return request, identified by the "rejected_id" intent extra, and shows its status,
 * reason, dates, order and trade numbers and photos. GetRejectDetailTask fetches it on a pool
 * thread: onPreExecute switches to the loading panel, and onPostExecute either fills the views and
 * shows the content panel or shows the error panel. The reload button starts a fresh fetch. When
 * the status is 1, the visible button asks for confirmation and runs CancelReturnTask; on success
 * that task reports RESULT_OK and closes the screen. The loading, content and error panels are
 * toggled only through showLoading, showError and showContent, so exactly one of them is visible.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.bean.ReturnGoods;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.views.KefuDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReturnGoodsDetailActivity extends BabyActivity {
/**
 * Used only by CancelReturnTask, which shows it while the cancel call runs and dismisses it
 * afterwards.
 */
public ProgressDialog progressDialog;
	public GridView gvPhotos;
	/**
	 * button is the cancel-request button; only status 1 makes it visible.
	 */
	public TextView tvStatus,tvContent,tvService,button,tvDealNum,tvCreateTime,tvOrderNum;
	public String rejectedId;
	/**
	 * Assigned only after a successful load; the photo grid's click listener reads it later.
	 */
	public ReturnGoods returnGoods;
	public RelativeLayout rlError;
	public RelativeLayout rlLoading;
	public RelativeLayout rlContent;
	public TextView btn_reload;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_goods_detail);
		// Read before any fetch starts; if the extra is absent, the null id is passed to ApiClient
		// unchanged.
		rejectedId=getIntent().getStringExtra("rejected_id");
		findViews();
		initView();
	}
	private void findViews()
	{
		tvStatus=(TextView) findViewById(R.id.tvStatus);
		tvContent=(TextView) findViewById(R.id.tvContent);
		gvPhotos=(GridView) findViewById(R.id.gvPhotos);
		tvCreateTime=(TextView) findViewById(R.id.tvCreateTime);
		tvOrderNum=(TextView) findViewById(R.id.tvOrderNum);
		tvDealNum=(TextView) findViewById(R.id.tvDealNum);
		tvService=(TextView) findViewById(R.id.tvService);
		button=(TextView) findViewById(R.id.button);
		rlError = (RelativeLayout) findViewById(R.id.rlError);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		btn_reload = (TextView) findViewById(R.id.btn_reload);
	}
	private void initView(){
		progressDialog = new ProgressDialog(this);
		// Captured as final so the click listener can pass the screen width to KefuDialog.
		final Display display = getWindowManager().getDefaultDisplay();
		tvService.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new KefuDialog(ReturnGoodsDetailActivity.this,display.getWidth()).show();
			}
		});
		// Runs on the thread pool rather than the default serial executor, so this fetch does not
		// queue behind other AsyncTasks.
		new GetRejectDetailTask()
		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task instance is needed because an AsyncTask can be executed only once.
				new GetRejectDetailTask()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}
	public class GetRejectDetailTask extends AsyncTask<String, Object, Result>
	{

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getRejectDetail(getApp(), rejectedId);
			} catch (Exception e) {
				// Any failure becomes a null result, which onPostExecute reports as a network
				// error.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// A null result and a result without an entity both take the net_error branch below; a
			// non-success code shows the server's message instead.
			if(result!=null&&result.entity!=null)
			{
				if(result.getCode().equals("40480"))
				{
					try {
						JSONObject object=(JSONObject) result.entity;
						returnGoods=ReturnGoods.parse(object);
						// A status outside 1–4 leaves the status text and the button as the layout
						// defines them.
						switch (returnGoods.getStatus()) {
						case 1:
							tvStatus.setText("退货中");
							button.setVisibility(View.VISIBLE);
							break;
						case 2:
							tvStatus.setText("撤销申请");
							button.setVisibility(View.GONE);
							break;
						case 3:
							tvStatus.setText("已退货");
							button.setVisibility(View.GONE);
							break;
						case 4:
							tvStatus.setText("申请失败");
							button.setVisibility(View.GONE);
							break;
						default:
							break;
						}
						ImagesGridAdapter adapter=new ImagesGridAdapter(ReturnGoodsDetailActivity.this, returnGoods.getImgs());
						gvPhotos.setAdapter(adapter);
						gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The same image list backs both the grid and the pager, so the
								// tapped position indexes the right image.
								startImagePagerActivity(position, returnGoods.getImgs());
							}
						});
						// Set for every status, but it can only be tapped when status 1 has made
						// the button visible.
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new AlertDialog.Builder(ReturnGoodsDetailActivity.this).setMessage("取消后本条退货申请将不存在，确认取消么？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The cancel call starts only from the positive button;
										// the negative button just closes the dialog.
										new CancelReturnTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
							}
						});
						tvContent.setText("退货原因："+returnGoods.getContent());
						tvCreateTime.setText("申请时间："+returnGoods.getCreatTime());
						tvOrderNum.setText("订单编号："+returnGoods.getOrderId());
						tvDealNum.setText("交易号："+returnGoods.getTradeNo());
						showContent();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(ReturnGoodsDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					showError();
				}
			}
			else
			{
				Toast.makeText(ReturnGoodsDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				showError();
			}
		}
		
	}
	private void showLoading() {
		rlLoading.setVisibility(View.VISIBLE);
		rlContent.setVisibility(View.GONE);
		rlError.setVisibility(View.GONE);
	}

	private void showError() {
		rlError.setVisibility(View.VISIBLE);
		rlContent.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
	}

	private void showContent() {
		rlContent.setVisibility(View.VISIBLE);
		rlLoading.setVisibility(View.GONE);
		rlError.setVisibility(View.GONE);
	}
	/**
	 * ShowImage3 reads the list and the start index under these extra keys; position is the tapped
	 * grid cell.
	 */
	private void startImagePagerActivity(int position,ArrayList<ImageInfo> imgs) {
		Intent intent = new Intent(this,
				ShowImage3.class);
		intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES",
				imgs);
		intent.putExtra("from", "cook");
		intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
		startActivity(intent);
	}
	/**
	 * One grid cell per ImageInfo; getItem returns the position and getItemId returns 0, so
	 * neither is used to look up data.
	 */
	public class ImagesGridAdapter extends BaseAdapter {

		public Context mContext;

		public List<ImageInfo> mImages;

		public ImagesGridAdapter(Context context, List<ImageInfo> images) {
			this.mContext = context;
			this.mImages = images;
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
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_grow_grid_item_img, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				// A recycled cell keeps its Holder, including the thumbnail URL it last displayed.
				holder = (Holder) convertView.getTag();
			}
			String imgThumbUrl = mImages.get(position).getThumbUrl();
			// Skips reloading when a recycled cell already shows this URL; for example, rebinding
			// position 0 with the same thumb URL does nothing.
			if (holder.thumbUrl == null
					|| !holder.thumbUrl.equals(imgThumbUrl)) {
				// A value that is not a valid URL is not loaded, but it is still recorded below,
				// so the same value is not checked again for that cell.
				if (URLUtil.isValidUrl(imgThumbUrl)) {
					// 如果是网址图片则 显示图片
					ImageLoader.getInstance().displayImage(imgThumbUrl,
							holder.imageView,
							MibabyApplication.defaultOptions);
				}
				holder.thumbUrl = imgThumbUrl;
			}
			return convertView;
		}

		/**
		 * Only swaps the list; the caller must call notifyDataSetChanged for the grid to redraw.
		 */
		public void setImages(ArrayList<ImageInfo> images) {
			this.mImages = images;
		}

		public class Holder {
			public ImageView imageView;
			public String thumbUrl;
		}
	}
	public class CancelReturnTask extends AsyncTask<String, Object, Result>
	{

		@Override
		public Result doInBackground(String... arg0) {
			try {
				return ApiClient.cancelReturnGoods(getApp(), rejectedId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
	           progressDialog.setMessage("正在保存，请稍后。。。");
				progressDialog.show();
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Dismisses only while the activity is alive, because dismissing a dialog whose window
			// is being torn down can fail.
			if(progressDialog!=null&&!ReturnGoodsDetailActivity.this.isFinishing()){
				progressDialog.dismiss();
			}
			if(result!=null&&result.entity!=null)
			{
				if(result.getCode().equals("40490"))
				{
					try {
						Toast.makeText(ReturnGoodsDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
						// Reports RESULT_OK to any caller that started this screen for a result,
						// then closes.
						setResult(Activity.RESULT_OK);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(ReturnGoodsDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(ReturnGoodsDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		}
	/**
	 * Takes a View so it can be bound as a click handler.
	 */
	public void back(View v) {
		finish();
	}
}

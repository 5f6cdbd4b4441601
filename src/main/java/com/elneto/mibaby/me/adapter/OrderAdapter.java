/*
 * Binds a list of AlbumOrder records to list rows, inflating album_orderlist_item only when no row
 * is offered for reuse and caching its child views in a Holder stored as the row's tag. Each
 * getView call rebinds the holder to the order at that position, then fills time, status, price,
 * thumbnail, title and edition. The orderState string given at construction picks one of two
 * status tables for the whole list: "b" selects the return codes 1 to 4, and any other value
 * selects the codes 5 to 9 with an awaiting-payment fallback.
 */
package com.elneto.mibaby.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.bean.AlbumOrder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	public Context mContext;
	/**
	 * Per-row cache of the inflated child views plus the order currently shown; each setter
	 * returns its argument, so a view lookup can be stored and used in one expression.
	 */
	public class Holder {
		public TextView timeText;// 订单时间
		public TextView statusText;// 订单状态
		public AlbumOrder albumOrder;
		public ImageView image;// 成片图片
		public TextView contentText;// 相册标题
		public TextView typeText;// 款式
		public TextView prizeText;// 价格

		private Holder() {
		}
		
		public TextView getTimeText() {
			return timeText;
		}
		public TextView setTimeText(TextView timeText) {
			this.timeText = timeText;
			return timeText;
		}
		public TextView getStatusText() {
			return statusText;
		}
		public TextView setStatusText(TextView statusText) {
			this.statusText = statusText;
			return statusText;
		}
		public ImageView getImage() {
			return image;
		}
		public ImageView setImage(ImageView image) {
			this.image = image;
			return image;
		}
		public TextView getContentText() {
			return contentText;
		}
		public TextView setContentText(TextView contentText) {
			this.contentText = contentText;
			return contentText;
		}
		public TextView getTypeText() {
			return typeText;
		}
		public TextView setTypeText(TextView typeText) {
			this.typeText = typeText;
			return typeText;
		}
		public TextView getPrizeText() {
			return prizeText;
		}
		public TextView setPrizeText(TextView prizeText) {
			this.prizeText = prizeText;
			return prizeText;
		}
		public AlbumOrder getAlbumOrder() {
			return albumOrder;
		}
		public AlbumOrder setAlbumOrder(AlbumOrder albumOrder) {
			this.albumOrder = albumOrder; 
			return albumOrder;
		}
		
		
	}
	
	/**
	 * Backing list read directly by getCount and getItem; the constructor keeps the caller's
	 * reference, so later changes to that list show up here.
	 */
	public List<AlbumOrder> albumOrders;
	
	/**
	 * Compared with the literal "b" on every getView call, so it must be non-null.
	 */
	public String orderState; 
	
	public OrderAdapter(Context context, List<AlbumOrder> albumOrders, String orderState) {
		this.mContext = context;
		this.albumOrders = albumOrders;
		this.orderState = orderState;
	}
	
	@Override
	public int getCount() {
		return albumOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return albumOrders.get(position);
	}

	/**
	 * Row ids are plain positions, so an id changes when items are inserted or removed before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no row to reuse, so a fresh layout is inflated, each
		// child is looked up once and the holder is attached with setTag; otherwise the tag set on
		// an earlier call supplies the cached views.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_orderlist_item, null);
			holder.setTimeText( (TextView) convertView.findViewById(R.id.tvTime));
			holder.setStatusText( (TextView) convertView.findViewById(R.id.tvStatus));
			holder.setImage( (ImageView) convertView.findViewById(R.id.ivImage));
			holder.setContentText( (TextView) convertView.findViewById(R.id.tvContent));
			holder.setTypeText( (TextView) convertView.findViewById(R.id.tvType));
			holder.setPrizeText( (TextView) convertView.findViewById(R.id.tvPrize));
			holder.setAlbumOrder(new AlbumOrder());
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rebinding happens outside the branch, so a reused row shows this position's order and
		// not the one it showed before.
		holder.setAlbumOrder(albumOrders.get(position));
		holder.getTimeText().setText(holder.getAlbumOrder().getCreateTime());
		
		// Return list: codes 1 to 4 each set a return label and show the paid amount with postage
		// appended; for example, moneyPaid 58 and postage 10 give 已付款：￥58(包含运费10元）.
		if (orderState.equals("b")) {
			switch (holder.getAlbumOrder().getStatus()) {
			case 1:
				holder.getStatusText().setText("退货中");
				holder.getPrizeText().setText("已付款：￥" + holder.getAlbumOrder().getMoneyPaid() + "(包含运费" 
						+ holder.getAlbumOrder().getPostage() + "元）");
				break;
			case 2:
				holder.getStatusText().setText("撤销申请");
				holder.getPrizeText().setText("已付款：￥" + holder.getAlbumOrder().getMoneyPaid() + "(包含运费" 
						+ holder.getAlbumOrder().getPostage() + "元）");
				break;
			case 3:
				holder.getStatusText().setText("已退货");
				holder.getPrizeText().setText("已付款：￥" + holder.getAlbumOrder().getMoneyPaid() + "(包含运费" 
						+ holder.getAlbumOrder().getPostage() + "元）");
				break;
			case 4:
				holder.getStatusText().setText("申请失败");
				holder.getPrizeText().setText("已付款：￥" + holder.getAlbumOrder().getMoneyPaid() + "(包含运费" 
						+ holder.getAlbumOrder().getPostage() + "元）");
				break;
			default:
				break;
			}
		} else {
			// Ordinary list: codes 5 to 9 map to made, shipped, received, returning and returned,
			// each showing only the paid amount, and any other code, including those below 5, is
			// shown as awaiting payment.
			switch (holder.getAlbumOrder().getStatus()) {
		
			case 5:
				holder.getStatusText().setText("已制作");
				holder.getPrizeText().setText("已付款：￥" + holder.getAlbumOrder().getMoneyPaid());
				break;
			case 6:
				holder.getStatusText().setText("已发货");
				holder.getPrizeText().setText("已付款：￥" + holder.getAlbumOrder().getMoneyPaid());
				break;
			case 7:
				holder.getStatusText().setText("已收货");
				holder.getPrizeText().setText("已付款：￥" + holder.getAlbumOrder().getMoneyPaid());
				break;
			case 8:
				holder.getStatusText().setText("退货中");
				holder.getPrizeText().setText("已付款：￥" + holder.getAlbumOrder().getMoneyPaid());
				break;
			case 9:
				holder.getStatusText().setText("已退货");
				holder.getPrizeText().setText("实付款：￥" + holder.getAlbumOrder().getMoneyPaid());
				break;
			default:
				holder.getStatusText().setText("待付款");
				holder.getPrizeText().setText("待付款：￥" + holder.getAlbumOrder().getMoneyPaid());
				break;
		
			}
		}
		

		// The thumbnail loads through the shared Universal Image Loader instance, with
		// MibabyApplication.photoLoading passed as the display options; the target is this row's
		// ImageView.
		ImageLoader.getInstance().displayImage(holder.getAlbumOrder().getThumbElement(), holder.getImage(), MibabyApplication.photoLoading);
		
		holder.getContentText().setText(holder.getAlbumOrder().getTitle());
		// The edition name is shown after the style prefix 款式：.
		holder.getTypeText().setText("款式：" + holder.getAlbumOrder().getEditionName());
		return convertView;
	}

}

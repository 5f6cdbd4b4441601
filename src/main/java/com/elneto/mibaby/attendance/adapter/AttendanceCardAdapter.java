/*
 * Lists attendance cards, showing each card's number with a delete control. Tapping delete opens a
 * confirmation dialog, and confirming starts a DeleteCardTask on the thread-pool executor. That
 * task calls the API off the UI thread, then on the main thread removes the card from the shared
 * list, tells the activity through its listener and refreshes the rows.
 */
package com.elneto.mibaby.attendance.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.activity.AttendanceCardActivity;
import com.elneto.mibaby.attendance.bean.AttendanceCard;

import java.util.ArrayList;
import java.util.List;

public class AttendanceCardAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list reference, so removals made
	 * in DeleteCardTask also change the caller's list.
	 */
	public List<AttendanceCard> attendanceCards = new ArrayList<AttendanceCard>();
	public Context mContext;
	public MibabyApplication mApp;
	public AttendanceCardActivity.DeletCardListener mDeletCardListener;

	public AttendanceCardAdapter(Context mContext, MibabyApplication mApp,
			List<AttendanceCard> attendanceCards,
			AttendanceCardActivity.DeletCardListener mDeletCardListener) {
		this.mContext = mContext;
		this.mApp = mApp;
		this.attendanceCards = attendanceCards;
		this.mDeletCardListener = mDeletCardListener;
	}

	@Override
	public int getCount() {
		return attendanceCards.size();
	}

	@Override
	public Object getItem(int i) {
		return attendanceCards.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so an item's id shifts after an earlier card is
		// deleted.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		Holder holder;
		View rowView = view;
		// A row is inflated only when no recycled view is passed in. The Holder kept in the tag
		// saves repeated findViewById lookups on reuse.
		if (rowView == null) {
			holder = new Holder();
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.attendance_card_list_item, null);

			holder.cardNo = (TextView) rowView.findViewById(R.id.tvCardNo);
			holder.deleteView = (TextView) rowView.findViewById(R.id.tvDelete);

			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}
		holder.cardNo.setText(attendanceCards.get(position).getCardNo());

		// The listener is set on every bind because a recycled row would otherwise keep the
		// listener that captured its previous position.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The id is read at click time from the position captured when the row was bound.
				final String cardId = attendanceCards.get(position).getCardId();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确认删除该考勤卡?");

				builder.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The thread-pool executor lets this task run alongside other
								// AsyncTasks instead of queuing on the serial default executor.
								new DeleteCardTask(cardId)
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR);
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				builder.show();
			}
		});
		return rowView;
	}

	public class DeleteCardTask extends AsyncTask<String, Object, Result> {
		public String cardId;

		public DeleteCardTask(String cardId) {
			this.cardId = cardId;
		}

		@Override
		public Result doInBackground(String... arg0) {

			try {
				return ApiClient.deleteAttendanceCard(mApp, cardId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			// A null result or null code shows the network-error toast. Code "25057" removes the
			// card locally, and any other code shows the server's message.
			if (result != null && result.getCode() != null) {
				if (result.getCode().equals("25057")) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					for (int i = 0; i < attendanceCards.size(); i++) {
						if (attendanceCards.get(i).getCardId().equals(cardId)) {
							attendanceCards.remove(i);
						}
					}
					// The activity is notified first, then the list redraws without the removed
					// card.
					mDeletCardListener.onDeletCardListener();
					notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public class Holder {
		TextView cardNo;
		TextView deleteView;
	}
}

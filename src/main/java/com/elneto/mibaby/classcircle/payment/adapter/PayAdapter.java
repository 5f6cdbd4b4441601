/*
 * Binds a list of PaymentBean records to list rows showing each record's creation time, title,
 * price and a status label picked from its numeric status code. For a teacher viewing pending
 * payments, each row also gets a checkbox that adds or removes the record's payment id in
 * selectedList and then posts that whole list on the default EventBus, so a subscriber can follow
 * the selection. For a non-teacher whose paid record carries a bill URL, a bill button opens that
 * URL with an ACTION_VIEW intent started from the hosting Activity.
 */
package com.elneto.mibaby.classcircle.payment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.classcircle.payment.bean.PaymentBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PayAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Created only by the four-argument constructor when isTeacher is true; otherwise it stays
     * null, which getView reads as nothing selected.
     */
    public List<String> selectedList;// 老师端存储所选项PayId的List
    public boolean isTeacher;
    /**
     * Checkboxes can show only when this equals DemandNoteActivity.PAY_STATE_WAIT.
     */
    public int payState;// 分为已缴费和待缴费，为了屏蔽老师端框
    public List<PaymentBean> paymentBeanList;

    /**
     * Leaves paymentBeanList null, so it must be assigned before the adapter is attached, since
     * getCount reads its size.
     */
    public PayAdapter(Context mContext) {
        this.mContext = mContext;
    }

    // 第一个参数为context,第二个参数为是否是老师，第三个参数为是否缴费，第四个参数为列表集合
    public PayAdapter(Context mContext, boolean isTeacher, int payState,
                      List<PaymentBean> paymentBeanList) {
        this.mContext = mContext;
        this.isTeacher = isTeacher;
        this.payState = payState;
        if (isTeacher) {
            selectedList = new ArrayList<>();
        }
        this.paymentBeanList = paymentBeanList;
    }

    @Override
    public int getCount() {
        return paymentBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_adapter_item, null);
            holder.createTime = (TextView) convertView.findViewById(R.id.payTime);
            holder.stateText = (TextView) convertView.findViewById(R.id.payState);
            holder.projectText = (TextView) convertView.findViewById(R.id.payProject);
            holder.costText = (TextView) convertView.findViewById(R.id.payCost);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.billButton = (TextView) convertView.findViewById(R.id.getBillBtn);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        //初始化状态
        holder.checkBox.setOnCheckedChangeListener(null);
        // The old listener was detached just above so that restoring a recycled row's checked
        // state does not fire it and change the wrong payment id.
        holder.checkBox.setChecked(selectedList != null
                && selectedList.contains(paymentBeanList.get(position).getPayment_id()));
        //设置老师端可编辑，家长不可
        if (((MibabyApplication) mContext.getApplicationContext()).getUserInfo().isTeacher() && payState == DemandNoteActivity.PAY_STATE_WAIT) {
            // The role check uses the signed-in user from the application object, not the
            // isTeacher field.
            holder.checkBox.setVisibility(View.VISIBLE);
            // A record is selectable only while its remind count is below 3, e.g. 2 enables the
            // box and 3 shows it disabled.
            if (paymentBeanList.get(position).getRemindTime()<3) {
                holder.checkBox.setEnabled(true);
            }else{
                holder.checkBox.setEnabled(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        //老师端处理相关事件
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the position captured at this bind; the listener is replaced on every bind,
                // so a recycled row acts on its current record.
                if (isChecked) {
                    selectedList.add(paymentBeanList.get(position).getPayment_id());
                } else {
                    selectedList.remove(paymentBeanList.get(position).getPayment_id());
                }
                //发送selectedList
                EventBus.getDefault().post(selectedList);
            }
        });

        holder.billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting mContext to Activity means the adapter must be built with an Activity
                // context.
                Intent intent =new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(paymentBeanList.get(position).getBillUrl());
                intent.setData(uri);
                ((Activity)mContext).startActivity(intent);
            }
        });

        PaymentBean paymentBean = paymentBeanList.get(position);
        // 1：待缴费，4：缴费成功，6：线下缴费
        holder.createTime.setText(paymentBean.getCreate_time());
        // Any status other than 1, 4 or 6 leaves the label and button as this recycled view last
        // had them.
        switch (paymentBean.getStatus()) {
            case 1:
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText("待缴费");
                holder.stateText.setTextColor(mContext.getResources().getColor(R.color.grass_green));
                holder.billButton.setVisibility(View.GONE);
                break;
            case 4:
                // The bill button replaces the label only for a bill (isBill 1) not written off
                // (isWriteOff 0), on a non-teacher adapter, with a non-empty bill URL.
                if (paymentBean.getIsBill() == 1&&paymentBean.getIsWriteOff()==0&&!isTeacher) {
                    if (!TextUtils.isEmpty(paymentBean.getBillUrl())) {
                        holder.billButton.setVisibility(View.VISIBLE);
                        holder.stateText.setVisibility(View.GONE);
                    }else{
                        holder.billButton.setVisibility(View.GONE);
                        holder.stateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.billButton.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.VISIBLE);
                }
                holder.stateText.setText("缴费成功");
                holder.stateText.setTextColor(mContext.getResources().getColor(R.color.grass_green));
                break;
            case 6:
                holder.billButton.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText("线下缴费");
                holder.stateText.setTextColor(mContext.getResources().getColor(R.color.grass_green));
                break;
            default:
                break;
        }


        holder.projectText.setText(paymentBean.getTitle());
        // The price is appended as is, so 120 shows as ￥120.
        holder.costText.setText("￥" + paymentBean.getPrice());

        return convertView;
    }

    public class Holder {
        public TextView createTime;
        public TextView stateText;
        public TextView projectText;
        public TextView costText;
        public CheckBox checkBox;
        public TextView billButton;
    }
}

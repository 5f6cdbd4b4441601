/*
 * Builds the rows of a ListView class contact list. Each row shows a child's name, avatar and
 * first-letter section header, plus the father's and mother's names and phone numbers when they
 * are present. getView reuses recycled rows through a Holder stored as the row's tag, resets every
 * field, then refills the row from the ChildInfo at that position. Tapping the child area opens
 * GrowActivity for that child, and tapping a phone number opens the dialer through one shared
 * CallTelListener. getPositionForSection lets an index bar jump to the first child whose first
 * pinyin letter matches.
 */
package com.elneto.mibaby.classcircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.childinfo.bean.ParentInfo;
import com.elneto.mibaby.growth.activity.GrowActivity;
import com.elneto.mibaby.utils.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录模块的adapter
 */
public class ClassmateListViewAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * The list is kept as passed in, not copied here. getView indexes it directly and compares
     * neighbouring entries to place headers, so it must be ordered by first pinyin letter for the
     * headers to group correctly.
     */
    public List<ChildInfo> mMates;
    public CallTelListener mCallTelListener;
    public MibabyApplication mApp;

    public ClassmateListViewAdapter(Context context, List<ChildInfo> mates) {
        mContext = context;
        mMates = mates;
        // A single listener instance serves every phone text view in every row.
        mCallTelListener = new CallTelListener();
        mApp= (MibabyApplication) mContext.getApplicationContext();
    }

    public static class Holder {
        public TextView tvFatherPhone,tvMotherPhone,tvMotherName,tvFatherName,tvChildName,tvTitle;
        public ImageView ivChildAvatar;
        public LinearLayout llFatherPhone,llMotherPhone;
        /**
         * position and childInfo are rewritten on each bind, so click handlers that read the
         * holder act on the row's current child rather than the child it was first created for.
         */
        public int position;
        public ChildInfo childInfo;
    }

    @Override
    public int getCount() {
        return mMates.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the ChildInfo; callers that need the child should use
        // getMates().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<ChildInfo> getMates(){
        return mMates;
    }

    /**
     * Scans from the start and returns the first index whose first pinyin letter equals section,
     * or -1 if none does. With letters A, A, B, section 'B' gives 2 and 'C' gives -1.
     */
    public int getPositionForSection(char section) { //通过ListView的section首字母定位position
        for (int i = 0; i < getCount(); i++) {
            char sortStr = mMates.get(i).getFirstPinYin();
            if(sortStr == section){
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        View view = convertView;
        ChildInfo data = mMates.get(position);

        if(view == null) {
            viewHolder = new Holder();
            // The view is inflated with no parent, so its root's layout attributes are not
            // resolved against the ListView.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_classmate, null);

            view.findViewById(R.id.classmate_father);
            view.findViewById(R.id.classmate_mother);

            ImageView icChildAvatar = (ImageView) view.findViewById(R.id.iv_childPortrait);
            RelativeLayout child = (RelativeLayout) view.findViewById(R.id.rl_child);

            TextView tvChildName = (TextView) view.findViewById(R.id.tvChildName);
            TextView tv_father_name = (TextView) view.findViewById(R.id.tv_father_name);
            TextView tv_mother_name = (TextView) view.findViewById(R.id.tv_mother_name);
            TextView etFatherPhone = (TextView) view.findViewById(R.id.tvFatherPhone);
            TextView tvMotherPhone = (TextView) view.findViewById(R.id.tvMotherPhone);
            final ImageView ivFatherPhone = (ImageView) view.findViewById(R.id.father_phone);
            final ImageView ivMotherPhone = (ImageView) view.findViewById(R.id.mother_phone);
            final TextView tvTitle = (TextView) view.findViewById(R.id.title);
            LinearLayout phone_l = (LinearLayout) view.findViewById(R.id.ll_fphone);
            LinearLayout phone_m = (LinearLayout) view.findViewById(R.id.ll_mphone);

            // The child area carries the same holder as the row, so its click handler can read the
            // holder's current childInfo.
            child.setTag(viewHolder);

            //查看宝宝的成长
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GrowActivity.class);
                    Holder holder = (Holder) v.getTag();
                    intent.putExtra("com.elneto.mibaby.VIEW_CHILD",
                            "com.elneto.mibaby.VIEW_CHILD");
                    intent.putExtra("com.elneto.mibaby.CHILD_ID",
                            holder.childInfo.getId());
                    // The static flag and the application's current child are both set before
                    // GrowActivity starts, alongside the child id extra.
                    GrowActivity.ISFROMCLASSMATE = true;
                    MibabyApplication application= (MibabyApplication) mContext.getApplicationContext();
                    application.setCurrentChild(holder.childInfo);
                    mContext.startActivity(intent);
                }
            });

            // Only the phone text views dial; the parent name views get no dialing listener.
            etFatherPhone.setOnClickListener(mCallTelListener);
            tvMotherPhone.setOnClickListener(mCallTelListener);

            viewHolder.tvChildName = tvChildName;
            viewHolder.tvFatherPhone = etFatherPhone;
            viewHolder.ivChildAvatar = icChildAvatar;
            viewHolder.tvMotherPhone = tvMotherPhone;
            viewHolder.tvFatherName = tv_father_name;
            viewHolder.tvMotherName = tv_mother_name;
            viewHolder.tvTitle = tvTitle;
            viewHolder.llFatherPhone=phone_l;
            viewHolder.llMotherPhone=phone_m;
            view.setTag(viewHolder);
        } else {
            // A reused row already has its holder in the tag, so the view lookups above are not
            // repeated.
            viewHolder = (Holder) view.getTag();
        }

        viewHolder.position = position;
        viewHolder.childInfo = data;

        // Recycled rows still show the previous child's values, so the names fall back to
        // placeholder text and both phone rows are hidden before the parents are applied.
        viewHolder.tvFatherPhone.setText("");
        viewHolder.tvFatherName.setText(Html.fromHtml("<font color='#f39800'>未添加</font>"));
        viewHolder.tvFatherName.setEnabled(false);
        viewHolder.tvMotherPhone.setText("");
        viewHolder.tvMotherName.setText(Html.fromHtml("<font color='#f39800'>未添加</font>"));
        viewHolder.tvChildName.setText("");
        viewHolder.tvMotherName.setEnabled(false);
        viewHolder.llMotherPhone.setVisibility(View.GONE);
        viewHolder.llMotherPhone.setVisibility(View.GONE);

        List<ParentInfo> parentInfo= new ArrayList<>();
        parentInfo=viewHolder.childInfo.getmParentInfo();
        viewHolder.llFatherPhone.setVisibility(View.GONE);
        viewHolder.llMotherPhone.setVisibility(View.GONE);

        // Relation 1 fills the father fields and relation 2 the mother fields. If several entries
        // share a relation, the last one wins, and with an empty list the placeholders stay.
        for(int i=0;i<parentInfo.size();i++){
            if(parentInfo.get(i).getmRelation()==1){
                ParentInfo parentFather=parentInfo.get(i);
                viewHolder.tvFatherPhone.setText(" : "+parentFather.getParentPhone());
                viewHolder.tvFatherName.setText(parentFather.getParentName());
                viewHolder.tvFatherName.setEnabled(true);
                // 只有老师能看到家长电话
                if(mApp.getUserInfo().isTeacher()){
                    viewHolder.llFatherPhone.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.llFatherPhone.setVisibility(View.GONE);
                }

                viewHolder.tvFatherName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            if(parentInfo.get(i).getmRelation()==2){
                ParentInfo parentMother=parentInfo.get(i);
                viewHolder.tvMotherPhone.setText(" : "+parentMother.getParentPhone());
                viewHolder.tvMotherName.setText(parentMother.getParentName());

                viewHolder.tvMotherName.setEnabled(true);

                // 只有老师能看到家长电话
                if(mApp.getUserInfo().isTeacher()){
                    viewHolder.llMotherPhone.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.llMotherPhone.setVisibility(View.GONE);
                }
                viewHolder.tvMotherName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        //赋值
        if(data.getName() != null) {
            viewHolder.tvChildName.setText(data.getName());
            // A header letter appears only on the first row of each letter group: for letters A,
            // A, B the header shows at positions 0 and 2 and is hidden at 1.
            if(position != 0 && data.getFirstPinYin() == mMates.get(position-1).getFirstPinYin()) {
                viewHolder.tvTitle.setVisibility(View.GONE);
            } else {
                viewHolder.tvTitle.setVisibility(View.VISIBLE);
                viewHolder.tvTitle.setText(""+data.getFirstPinYin());
            }
        } else {
            viewHolder.tvChildName.setText("");
        }

        //头像
        AvatarUtil.setChildAvatar(data, viewHolder.ivChildAvatar);

        return view;
    }

    /**
     * Dials whatever text the tapped view holds. It uses ACTION_DIAL, which opens the dialer with
     * a tel: URI instead of placing the call, so no call permission is needed.
     */
    public class CallTelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String phone = ((TextView) v).getText().toString();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
            mContext.startActivity(intent);
        }
    }
}

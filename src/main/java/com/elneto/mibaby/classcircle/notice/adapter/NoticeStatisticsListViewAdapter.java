/*
 * Binds a list of ChildInfo entries to rows showing each child's portrait, name, read state, and
 * father and mother names and phones, under a pinyin letter header. getView reuses rows through a
 * Holder stored as the row tag. It resets the parent and name fields to defaults and then fills
 * them from the child at that position. Section headers and getPositionForSection both assume the
 * list is ordered by first pinyin letter. Tapping a phone number opens the dialer through one
 * shared CallTelListener, and tapping the portrait opens GrowActivity for that child after writing
 * shared state.
 */
package com.elneto.mibaby.classcircle.notice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiChildPage;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.childinfo.bean.ParentInfo;
import com.elneto.mibaby.growth.activity.GrowActivity;
import com.elneto.mibaby.utils.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeStatisticsListViewAdapter extends BaseAdapter
{
    public Context mContext;
    /**
     * Held by reference, not copied; getCount, getView and getPositionForSection read it directly,
     * so callers changing it must call notifyDataSetChanged.
     */
    public List<ChildInfo> mMates;
    /**
     * One instance serves both phone TextViews of every row; it reads the number from the clicked
     * view, so it needs no per-row state.
     */
    public CallTelListener mCallTelListener;
    public MibabyApplication mApp;

    public NoticeStatisticsListViewAdapter(Context context,
                                           List<ChildInfo> mates)
    {
        this.mContext = context;
        this.mMates = mates;
        mCallTelListener = new CallTelListener();
        mApp = (MibabyApplication) mContext.getApplicationContext();
    }

    @Override
    public int getCount()
    {
        return mMates.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the ChildInfo; callers needing the child use
        // getMates().
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public List<ChildInfo> getMates()
    {
        return mMates;
    }

    /**
     * Linear scan for the first child whose first pinyin letter equals section, or -1 when none
     * matches; e.g. for letters [A, B, B, D], section 'B' gives 1 and 'C' gives -1.
     */
    public int getPositionForSection(char section)
    {
        for (int i = 0; i < getCount(); i++)
        {
            if (mMates.get(i).getFirstPinYin() == section)
                return i;
        }
        return -1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup group)
    {
        ChildInfo mate = mMates.get(position);
        Holder holder;

        // A fresh row is inflated and its child views are looked up once; recycled rows take their
        // Holder from the tag, so findViewById is not repeated.
        if (convertView == null)
        {
            holder = new Holder();
            // Inflating with a null parent is why the InflateParams lint check is suppressed: the
            // XML root's layout params are not resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_notice_statistics, null);

            holder.fatherPhoneLayout = convertView.findViewById(R.id.ll_fphone);
            holder.motherPhoneLayout = convertView.findViewById(R.id.ll_mphone);

            holder.fatherChat = convertView.findViewById(R.id.fChat);
            holder.motherChat = convertView.findViewById(R.id.mChat);


            ImageView headImage = (ImageView) convertView.findViewById(R.id.iv_childPortrait);
            TextView name = (TextView) convertView.findViewById(R.id.tvChildName);
            TextView fname = (TextView) convertView.findViewById(R.id.tv_father_name);
            TextView mname = (TextView) convertView.findViewById(R.id.tv_mother_name);
            TextView fphone = (TextView) convertView.findViewById(R.id.tvFatherPhone);
            TextView mphone = (TextView) convertView.findViewById(R.id.tvMotherPhone);
            ImageView fChat = (ImageView) convertView.findViewById(R.id.father_phone);
            ImageView mChat = (ImageView) convertView.findViewById(R.id.mother_phone);
            ImageView isRead = (ImageView) convertView.findViewById(R.id.isRead);
            TextView title = (TextView) convertView.findViewById(R.id.title);

            // The portrait carries the Holder as its tag, so this one listener reads whichever
            // child the row currently shows, because holder.child is updated on every bind.
            headImage.setTag(holder);
            headImage.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext, GrowActivity.class);
                    Holder holder1 = (Holder) v.getTag();
                    intent.putExtra("com.elneto.mibaby.VIEW_CHILD",
                            "com.elneto.mibaby.VIEW_CHILD");
                    intent.putExtra(
                            "com.elneto.mibaby.CHILD_ID",
                            holder1.child.getId());
                    // Shared state is written here rather than passed in the Intent: a static flag
                    // on GrowActivity, the application's current child, and MiChildPage's refresh
                    // flag.
                    GrowActivity.ISFROMCLASSMATE = true;
                    MibabyApplication ma = (MibabyApplication) mContext
                            .getApplicationContext();
                    ma.setCurrentChild(holder1.child);
                    mContext.startActivity(intent);
                    MiChildPage.NEED_REFRESH = true;

                }
            });

            // Both phone TextViews share the dialer listener, which dials whatever text the view
            // shows at click time.
            fphone.setOnClickListener(mCallTelListener);
            mphone.setOnClickListener(mCallTelListener);

            holder.childName = name;
            holder.fatherPhone = fphone;
            holder.portrait = headImage;
            holder.motherPhone = mphone;
            holder.fatherName = fname;
            holder.motherName = mname;
            holder.readFlag = isRead;
            holder.sectionTitle = title;

            convertView.setTag(holder);
        } else
        {
            holder = (Holder) convertView.getTag();
        }

        // Defaults come first, so a recycled row that showed parents for a previous child hides
        // both phone layouts and shows the colored placeholder until the loop below finds a
        // matching parent.
        holder.position = position;
        holder.child = mate;
        holder.fatherPhone.setText("");
        holder.fatherName.setText(Html.fromHtml("<font color='#f39800'>未添加</font>"));
        holder.fatherPhoneLayout.setVisibility(View.GONE);

        holder.motherPhone.setText("");
        holder.motherName.setText(Html.fromHtml("<font color='#f39800'>未添加</font>"));
        holder.childName.setText("");
        holder.motherPhoneLayout.setVisibility(View.GONE);

        // Set in both branches, so a recycled row always gets the current child's read icon.
        if (mate.isRead()){
            holder.readFlag.setImageResource(R.drawable.notice_unimport_read);
        }else {
            holder.readFlag.setImageResource(R.drawable.notice_unimport_unread);
        }


        List<ParentInfo> mInfo = new ArrayList<ParentInfo>();
        mInfo = holder.child.getmParentInfo();
        // Relation 1 fills the father slot and relation 2 the mother slot; other values are
        // ignored. If several parents share a relation, the later one wins: two entries with
        // relation 1 leave the second one's name and phone shown.
        for (int i = 0; i < mInfo.size(); i++)
        {
            if (mInfo.get(i).getmRelation() == 1)
            {
                ParentInfo parent = mInfo.get(i);
                holder.fatherPhone.setText(parent.getParentPhone());
                holder.fatherName.setText(parent.getParentName());
                holder.fatherPhoneLayout.setVisibility(View.VISIBLE);
                holder.fatherName.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
                holder.fatherChat.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                    }

                });
            }
            if (mInfo.get(i).getmRelation() == 2)
            {
                ParentInfo parent = mInfo.get(i);
                holder.motherPhone.setText(parent.getParentPhone());
                holder.motherName.setText(parent.getParentName());
                holder.motherPhoneLayout.setVisibility(View.VISIBLE);
                holder.motherName.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                    }
                });
                holder.motherChat.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                    }
                });
            }
        }

        if (mate.getName() != null)
        {
            holder.childName.setText(mate.getName());
            // Show the pinyin section title only on the first item of each letter group
            if (position != 0
                    && mate.getFirstPinYin() == mMates
                    .get(position - 1).getFirstPinYin())
            {
                // For letters [A, A, B], position 1 hides its title because position 0 is also A,
                // while position 2 shows B.
                holder.sectionTitle.setVisibility(View.GONE);
            } else
            {
                holder.sectionTitle.setVisibility(View.VISIBLE);
                // Concatenating with "" turns the pinyin letter into a one-character String for
                // setText.
                holder.sectionTitle.setText(mate.getFirstPinYin() + "");
            }
        } else
        {
            holder.childName.setText("");
        }

        // Called on every bind, recycled or not, with the child at this position.
        AvatarUtil.setChildAvatar(mate, holder.portrait);
        return convertView;
    }


    /**
     * Casts the clicked view to TextView, so it may only be attached to TextViews. ACTION_DIAL
     * opens the dialer with the number filled in and does not place the call.
     */
    public class CallTelListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            TextView cPhone = (TextView) v;
            String phoneNumber = cPhone.getText().toString();
            // 启动电话程序
            Intent intentCall = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:"
                            + phoneNumber));
            mContext.startActivity(intentCall);
        }
    }

    /**
     * Per-row cache of child views, plus the bound child and position; it is stored both as the
     * row's tag and as the portrait's tag.
     */
    public static class Holder {
        public TextView fatherPhone;
        public TextView motherPhone;
        public TextView motherName;
        public TextView fatherName;
        public ImageView portrait;
        public TextView childName;
        public ChildInfo child;
        public ImageView readFlag;

        public View fatherPhoneLayout;
        public View motherPhoneLayout;
        public View fatherChat;
        public View motherChat;
        public TextView sectionTitle;
        public int position;
    }
}

/*
 * Shows the current user's finished upload batches in a list and lets the user select and delete
 * them. Each reload (initView, onResume, finished, setDeleteListener) takes the batches from
 * UploadBatchDao and reverses the order the DAO returned. It refills uploadBatches in place, so
 * the adapter keeps reading the same list. The selected batch ids live in batchIds, which the row
 * checkboxes, setCheckAll and setDeleteListener all change, and each change reports the new count
 * to the parent TransmissionActivity. The adapter's getCount calls back into getCountListener, so
 * every count the ListView asks for also switches between the list and the empty view.
 */
package com.elneto.mibaby.asyncupload.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.activity.ImageTransmissionActivity;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.asyncupload.interfacepackage.ListViewCountListener;
import com.elneto.mibaby.asyncupload.interfacepackage.OnUploadListener;
import com.elneto.mibaby.classcircle.album.activity.AlbumDetail;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.db.UploadImageDao;
import com.elneto.mibaby.db.UploadVideoDao;
import com.elneto.mibaby.growth.activity.ViewGrow;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the delete target of TransmissionActivity, as an upload listener whose finished callback
 * reloads the list, and as the count listener its own adapter calls.
 */
public class UpFinishFragment extends Fragment implements TransmissionActivity.DeleteInterface, OnUploadListener, ListViewCountListener {


    /**
     * Shown in place of transmissionList when getCountListener gets a count of zero.
     */
    public View tv_empty;
    public ListView transmissionList;
    /**
     * Backing list of the adapter. It is refilled with clear and addAll rather than replaced,
     * because the adapter reads this field on every call.
     */
    public List<UploadBatch> uploadBatches = new ArrayList<>();
    /**
     * Ids of the selected batches. The checkbox listener adds an id only when it is absent, so the
     * size equals the number of checked rows reported to the parent.
     */
    public List<String> batchIds = new ArrayList<>();
    public UpFinishAdapter upFinishAdapter;
    /**
     * Read by getView on each bind to show or hide the row checkboxes. Turning it on does not
     * change batchIds.
     */
    public boolean showCheck = false;
    public boolean checkAll = false;
    public UploadImageDao upLoadImageDao;
    public UploadBatchDao uploadBatchDao;
    /**
     * Single shared instance handed out by newInstance and cleared in onDestroy.
     */
    public static UpFinishFragment fragment;
    public UploadVideoDao uploadVideoDao;
    public String userId;
    public MibabyApplication mApp;

    /**
     * Handler created with the no-argument constructor, so it delivers messages on the thread that
     * built this fragment. That lets finished() ask for an adapter refresh from another thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 0 is handled; finished() is its only sender here.
            if (msg.what == 0) {
                upFinishAdapter.notifyDataSetChanged();
                // Besides the change notice, this tells the ListView that the data is invalid, so
                // it rebuilds its rows instead of only rebinding them.
                upFinishAdapter.notifyDataSetInvalidated();
            }
        }

    };

    /**
     * Weak link to the hosting activity, set in onCreate. Every use checks it for null first.
     */
    public WeakReference<TransmissionActivity> parentWeakReference;

    /**
     * Lets the adapter reach getCountListener. It is null before onCreate runs, and getCount then
     * skips the callback.
     */
    public WeakReference<UpFinishFragment> thisWeakReference;

    /**
     * Returns the stored instance and creates one only when the field is null. Wrapping it in a
     * WeakReference and calling get at once gives back the same object, because the static field
     * still holds it.
     */
    public static UpFinishFragment newInstance() {
        if (null == fragment) {
            fragment = new UpFinishFragment();
        }
        return new WeakReference<>(fragment).get();
    }

    /**
     * Needs a TransmissionActivity host whose application is MibabyApplication, since both casts
     * throw otherwise. The DAOs, adapter and userId built here must exist before onCreateView
     * calls initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upFinishAdapter = new UpFinishAdapter();
        upLoadImageDao = new UploadImageDao(getActivity().getApplicationContext());
        uploadBatchDao = new UploadBatchDao(getActivity().getApplicationContext());
        uploadVideoDao = new UploadVideoDao(getActivity().getApplicationContext());
        // Created only after the adapter exists. Any getCount call made earlier does not reach
        // getCountListener.
        thisWeakReference = new WeakReference<>(this);
        parentWeakReference = new WeakReference<>((TransmissionActivity) getActivity());
        mApp = (MibabyApplication) getActivity().getApplicationContext();
        // User id that scopes every getFinishedBatchs query in this class.
        userId = ((MibabyApplication) getActivity().getApplication()).getUserInfo().getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_up_finish, container, false);
        // Both views must be bound before initView, because setAdapter and getCountListener use
        // them.
        transmissionList = (ListView) v.findViewById(R.id.transmissionList);
        tv_empty = v.findViewById(R.id.tv_empty);
        initView();
        return v;
    }

    /**
     * Sets the adapter first, so the ListView's first getCount runs against whatever the list
     * holds. The notify after loading makes it count again with the loaded batches, which updates
     * the empty view to match.
     */
    private void initView() {
        transmissionList.setAdapter(upFinishAdapter);
        uploadBatches.clear();
        uploadBatches.addAll(uploadBatchDao.getFinishedBatchs(userId));
        // Rows appear in the reverse of the order getFinishedBatchs returns them. The other
        // reloads in this class do the same, so positions stay consistent.
        Collections.reverse(uploadBatches);
        upFinishAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        // Cleared so that the next newInstance call builds a fresh fragment instead of returning
        // this destroyed one.
        fragment = null;
        super.onDestroy();
    }

    /**
     * Reloads each time the fragment resumes, so the list picks up batches that finished or were
     * deleted while it was not in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        uploadBatches.clear();
        uploadBatches.addAll(uploadBatchDao.getFinishedBatchs(userId));
        Collections.reverse(uploadBatches);
        upFinishAdapter.notifyDataSetChanged();
        upFinishAdapter.notifyDataSetInvalidated();
    }

    /**
     * Does nothing, and shows no toast, when no batch is selected. Otherwise it deletes each
     * selected batch through the DAO, reloads the list, leaves selection mode and reports zero
     * selected to the parent.
     */
    @Override
    public void setDeleteListener() {
        if (batchIds.size() > 0) {
            for (int i = 0; i < batchIds.size(); i++) {
                uploadBatchDao.deleteBatch(batchIds.get(i));
            }
            uploadBatches.clear();
            uploadBatches.addAll(uploadBatchDao.getFinishedBatchs(userId));
            Collections.reverse(uploadBatches);
            // Resetting both flags hides the checkboxes on the next bind, so the screen leaves
            // selection mode after a delete.
            showCheck = false;
            checkAll = false;
            batchIds.clear();
            if (parentWeakReference != null && parentWeakReference.get() != null) {
                // batchIds was cleared just above, so the parent always receives 0 here.
                parentWeakReference.get().setChooseCount(batchIds.size());
            }
            upFinishAdapter.notifyDataSetChanged();
            upFinishAdapter.notifyDataSetInvalidated();
            // Uses the application context, so the toast still works if the activity reference has
            // gone.
            Toast.makeText(mApp, "删除成功", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * With true, selects every batch now listed. For example, 5 rows give 5 ids in batchIds and a
     * count of 5 sent to the parent. With false, the selection is emptied and 0 is sent.
     */
    public void setCheckAll(boolean checkAll) {
        this.checkAll = checkAll;
        if (checkAll) {
            // Clearing before adding means repeated calls with true never leave duplicate ids.
            batchIds.clear();
            for (int i = 0; i < uploadBatches.size(); i++) {
                batchIds.add(uploadBatches.get(i).getId());
            }
            if (parentWeakReference != null && parentWeakReference.get() != null) {
                parentWeakReference.get().setChooseCount(batchIds.size());
            }
        } else {
            batchIds.clear();
            if (parentWeakReference != null && parentWeakReference.get() != null) {
                parentWeakReference.get().setChooseCount(batchIds.size());
            }
        }
        // Rebinding makes each visible checkbox read its state from the new batchIds.
        upFinishAdapter.notifyDataSetChanged();
        upFinishAdapter.notifyDataSetInvalidated();
    }


    /**
     * Only toggles checkbox visibility and leaves any existing selection in batchIds untouched.
     */
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
        upFinishAdapter.notifyDataSetChanged();
        upFinishAdapter.notifyDataSetInvalidated();
    }

    /**
     * Left empty, because this list shows only batches that have already finished.
     */
    @Override
    public void onProgress(UploadBatch uploadBatch, int percent) {

    }

    /**
     * The msg argument is ignored. The list is refilled on the calling thread, and the adapter
     * refresh is posted through handler. The null check skips the work until onCreate has built
     * the adapter.
     */
    @Override
    public void finished(String msg) {
        if (upFinishAdapter != null) {
            uploadBatches.clear();
            uploadBatches.addAll(uploadBatchDao.getFinishedBatchs(userId));
            Collections.reverse(uploadBatches);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Called from the adapter's getCount, so the list and the empty view swap each time the
     * ListView counts rows. It relies on the views bound in onCreateView.
     */
    @Override
    public void getCountListener(int count) {
        if (count == 0) {
            transmissionList.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            transmissionList.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        }

    }

    /**
     * Has a private constructor, so only this fragment creates it. It reads uploadBatches,
     * batchIds and showCheck straight from the enclosing fragment.
     */
    public class UpFinishAdapter extends BaseAdapter {
        private UpFinishAdapter() {
        }

        @Override
        public int getCount() {
            // The reach-back through the weak reference turns every count query into a visibility
            // update for the empty view.
            if (null != thisWeakReference && thisWeakReference.get() != null) {
                thisWeakReference.get().getCountListener(uploadBatches.size());
            }
            return uploadBatches.size();
        }

        @Override
        public Object getItem(int position) {
            return uploadBatches.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not the batch id, so ids change when the list is
            // reordered or refilled.
            return position;
        }

        /**
         * Reuses recycled rows through the Holder stored as the view tag. Because of that, every
         * visibility and listener is set again on each bind instead of relying on defaults.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                // The layout is inflated without a parent.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_upload_finish, null);
                holder = new Holder();
                holder.setImage1((ImageView) convertView.findViewById(R.id.ivImage1));
                holder.setImage2((ImageView) convertView.findViewById(R.id.ivImage2));
                holder.setImage3((ImageView) convertView.findViewById(R.id.ivImage3));
                holder.setImage4((ImageView) convertView.findViewById(R.id.ivImage4));
                holder.setDateTime1((TextView) convertView.findViewById(R.id.tv_date_time1));
                holder.setDateTime2((TextView) convertView.findViewById(R.id.tv_date_time2));
                holder.setDay((TextView) convertView.findViewById(R.id.tvDay));
                holder.setChoose((CheckBox) convertView.findViewById(R.id.cbChoose));
                holder.setPicToRight((ImageView) convertView.findViewById(R.id.tvPicToRight));
                holder.setPicNums((TextView) convertView.findViewById(R.id.tvPicNums));
                holder.setItem(convertView.findViewById(R.id.item));
                holder.setIcon((ImageView) convertView.findViewById(R.id.ivIcon));
                holder.setName((TextView) convertView.findViewById(R.id.name));
                holder.setPlay((ImageView) convertView.findViewById(R.id.ivPlay));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final UploadBatch batch = uploadBatches.get(position);
            // Each of the eight batch types gets a fixed label and icon. CIRCLE reuses the GROWTH
            // icon.
            if (batch.getType() == UploadBatch.NOTICE) {
                holder.getName().setText("班级公告");
                holder.getIcon().setImageResource(R.drawable.gonggao_up);
            } else if (batch.getType() == UploadBatch.ALBUM) {
                holder.getName().setText("班级相册");
                holder.getIcon().setImageResource(R.drawable.xiangce_up);
            } else if (batch.getType() == UploadBatch.GROWTH) {
                holder.getName().setText("成长记");
                holder.getIcon().setImageResource(R.drawable.chengzhang);
            } else if (batch.getType() == UploadBatch.CIRCLE) {
                holder.getName().setText("亲子圈");
                holder.getIcon().setImageResource(R.drawable.chengzhang);
            } else if (batch.getType() == UploadBatch.COOK) {
                holder.getName().setText("食谱");
                holder.getIcon().setImageResource(R.drawable.btn_diet5);
            } else if (batch.getType() == UploadBatch.COURSE) {
                holder.getName().setText("课程表");
                holder.getIcon().setImageResource(R.drawable.btn_schedule5);
            } else if (batch.getType() == UploadBatch.ONEKEYHELP) {
                holder.getName().setText("求助");
                holder.getIcon().setImageResource(R.drawable.icon_help_small);
            } else if (batch.getType() == UploadBatch.DYNAMIC) {
                holder.getName().setText("班级动态");
                holder.getIcon().setImageResource(R.drawable.dynamic_up2);
            }


            if (showCheck) {
                holder.getChoose().setVisibility(View.VISIBLE);
            } else {
                holder.getChoose().setVisibility(View.GONE);
            }

            // A batch whose isVideo flag is "0" opens ImageTransmissionActivity with its id and
            // the batch itself. Any other flag opens ViewGrow for GROWTH or AlbumDetail for ALBUM,
            // both keyed by the entity id, and does nothing for the other types.
            holder.getItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!batch.getIsVideo().equals("0")) {
                        if (batch.getType() == UploadBatch.GROWTH) {
                            Intent intent = new Intent(UpFinishFragment.this.getActivity(), ViewGrow.class);
                            intent.putExtra("from", "listViewForTeacher");
                            intent.putExtra("com.elneto.mibaby.GROW_ID", batch.getEntityId());
                            UpFinishFragment.this.startActivity(intent);
                        } else if (batch.getType() == UploadBatch.ALBUM) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), AlbumDetail.class);
                            intent.putExtra("albumId", batch.getEntityId());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ImageTransmissionActivity.class);
                        intent.putExtra("batchId", batch.getId());
                        // Passing the batch as an extra requires UploadBatch to be a type
                        // Intent.putExtra accepts.
                        intent.putExtra("uploadBatch", batch);
                        startActivity(intent);
                    }
                }
            });

            // The listener must be replaced before setChecked below. Otherwise a recycled row's
            // old listener, which is bound to another batch, would fire and change that batch's
            // selection.
            holder.getChoose().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The contains guard keeps ids unique and skips a count report when
                        // setChecked only restores a state batchIds already holds.
                        if (!batchIds.contains(batch.getId())) {
                            batchIds.add(batch.getId());
                            if (parentWeakReference != null && parentWeakReference.get() != null) {
                                parentWeakReference.get().setChooseCount(batchIds.size());
                            }
                        }
                        Loger.e("选中的position", batchIds.toString());
                    } else {
                        if (batchIds.contains(batch.getId())) {
                            // The id is a String, so this removes by value rather than by index.
                            batchIds.remove(batch.getId());
                            if (parentWeakReference != null && parentWeakReference.get() != null) {
                                parentWeakReference.get().setChooseCount(batchIds.size());
                            }
                        }
                        Loger.e("选中的position", batchIds.toString());
                    }
                }
            });

            // Restores the checkbox from batchIds. The new listener sees no change, because the id
            // is already present or already absent.
            if (batchIds.contains(batch.getId())) {
                holder.getChoose().setChecked(true);
            } else {
                holder.getChoose().setChecked(false);
            }

            // The batch time is stored as a string of epoch milliseconds and is parsed for both
            // the weekday and the date text.
            holder.getDay().setText(StringUtils.getWeekDate(Long.parseLong(batch.getTime())));
            // The formatted date is split on spaces. The first part goes to dateTime1 and the
            // second to dateTime2, so the format must contain at least one space.
            String[] dateTimes = StringUtils.getDateToString2(Long.parseLong(batch.getTime())).split(" ");
            holder.getDateTime1().setText(dateTimes[0]);
            holder.getDateTime2().setText(dateTimes[1]);
            // Images are fetched from the database on every bind. Their count picks which of the
            // layouts below is used.
            ArrayList<ImageInfo> images = upLoadImageDao.getImagesByBatchId(batch.getId());

            // A batch that is not a video and has no images hides all thumbnails, the count text,
            // the arrow and the play icon.
            if (images.size() == 0 && batch.getIsVideo().equals("0")) {
                holder.getImage1().setVisibility(View.GONE);
                holder.getImage2().setVisibility(View.GONE);
                holder.getImage3().setVisibility(View.GONE);
                holder.getImage4().setVisibility(View.GONE);
                holder.getPicNums().setVisibility(View.GONE);
                holder.getPicToRight().setVisibility(View.GONE);
                holder.getPlay().setVisibility(View.GONE);
            } else if (images.size() == 1 || batch.getIsVideo().equals("1")) {
                holder.getImage1().setVisibility(View.VISIBLE);
                holder.getImage2().setVisibility(View.GONE);
                holder.getImage3().setVisibility(View.GONE);
                holder.getImage4().setVisibility(View.GONE);
                holder.getPicNums().setVisibility(View.GONE);
                holder.getPicToRight().setVisibility(View.GONE);
                if (batch.getIsVideo().equals("1")) {
                    holder.getPlay().setVisibility(View.VISIBLE);
                    String url = uploadVideoDao.getVideoByBatchId(batch.getId()).getImagePath();

                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url, holder.getImage1(), MibabyApplication.defaultOptions);
                } else {
                    holder.getPlay().setVisibility(View.GONE);
                    String url = images.get(0).getLocalPath();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url, holder.getImage1(), MibabyApplication.defaultOptions);
                }
            } else if (images.size() == 2) {
                holder.getImage1().setVisibility(View.VISIBLE);
                holder.getImage2().setVisibility(View.VISIBLE);
                holder.getImage3().setVisibility(View.GONE);
                holder.getImage4().setVisibility(View.GONE);
                holder.getPicNums().setVisibility(View.GONE);
                holder.getPicToRight().setVisibility(View.GONE);
                holder.getPlay().setVisibility(View.GONE);

                String url1 = images.get(0).getLocalPath();
                String url2 = images.get(1).getLocalPath();

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url1, holder.getImage1(), MibabyApplication.defaultOptions);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url2, holder.getImage2(), MibabyApplication.defaultOptions);
            } else if (images.size() == 3) {
                holder.getImage1().setVisibility(View.VISIBLE);
                holder.getImage2().setVisibility(View.VISIBLE);
                holder.getImage3().setVisibility(View.VISIBLE);
                holder.getImage4().setVisibility(View.GONE);
                holder.getPicNums().setVisibility(View.GONE);
                holder.getPicToRight().setVisibility(View.GONE);
                holder.getPlay().setVisibility(View.GONE);

                String url1 = images.get(0).getLocalPath();
                String url2 = images.get(1).getLocalPath();
                String url3 = images.get(2).getLocalPath();

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url1, holder.getImage1(), MibabyApplication.defaultOptions);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url2, holder.getImage2(), MibabyApplication.defaultOptions);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url3, holder.getImage3(), MibabyApplication.defaultOptions);
            } else if (images.size() >= 4) {
                holder.getImage1().setVisibility(View.VISIBLE);
                holder.getImage2().setVisibility(View.VISIBLE);
                holder.getImage3().setVisibility(View.VISIBLE);
                holder.getImage4().setVisibility(View.VISIBLE);
                holder.getPlay().setVisibility(View.GONE);

                String url1 = images.get(0).getLocalPath();
                String url2 = images.get(1).getLocalPath();
                String url3 = images.get(2).getLocalPath();
                String url4 = images.get(3).getLocalPath();

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url1, holder.getImage1(), MibabyApplication.defaultOptions);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url2, holder.getImage2(), MibabyApplication.defaultOptions);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url3, holder.getImage3(), MibabyApplication.defaultOptions);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url4, holder.getImage4(), MibabyApplication.defaultOptions);
                // The count and the arrow appear only beyond four images. For example, 7 images
                // show four thumbnails plus the text "7 张"; exactly 4 images hide both.
                if (images.size() > 4) {
                    holder.getPicNums().setVisibility(View.VISIBLE);
                    holder.getPicToRight().setVisibility(View.VISIBLE);
                    holder.getPicNums().setText(images.size() + " 张");
                } else {
                    holder.getPicNums().setVisibility(View.GONE);
                    holder.getPicToRight().setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches a row's views so each bind avoids findViewById. Its fields are filled once, when
         * getView inflates a new row.
         */
        public class Holder {
            public View item;
            public ImageView image1;
            public ImageView image2;
            public ImageView image3;
            public ImageView image4;
            public TextView dateTime1, dateTime2, day, picNums;
            public CheckBox choose;
            public ImageView picToRight;
            public ImageView icon;
            public TextView name;
            public ImageView play;

            public View getItem() {
                return item;
            }

            public void setItem(View item) {
                this.item = item;
            }

            public ImageView getIcon() {
                return icon;
            }

            public void setIcon(ImageView icon) {
                this.icon = icon;
            }

            public TextView getName() {
                return name;
            }

            public void setName(TextView name) {
                this.name = name;
            }

            public ImageView getPlay() {
                return play;
            }

            public void setPlay(ImageView play) {
                this.play = play;
            }

            public TextView getDateTime2() {
                return dateTime2;
            }

            public void setDateTime2(TextView dateTime2) {
                this.dateTime2 = dateTime2;
            }

            public TextView getDay() {
                return day;
            }

            public void setDay(TextView day) {
                this.day = day;
            }

            public CheckBox getChoose() {
                return choose;
            }

            public void setChoose(CheckBox choose) {
                this.choose = choose;
            }

            public ImageView getPicToRight() {
                return picToRight;
            }

            public void setPicToRight(ImageView picToRight) {
                this.picToRight = picToRight;
            }

            public TextView getPicNums() {
                return picNums;
            }

            public void setPicNums(TextView picNums) {
                this.picNums = picNums;
            }

            public ImageView getImage1() {
                return image1;
            }

            public void setImage1(ImageView image1) {
                this.image1 = image1;
            }

            public ImageView getImage2() {
                return image2;
            }

            public void setImage2(ImageView image2) {
                this.image2 = image2;
            }

            public ImageView getImage3() {
                return image3;
            }

            public void setImage3(ImageView image3) {
                this.image3 = image3;
            }

            public ImageView getImage4() {
                return image4;
            }

            public void setImage4(ImageView image4) {
                this.image4 = image4;
            }

            public TextView getDateTime1() {
                return dateTime1;
            }

            public void setDateTime1(TextView dateTime1) {
                this.dateTime1 = dateTime1;
            }
        }
    }
}

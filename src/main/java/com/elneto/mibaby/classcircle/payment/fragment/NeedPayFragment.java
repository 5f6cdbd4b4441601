/*
 * Lists children in a ListView and opens DemandNoteActivity for the tapped child. The host
 * supplies rows through setChildList, which replaces childList in place and refreshes the adapter
 * that initView builds over that same list. That adapter only exists after onCreateView, so
 * setChildList must not run before it. onAttach keeps the context as mActivity, which both the
 * adapter and the click intent use.
 */
package com.elneto.mibaby.classcircle.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.classcircle.payment.adapter.PayManageChildAdapter;

import java.util.ArrayList;
import java.util.List;

public class NeedPayFragment extends Fragment {

    public Activity mActivity;
    public ListView payManageChildList;
    public View emptyView;
    public PayManageChildAdapter mPayManageChildAdapter;
    public List<ChildInfo> childList = new ArrayList<>();//孩子列表

    public NeedPayFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NeedPayFragment.
     */
    public static NeedPayFragment newInstance() {
        NeedPayFragment fragment = new NeedPayFragment();
        return fragment;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
          // Expects the context passed in to be an Activity.
          mActivity = (Activity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_manager_tab, container, false);
        findViews(view);
        initView();
        return view;
    }

    private void findViews(View view){

        payManageChildList = (ListView)view.findViewById(R.id.payManageChildList);
        emptyView = view.findViewById(R.id.emptyView);

    }


    private void initView(){

        // emptyView shows while childList has no rows.
        payManageChildList.setEmptyView(emptyView);
        mPayManageChildAdapter = new PayManageChildAdapter(mActivity,childList);
        payManageChildList.setAdapter(mPayManageChildAdapter);

        payManageChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the note screen in teacher mode with nopay 0, passing the tapped child's
                // id, portrait URL and name; position indexes childList directly because this
                // plain ListView has no header added.
                Intent intent = new Intent(mActivity,DemandNoteActivity.class);
                intent.putExtra("isTeacher",true);
                intent.putExtra("childId",childList.get(position).getId());
                intent.putExtra("childHeadImg",childList.get(position).getPortrait().getUrl());
                intent.putExtra("childName",childList.get(position).getName());
                intent.putExtra("nopay",0);
                startActivity(intent);
            }
        });


    }


    /**
     * Copies the given rows into the existing childList, so the adapter, which was handed that
     * same list, sees the change.
     */
    public void setChildList(List<ChildInfo> childList){
        this.childList.clear();
        this.childList.addAll(childList);
        mPayManageChildAdapter.notifyDataSetChanged();
    }


}

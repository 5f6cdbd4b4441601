/*
 * Shows the same tappable child list as NeedPayFragment, but with ChildPayBean rows, whose getters
 * supply the id, portrait and name put into the DemandNoteActivity intent. setChildList may run
 * before the view exists: the rows are kept in childList, and initView later builds
 * PayManageChildAdapter2 over that same list. newInstance, onCreateView and setChildList each
 * write a log line under the Fragment2 tag.
 */
package com.elneto.mibaby.classcircle.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.classcircle.payment.adapter.PayManageChildAdapter2;
import com.elneto.mibaby.classcircle.payment.bean.ChildPayBean;

import java.util.ArrayList;
import java.util.List;

public class NeedPayFragment2 extends Fragment {

    public Activity mActivity;
    public ListView payManageChildList;
    public View emptyView;
    public PayManageChildAdapter2 mPayManageChildAdapter;
    public List<ChildPayBean> childList = new ArrayList<>();//孩子列表

    public NeedPayFragment2() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NeedPayFragment2.
     */
    public static NeedPayFragment2 newInstance() {
        NeedPayFragment2 fragment = new NeedPayFragment2();
        Log.e("Fragment2", "NeedPayFragment2:newInstance ");
        return fragment;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
          // Expects the host context to be an Activity.
          mActivity = (Activity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_manager_tab, container, false);
        findViews(view);
        initView();
        Log.e("Fragment2", "NeedPayFragment2:onCreateView ");
        return view;
    }

    private void findViews(View view){

        payManageChildList = (ListView)view.findViewById(R.id.payManageChildList);
        emptyView = view.findViewById(R.id.emptyView);

    }


    private void initView(){

        // emptyView shows whenever childList has no rows.
        payManageChildList.setEmptyView(emptyView);
        mPayManageChildAdapter = new PayManageChildAdapter2(mActivity,childList);
        payManageChildList.setAdapter(mPayManageChildAdapter);

        payManageChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the note screen in teacher mode with nopay 0; position indexes childList
                // directly, and the value from getChild_protrait is passed unchanged as
                // childHeadImg.
                Intent intent = new Intent(mActivity,DemandNoteActivity.class);
                intent.putExtra("isTeacher",true);
                intent.putExtra("childId",childList.get(position).getChild_id());
                intent.putExtra("childHeadImg",childList.get(position).getChild_protrait());
                intent.putExtra("childName",childList.get(position).getChild_name());
                intent.putExtra("nopay",0);
                startActivity(intent);
            }
        });


    }


    /**
     * Replaces rows in place, so the list instance given to the adapter stays the same one.
     */
    public void setChildList(List<ChildPayBean> childList){
        this.childList.clear();
        this.childList.addAll(childList);
        // The adapter is null until onCreateView runs; rows stored before then appear once
        // initView creates it over childList.
        if (mPayManageChildAdapter!=null) {
            mPayManageChildAdapter.notifyDataSetChanged();
        }

        Log.e("Fragment2", "meedPayFragment2 setChildList: ");
    }


}

/*
 * Screen that offers the class-application entry for the default child. Button visibility is
 * decided from the child's status and creator flag on create and on every resume, and tapping the
 * button opens MiJoin.
 */
package com.elneto.mibaby.classcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.activity.MiJoin;
import com.elneto.mibaby.childinfo.bean.ChildInfo;

/**
 * 申请班级主界面
 */
public class ClassApplyActivity extends BabyActivity {

    public ChildInfo child;
    public TextView apply_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calass_apply);

        child = getApp().getUserInfo().getMyDefaultChild();

        apply_btn = (TextView) findViewById(R.id.apply_but);

        //按钮显示规则
        showApplyBtn();

        apply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入申请班级页面
                Intent intent = new Intent(ClassApplyActivity.this, MiJoin.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onResume() {

        //刷新页面，逻辑都在showApply...中
        showApplyBtn();
        // showApplyBtn runs before super.onResume, and on first launch it runs twice: once from
        // onCreate and once here.
        super.onResume();
    }

    /**
     * Example: status "3" with isCreator "1" shows the button, and any status with isCreator other
     * than "1" hides it. A creator with another status, such as "1", matches neither branch and
     * keeps its current visibility and text.
     */
    public void showApplyBtn(){
        //重新获取一次当前id
        child = getApp().getUserInfo().getMyDefaultChild();
        //显示刚创建并且isCreator=1
        if ((child.getStatus().equals("3") || child.getStatus().equals("0"))
                && child.getIsCreator().equals("1")) {
            apply_btn.setVisibility(View.VISIBLE);
            apply_btn.setText("申请班级");
            apply_btn.setClickable(true);
        }else if (!child.getIsCreator().equals("1")) {

            apply_btn.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows the outcome of an account application: after inflating the layout and finding the views,
 * initView picks an image, a status text and a button label from the state field.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class OpenAccountResultActivity extends BabyActivity {

    public ImageView ivStateImg;

    public TextView tvState;

    public Button btnNext;

    /**
     * 0 selects open_account_success, while 1 and 2 both use open_account_waiting; 0 and 1 share
     * one button label and 2 has its own. Any other value keeps the layout's defaults, and since
     * nothing in this class assigns the field, it stays at the int default 0.
     */
    public int state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account_result);
        findView();
        initView();
    }

    private void findView(){
        ivStateImg = findViewById(R.id.ivStateImg);
        tvState = findViewById(R.id.tvState);
        btnNext = findViewById(R.id.btnNext);

    }

    private void initView(){
        switch (state){
            case 0:
                ivStateImg.setImageResource(R.drawable.open_account_success);
                tvState.setText("开户成功");
                btnNext.setText("返回");
                break;
            case 1:
                ivStateImg.setImageResource(R.drawable.open_account_waiting);
                tvState.setText("等待审核");
                btnNext.setText("返回");
                break;
            case 2:
                ivStateImg.setImageResource(R.drawable.open_account_waiting);
                tvState.setText("开户失败");
                btnNext.setText("重新开户");
                break;
            default:
                break;
        }
    }



}

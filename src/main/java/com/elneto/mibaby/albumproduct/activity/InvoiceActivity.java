/*
 * Lets the user pick an invoice header kind and enter its text, with both preselected from the
 * billType and billContent extras, then returns them to the caller. The radio group listener keeps
 * billType in step with the checked header (1 personal, 2 company). The button checks that a
 * header is chosen and that the text is non-empty before returning both with
 * setResult(RESULT_CODE) as extras "billType" and "name".
 */
package com.elneto.mibaby.albumproduct.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;

public class InvoiceActivity extends Activity {

    public int billType;
    public String billContent;
    public RadioGroup rgInvoiceType;
    public RadioGroup rgInvoiceHead;
    public EditText etName;
    public TextView button;
    public RadioButton rbPaperType;
    public RadioButton rbPersonal;
    public RadioButton rbCompany;
    /**
     * Custom result code that the caller matches instead of RESULT_OK. Going back, or the back
     * view, finishes without setting it.
     */
    public static final int RESULT_CODE = 1101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        billType = getIntent().getIntExtra("billType",0);
        // billContent must be non-null because initView calls equals on it; CreateOrderActivity
        // passes an empty string when nothing has been chosen.
        billContent = getIntent().getStringExtra("billContent");
        findViews();
        initView();
    }

    private void findViews() {
        rgInvoiceType = findViewById(R.id.rgInvoiceType);
        rgInvoiceHead = findViewById(R.id.rgInvoiceHead);
        rbPaperType = findViewById(R.id.rbPaperType);
        rbPersonal = findViewById(R.id.rbPersonal);
        rbCompany = findViewById(R.id.rbCompany);
        etName = findViewById(R.id.etName);
        button = findViewById(R.id.button);
    }

    private void initView() {
        if (!billContent.equals(""))
            etName.setText(billContent);
        // Paper is the only invoice type preselected, and that choice is not returned. A billType
        // other than 1 or 2 leaves no header checked, so the button then asks for one.
        rgInvoiceType.check(R.id.rbPaperType);
        switch (billType){
            case 1:
                rgInvoiceHead.check(R.id.rbPersonal);
                break;
            case 2:
                rgInvoiceHead.check(R.id.rbCompany);
                break;
        }

        rgInvoiceHead.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbPersonal:
                        billType = 1;
                        break;
                    case R.id.rbCompany:
                        billType = 2;
                        break;
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString();
                // The header choice is checked before the text, so when both are missing only the
                // header prompt shows.
                if (!rbPersonal.isChecked() && !rbCompany.isChecked()) {
                    Toast.makeText(InvoiceActivity.this, "请选择发票抬头", Toast.LENGTH_SHORT).show();
                } else if (name.isEmpty()) {
                    Toast.makeText(InvoiceActivity.this, "请填写发票抬头", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("billType", billType);
                    intent.putExtra("name", name);
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            }
        });
    }

    public void back(View view) {
        finish();
    }
}

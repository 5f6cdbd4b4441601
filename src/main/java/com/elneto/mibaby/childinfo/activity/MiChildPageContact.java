/*
 * Lists every phone number in the device contacts, one row per number with its name, from a cursor
 * held for the activity's lifetime. A tap reads the number at that row and either returns it or
 * passes it on to the family search. The back button and the back key both go through back(), so a
 * caller waiting for a result always gets a cancel marked "result_null". The cursor is closed in
 * onDestroy.
 */
package com.elneto.mibaby.childinfo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

/**
 * 从通讯录选一个手机号。extra "for_result" 为 true 时把号码以 "tel" 返回（没选时 "result_null"），
 * 否则带着号码和 "childId" 打开亲友搜索页。
 */
public class MiChildPageContact extends BabyActivity implements AdapterView.OnItemClickListener {

	public Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_childpage_contact);
		// The projection order fixes the column indexes: 0 is the id, 1 the display name, 2 the
		// number, and onItemClick reads index 2. The _ID column is required by cursor adapters. A
		// null selection returns every phone row.
		cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		ListView list = (ListView) findViewById(R.id.contact_list);
		// Flag 0 turns off the adapter's own requery, and the cursor stays open until onDestroy.
		list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions match cursor rows because the adapter shows the cursor unfiltered.
		cursor.moveToPosition(position);
		String tel = cursor.getString(2);
		Intent intent = new Intent();
		intent.putExtra("tel", tel);
		if (getIntent().getBooleanExtra("for_result", false)) {
			setResult(RESULT_OK, intent);
		} else {
			intent.putExtra("childId", getIntent().getStringExtra("childId"));
			intent.setClass(this, MiChildPageSearch.class);
			startActivity(intent);
		}
		// Finishes in both branches, so this screen leaves the back stack once the search page
		// opens.
		finish();
	}

	public void back(View view) {
		if (getIntent().getBooleanExtra("for_result", false)) {
			// A cancel is reported only when the screen was opened for a result. Otherwise it just
			// finishes.
			setResult(RESULT_CANCELED, new Intent().putExtra("result_null", true));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through back(null) so it sets the same cancel result.
		back(null);
	}

	@Override
	public void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}

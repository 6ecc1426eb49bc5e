/*
 * Loads the stored jd and wd values into two fields. The right title button checks that both parse
 * as numbers, then replaces the two tab_diction rows and commits. The left button closes without
 * saving.
 */
package com.welvotec.yztdplug;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvotec.yztdplug.bean.MainDb;
import com.welvotec.yztdplug.ui.MessageDialog;

/**
 * Address upkeep ("其他地址" of the pickup outlets): the longitude and latitude of the user's
 * address, kept in tab_diction as jd and wd, from which the outlets nearby are found. Saving
 * returns 10, and the outlet list reloads.
 */
public class DzwhActivity extends GtActivity {
	private MainDb mMainDb;
	private EditText edit_jd;
	private EditText edit_wd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dzwh);
		mMainDb = MainDb.getMainDb(this);
		edit_jd = (EditText) findViewById(R.id.dzwh_jd);
		edit_wd = (EditText) findViewById(R.id.dzwh_wd);
		edit_jd.setText(mMainDb.getOneString("select value from tab_diction where name='jd' limit 1"));
		edit_wd.setText(mMainDb.getOneString("select value from tab_diction where name='wd' limit 1"));
		findViewById(R.id.dzwh_titlebar_button_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.dzwh_titlebar_button_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	void save() {
		String jd = edit_jd.getText().toString().trim();
		String wd = edit_wd.getText().toString().trim();
		try {
			// This only validates; the trimmed text, not the parsed double, is what gets stored.
			Double.parseDouble(jd);
			Double.parseDouble(wd);
		} catch (NumberFormatException e) {
			new MessageDialog(this).Show("请输入正确的经纬度。", 3);
			return;
		}
		// Deleting first keeps a single row per name, so the reads with limit 1 get the newest
		// value.
		mMainDb.exec("delete from tab_diction where name in ('jd','wd')");
		mMainDb.insert("insert into tab_diction(name, value) values('jd','" + jd + "')");
		mMainDb.insert("insert into tab_diction(name, value) values('wd','" + wd + "')");
		mMainDb.commit();
		// Result code 10 with the starting intent tells the caller the coordinates changed; a back
		// press leaves the default result.
		setResult(10, getIntent());
		finish();
	}
}

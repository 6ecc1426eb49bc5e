/*
 * Drives the region picker of the address form. A click inflates the picker, binds the three
 * wheels, opens the local cpst.db and loads the provinces, then shows the dialog. 确定 copies the
 * wheel positions into the form's indexes, address map and region text, then releases the cursors
 * and the database.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;

import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.subscription.R;

/** The region row of the address form: province, city and county wheels in a dialog. */
public class PickAddressListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final Addr_add_activity screen;

	public PickAddressListener(Addr_add_activity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		Addr_add_activity s = screen;
		s.pickerView = LayoutInflater.from(s).inflate(R.layout.addr_picker, null);
		s.bindWheels();
		// The database stays open while the dialog is up, because the wheel listeners load cities
		// and counties from it; the confirm handler below closes it.
		s.database = SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.getDatabaseDir(s) + "/cpst.db", null);
		s.loadProvinces();
		new AlertDialog.Builder(s).setTitle("选择地区").setView(s.pickerView)
				.setPositiveButton("确定", this).setNegativeButton("取消", null).show();
	}

	/** 确定: keeps the chosen province, city and county on the form. */
	public void onClick(DialogInterface dialog, int which) {
		Addr_add_activity s = screen;
		s.provinceIndex = s.provWheel.getCurrentItem();
		s.cityIndex = s.cityWheel.getCurrentItem();
		s.areaIndex = s.distWheel.getCurrentItem();
		// The indexes must point into the name arrays the wheels were last loaded with, or the
		// names and the district code would disagree.
		s.addrMap.put("provinceName", s.provinceNames[s.provinceIndex]);
		s.addrMap.put("cityName", s.cityNames[s.cityIndex]);
		s.addrMap.put("countyName", s.areaNames[s.areaIndex]);
		s.addrMap.put("districtCode", s.getDistrictCode());
		s.cityView.setText(s.provinceNames[s.provinceIndex] + " " + s.cityNames[s.cityIndex] + " " + s.areaNames[s.areaIndex]);
		s.closeCursors();
		s.database.close();
	}
}

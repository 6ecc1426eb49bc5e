/*
 * Lists the package types for one class of postal service, chosen by the classType intent extra,
 * and shows their names in a ListView. loadTypeList picks one of the PackageTypes lists and then
 * calls populateListView, so typeList must be set before the list is built.
 */
package com.evtemex.tordarel.app.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtemex.android.common.inject.ViewHelper;
import com.evtemex.android.common.view.TextViewUtils;
import com.evtemex.tordarel.app.model.PackageTypeItem;
import com.evtemex.tordarel.app.model.PackageTypes;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalcRatesTypeUI extends BaseActivity {

	/**
	 * Raw list whose entries are cast to PackageTypeItem in populateListView; it stays null if
	 * classType matches no branch.
	 */
	List typeList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posttariff_type);
		ViewHelper.inject(this);
		loadTypeList();
	}

	private void loadTypeList() {
		TextViewUtils.setText(this, R.id.modules_titlebar_title, R.string.postrates_calc_packagetype);
		// A missing or unknown classType leaves typeList null, and populateListView then throws
		// NullPointerException at typeList.size().
		String classType = getIntent().getStringExtra("classType");
		if ("internal".equals(classType)) {
			typeList = PackageTypes.internalTypes;
		} else if ("international".equals(classType)) {
			typeList = PackageTypes.internationalTypes;
		} else if ("hk_mc_tw".equals(classType)) {
			typeList = PackageTypes.hkmctwTypes;
		} else if ("internal_ems".equals(classType)) {
			typeList = PackageTypes.internalEmsTypes;
		} else if ("international_ems".equals(classType)) {
			typeList = PackageTypes.internationalEmsTypes;
		} else if ("hk_mc_tw_ems".equals(classType)) {
			typeList = PackageTypes.hkmctwEmsTypes;
		}
		populateListView();
	}

	private void populateListView() {
		List<Map<String, String>> viewData = new ArrayList<Map<String, String>>();
		// Builds one map per type, with the key "item" mapped to the type's name.
		for (int i = 0; i < typeList.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("item", ((PackageTypeItem) typeList.get(i)).name);
			viewData.add(item);
		}
		// The from array "item" and the to array bind that key to the row's text view, so the key
		// must match the one put into each map.
		SimpleAdapter adapter = new SimpleAdapter(this, viewData,
				R.layout.posttariff_type_item, new String[] { "item" },
				new int[] { R.id.postrates_calc_packagetype_item_text });
		// The view binder and the item click listener both receive this activity.
		adapter.setViewBinder(new TypeItemViewBinder(this));
		ListView listView = (ListView) this
				.findViewById(R.id.postrates_calc_packagetype_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TypeItemClickListener(this));
	}
}

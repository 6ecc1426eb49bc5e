/*
 * Handles a pick in the order screen's period dropdown. The label shows the chosen text, the
 * static code view takes the row index, and the orders are queried again with both filter codes.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.veltelio.android.subscription.R;

/** A chosen period filter: shows it, keeps its index as the code and lists the orders again. */
public class PeriodSelectListener implements AdapterView.OnItemClickListener {
	private final MyOrderActivity screen;

	public PeriodSelectListener(MyOrderActivity screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		screen.periodView.setText(" " + screen.getResources().getStringArray(R.array.my_order_period)[position]);
		MyOrderActivity.periodCodeView.setText(String.valueOf(position));
		screen.dropdown.dismiss();
		// Both codes are read back from the static views, so the status chosen earlier stays in
		// force; picking row 2 sends period "2".
		new OrderQueryTask(screen, screen, MyOrderActivity.customerId, MyOrderActivity.periodCodeView.getText().toString(),
				MyOrderActivity.statusCodeView.getText().toString()).execute();
	}
}

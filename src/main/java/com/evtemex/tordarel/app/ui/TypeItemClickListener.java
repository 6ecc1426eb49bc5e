/*
 * Handles a tap in the type list of CalcRatesTypeUI. The tapped row's PackageTypeItem becomes the
 * activity's OK result, and then the activity closes, so the caller receives the code and name.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evtemex.tordarel.app.model.PackageTypeItem;

/** The tapped package type goes back to the caller ("packageTypeCode", "packageTypeName"). */
class TypeItemClickListener implements AdapterView.OnItemClickListener {
    private final CalcRatesTypeUI ui;

    TypeItemClickListener(CalcRatesTypeUI ui) {
        this.ui = ui;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes typeList directly, so the adapter's rows must be in the same order
        // as typeList.
        PackageTypeItem type = (PackageTypeItem) ui.typeList.get(position);
        Intent data = new Intent();
        data.putExtra("packageTypeCode", type.code);
        data.putExtra("packageTypeName", type.name);
        // setResult has to run before finish, or the caller gets no data back.
        ui.setResult(Activity.RESULT_OK, data);
        ui.finish();
    }
}

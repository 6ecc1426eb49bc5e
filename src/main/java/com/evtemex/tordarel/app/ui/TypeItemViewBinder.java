/*
 * Binds row values for the type list's SimpleAdapter. It takes over only when the value is null
 * and the view is a TextView.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.SimpleAdapter;

/** Binds the rows of the package type list: texts as text, an icon's resource id as picture, a missing value as "". */
class TypeItemViewBinder implements SimpleAdapter.ViewBinder {
    TypeItemViewBinder(CalcRatesTypeUI ui) {
    }

    @Override
    public boolean setViewValue(View view, Object data, String text) {
        // Returning true tells SimpleAdapter the view is already bound; returning false leaves
        // every other value to the default binding.
        if (data == null && view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setText("");
            return true;
        }
        return false;
    }
}

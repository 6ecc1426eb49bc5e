/*
 * Exercises the postcode form. A query with no province is refused. A search by address with a
 * picked province and a keyword gives one row. In by-code mode a five-digit code is refused and
 * the six-digit code gives three rows. results() is the shared tail: it submits the form, follows
 * to the result screen and returns the list adapter once it is set.
 */
package com.evtemex.tordarel.app.ui;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvilix.tordarel.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 10: postcodes by address (province picked, keyword) and by code; a 5-digit code is refused. */
public class PostcodeTest extends HostFlow {
    /**
     * The adapter is returned only after it is set, so callers count rows of a finished reply
     * rather than an empty list.
     */
    static ListAdapter results(QPostCodeUI form) {
        click(form, R.id.postcode_query_action_query);
        QPostCodeResultUI result = (QPostCodeResultUI) follow();
        ListView list = (ListView) result.findViewById(R.id.postcode_query_result_listview);
        waitUntil(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void byAddressAndByCode() {
        startHost();
        click(tab(), R.id.item_postcode);
        QPostCodeUI form = (QPostCodeUI) follow();
        click(form, R.id.postcode_query_action_query);
        assertEquals(form.getString(R.string.postcode_query_tip_select_province), toast());
        OfficeTest.pick(form, R.id.postcode_query_arg_province, 0);   // 北京市
        type(form, R.id.postcode_query_arg_addr_comp, "东长安");
        ListAdapter byAddress = results(form);
        assertEquals(1, byAddress.getCount());
        // Each result row is read as a Map, and the postcode is taken under the key the result
        // adapter uses.
        assertEquals("100005", ((java.util.Map) byAddress.getItem(0)).get("2131428327"));

        // Switches the form to the by-code mode, which uses its own input field.
        click(form, R.id.postcode_query_class_button_right);
        type(form, R.id.postcode_query_arg_yb, "10005");
        // The five-digit code is refused on the form with the postcode error tip, before any
        // result screen opens.
        click(form, R.id.postcode_query_action_query);
        assertEquals(form.getString(R.string.postcode_query_input_hint_youbian_err), toast());
        type(form, R.id.postcode_query_arg_yb, "100005");
        // The six-digit code 100005 found by code gives 3 rows, against the single row of the
        // address search.
        assertEquals(3, results(form).getCount());
    }
}

/*
 * Collects search keywords and returns them to the calling activity as the "keywords" extra with
 * RESULT_OK. Empty input shows the input hint as a toast and keeps the screen open. Submit, the
 * back key and the title bar button all close with the same search_ui_in/search_ui_out transition.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.EditTextHelper;
import com.evtemex.android.common.view.ViewHelper;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

/**
 * 搜索
 */
public class DiscountSearchUI extends BaseActivity {


    private void initViews() {
        ViewHelper.show(this, R.id.modules_titlebar_button_left);

        EditText editText = (EditText)ViewHelper.findView(this, R.id.discount_search_bar_search_input, EditText.class);
        // Editor actions and text changes are handled by listener classes that receive this
        // activity.
        editText.setOnEditorActionListener(new SearchEditorActionListener(this));
        editText.addTextChangedListener(new SearchTextWatcher(this));

    }

    final void submitSearch() {
        String keywords = EditTextHelper.getText(this, R.id.discount_search_bar_search_input).toString();
        // The raw text is checked, so input of only spaces is not empty and is returned as the
        // keywords.
        if(TextUtils.isEmpty(keywords)) {
            ToastUtil.show(context, getString(R.string.discount_search_bar_search_input_hint));
        } else {
            Intent i = new Intent();
            i.putExtra("keywords", keywords);
            setResult(RESULT_OK, i);
            finish();

            overridePendingTransition(R.anim.search_ui_in, R.anim.search_ui_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discount_search_ui);
        ViewInjector.inject(this);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here so that finish runs with the custom transition. No result is set,
        // so the caller receives RESULT_CANCELED and keeps its keywords.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            overridePendingTransition(R.anim.search_ui_in, R.anim.search_ui_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View view) {
        finish();
        overridePendingTransition(R.anim.search_ui_in, R.anim.search_ui_out);
    }

    @OnClick(R.id.discount_search_bar_search_clear_button)
    public void onClickClearSearchWords(View view) {
        // Hides the clear button and empties the input.
        ViewHelper.hide(this, R.id.discount_search_bar_search_clear_button);

        EditTextHelper.setText(this, R.id.discount_search_bar_search_input, null);
    }
}

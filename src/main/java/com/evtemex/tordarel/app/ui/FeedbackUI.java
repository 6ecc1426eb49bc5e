/*
 * Lets the user type feedback and an optional contact and sends both to a remote service. The
 * title bar's right button starts the submission only when a network is available and the content
 * is not empty. It then sends the request with a shared callback and shows a loading dialog that
 * is handed the running client.
 */
package com.evtemex.tordarel.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.net.NetworkUtil;
import com.evtemex.android.lib.view.TextHelper;
import com.evtemex.android.lib.view.TextReader;
import com.evtemex.android.lib.view.ViewHelper;
import com.evtemex.tordarel.app.http.client.ResponseCallback;
import com.evtemex.tordarel.app.http.client.ServiceClient;
import com.evtemex.tordarel.app.http.client.ServiceRequest;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

public class FeedbackUI extends BaseActivity {

    /**
     * One callback is created per activity and reused for every submission.
     */
    private ResponseCallback submitCallback = new FeedbackResponseListener(this);

    private void submitFeedback(CharSequence content, CharSequence contact) {
        ServiceRequest request = RequestFactory.createFeedbackRequest(content, contact);
        ServiceClient client = new ServiceClient(context, "https://app.example/ms/services");
        client.execute(request, submitCallback);
        showLoadingDialog(R.string.feedback_tip_submitting, tag, new FeedbackSubmitTask(this, client));
    }

    private void initTitleBar() {
        TextHelper.setTextResource(this, R.id.modules_titlebar_title, R.string.feedback_title);
        TextHelper.setTextResource(this, R.id.modules_titlebar_button_right, R.string.feedback_submit);
        ViewHelper.show(this, R.id.modules_titlebar_button_left);
        ViewHelper.show(this, R.id.modules_titlebar_button_right);
    }

    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickTitleGoback(View v) {
        finish();
    }

    @OnClick(R.id.modules_titlebar_button_right)
    public void onClickTitleSubmit(View v) {
        // The network check runs before anything is read, so no request is built while offline.
        if (!NetworkUtil.isAvailable(this)) {
            ToastUtil.show(this, R.string.network_state_network_notfound);
        } else {
            String content = TextReader.getText(this, R.id.modules_feedback_content).toString();
            String contact = TextReader.getText(this, R.id.modules_feedback_contact).toString();
            // Only the content is required; the contact may be empty.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(this, R.string.feedback_tip_inputcontent);
            } else {
                // Any exception raised while building or starting the request is printed rather
                // than propagated, and the user is shown no message.
                try {
                    submitFeedback(content, contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before injection and the title bar setup, because both act on its
        // views.
        setContentView(R.layout.feedback);
        ViewInjector.inject(this);
        initTitleBar();
    }

}

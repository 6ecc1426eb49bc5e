/*
 * Shows the signed-in user's profile and lets each field be edited and sent to a remote service.
 * Every read goes through UserStore.getUserInfo, and onResume repaints the screen from it. Text
 * fields open SingleEditUI with a request code. onActivityResult sends the returned value to an
 * updateX method, which calls uploadField only when the value really changed. The avatar goes
 * gallery or camera, then a 150x150 crop, then a PNG named after the account, whose name is saved
 * back to the store; managed dialogs handle choosing sex and the picture source.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtemex.android.common.inject.Injector;
import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.util.ImageUtils;
import com.evtemex.android.common.util.TextViewUtils;
import com.evtemex.android.common.util.ViewUtils;
import com.evtemex.tordarel.app.LogUtil;
import com.evtemex.tordarel.app.UserStore;
import com.evtemex.tordarel.app.model.UserInfo;
import com.evtemex.tordarel.app.net.service.ServiceClient;
import com.evtemex.tordarel.app.net.service.ServiceListener;
import com.evtemex.tordarel.app.net.service.ServiceRequest;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.widget.CustomDialog;
import com.talvilix.tordarel.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserInfoUI extends com.evtemex.tordarel.app.ui.BaseActivity {

    /**
     * Kept from onCreateDialog because onPrepareDialog must look up the same checkmark images each
     * time the sex dialog is shown again.
     */
    private View sexDialogView;
    private View textDialogView;
    /**
     * Read by onPrepareDialog for DIALOG_TEXT; while it is null, the dialog keeps whatever text
     * its layout already holds.
     */
    private String dialogText;
    /**
     * One listener instance serves every upload this activity starts, rather than a new one per
     * request.
     */
    private ServiceListener uploadListener = new UploadListener(
            this);
    /**
     * uploadField writes these two on the instance before sending, so they hold the most recent
     * field view id and value; a second upload before the first reply overwrites both.
     */
    int uploadType;
    String uploadValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before Injector.inject, since the injected click handlers refer
        // to view ids inside it.
        setContentView(R.layout.userinfo);

        // 页面注入
        Injector.inject(this);

        // 初始化TitleBar
        initTitleBar();
    }

    @OnClick(id = R.id.modules_login_userinfo_img_goback)
    public void onClickGoBack(View view) {

        // 切换到用户中心页面
        ((MainUI) getParent()).switchToActivity(UserCenterUI.class);
    }

    @OnClick(id = R.id.modules_login_userinfo_header)
    public void onClickHeaderAvator(View view) {
    }

    @OnClick(id = R.id.modules_login_userinfo_nickname)
    public void onClickNickName(View view) {

        // The stored value seeds the editor's text, so the user edits the current nickname rather
        // than typing it fresh.
        UserInfo userInfo = UserStore
                .getUserInfo(this);
        // 跳转到单行文本输入页面
        Intent intent = new Intent(this, SingleEditUI.class);
        intent.putExtra("singleedit_view_title",
                getString(R.string.modules_setting_title_userinfo_nickname));
        // SingleEditUI gets a 12-character cap; the other fields use 35, 180 and 60.
        intent.putExtra("singleedit_view_text_maxlength", 12);
        intent.putExtra("editLineType", "singleedit");
        intent.putExtra("edit_defaulttext", userInfo.nickName);
        // Request code 10001 marks this as the nickname edit; onActivityResult matches it to call
        // updateNickName.
        startActivityForResult(intent, 10001);
    }

    @OnClick(id = R.id.modules_login_userinfo_username)
    public void onClickUserName(View view) {

        UserInfo userInfo = UserStore
                .getUserInfo(this);
        // 跳转到单行文本输入页面
        Intent intent = new Intent(this, SingleEditUI.class);
        intent.putExtra("singleedit_view_title",
                getString(R.string.modules_setting_title_userinfo_username));
        intent.putExtra("singleedit_view_text_maxlength", 35);
        intent.putExtra("editLineType", "singleedit");
        intent.putExtra("edit_defaulttext", userInfo.userName);
        // Request code 10002 routes the edited text to updateUserName.
        startActivityForResult(intent, 10002);
    }

    @OnClick(id = R.id.modules_login_userinfo_sex)
    public void onClickSex(View view) {

        // The first call builds the dialog in onCreateDialog; every call then runs
        // onPrepareDialog, which marks the stored sex.
        showDialog(DIALOG_CHOOSE_SEX);
    }

    @OnClick(id = R.id.modules_login_userinfo_addr)
    public void onClickAddr(View view) {

        UserInfo userInfo = UserStore
                .getUserInfo(this);
        // 跳转到文本输入页面
        Intent intent = new Intent(this, SingleEditUI.class);
        intent.putExtra("singleedit_view_title",
                getString(R.string.modules_setting_title_userinfo_address));
        intent.putExtra("singleedit_view_text_maxlength", 180);
        // The address is the only field opened in "multiedit" mode, with the largest cap of 180
        // characters.
        intent.putExtra("editLineType", "multiedit");
        intent.putExtra("edit_defaulttext", userInfo.address);
        // Request code 10003 routes the result to updateAddress.
        startActivityForResult(intent, 10003);
    }

    @OnClick(id = R.id.modules_login_userinfo_email)
    public void onClickEmail(View view) {

        UserInfo userInfo = UserStore
                .getUserInfo(this);
        // 跳转到单行文本输入页面
        Intent intent = new Intent(this, SingleEditUI.class);
        intent.putExtra("singleedit_view_title",
                getString(R.string.modules_setting_title_userinfo_email));
        intent.putExtra("singleedit_view_text_maxlength", 60);
        intent.putExtra("editLineType", "singleedit");
        intent.putExtra("edit_defaulttext", userInfo.email);
        // Request code 10004 routes the result to updateEmail.
        startActivityForResult(intent, 10004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // 处理昵称编辑页面的回调
        if (2034 == resultCode
                && 10001 == requestCode) {
            String nickName = intent.getStringExtra("edit_textvalue");
            updateNickName(nickName);
        }
        // 处理用户名编辑页面的回调
        else if (2034 == resultCode
                && 10002 == requestCode) {
            String userName = intent.getStringExtra("edit_textvalue");
            updateUserName(userName);
        }
        // 处理地址编辑页面的回调
        else if (2034 == resultCode
                && 10003 == requestCode) {
            String addr = intent.getStringExtra("edit_textvalue");
            updateAddress(addr);
        }
        // 处理邮箱编辑页面的回调
        else if (2034 == resultCode
                && 10004 == requestCode) {
            String addr = intent.getStringExtra("edit_textvalue");
            updateEmail(addr);
        }
        // 启动裁减流程(图库照片裁剪)
        else if (Activity.RESULT_OK == resultCode && 10005 == requestCode) {
            // 获取拿到裁剪的照片Uri
            Uri data = intent.getData();
            // 照片裁剪
            cropAvatar(data);
        }
        // 获取裁剪后的图片
        else if (Activity.RESULT_OK == resultCode && 10006 == requestCode) {
            // The crop intent sets return-data to true, so the cropped bitmap arrives in the
            // "data" extra instead of as a file Uri.
            Bitmap bitmap = (Bitmap) intent.getParcelableExtra("data");
            saveHeader(bitmap);
        }
        // 拍照选取头像
        else if (9023 == requestCode && Activity.RESULT_OK == resultCode) {
            Bitmap bitmap = (Bitmap) intent.getParcelableExtra("data");
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
                    getContentResolver(), bitmap, null, null));
            cropAvatar(uri);
        }
        // super runs after the branches, so subclasses or the base activity still see every
        // result, including those handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 修改用户地址
     *
     * @param address 地址
     */
    @SuppressWarnings("ConstantConditions")
    private void updateAddress(String address) {
        // The rule shared with the other updateX methods: nothing is sent when old and new are
        // both empty. An empty new value becomes "" so equals can compare. Example: old "Main St",
        // new null gives "" != "Main St", so "" is uploaded; old null and new "" are both empty,
        // so it is skipped.
        UserInfo userInfo = UserStore.getUserInfo(this);
        String userAddr = userInfo.address;
        if (!TextUtils.isEmpty(userAddr) || !TextUtils.isEmpty(address)) {
            if (TextUtils.isEmpty(address))
                address = "";
            if (!address.equals(userAddr)) {
                // The view id is passed along with the "Address" key so the upload records which
                // field it changed.
                uploadField(
                        R.id.modules_login_userinfo_address,
                        "Address", address);
            }
        }
    }

    /**
     * 修改用户邮箱
     *
     * @param email 邮箱
     */
    @SuppressWarnings("ConstantConditions")
    private void updateEmail(String email) {
        UserInfo userInfo = UserStore.getUserInfo(this);
        // Same change check as updateAddress, under the "Email" key.
        String oEamil = userInfo.email;
        if (!TextUtils.isEmpty(oEamil) || !TextUtils.isEmpty(email)) {
            if (TextUtils.isEmpty(email))
                email = "";
            if (!email.equals(oEamil)) {
                uploadField(
                        R.id.modules_login_userinfo_email,
                        "Email", email);
            }
        }
    }

    /**
     * 修改用户性别
     *
     * @param sex 1为女；0为男
     */
    final void updateSex(String sex) {
        // Not private, unlike its siblings, so the sex dialog's click listeners can call it. It is
        // given "1" for female and "0" for male, matching the checks in onPrepareDialog and
        // refreshUserInfo.
        UserInfo userInfo = UserStore.getUserInfo(this);
        String userSex = userInfo.sex;
        if (!TextUtils.isEmpty(userSex) || !TextUtils.isEmpty(sex)) {
            if (TextUtils.isEmpty(sex))
                sex = "";
            if (!sex.equals(userSex)) {
                uploadField(
                        R.id.modules_login_userinfo_sex,
                        "Sex", sex);
            }
        }
    }

    /**
     * 修改用户名
     *
     * @param userName 用户名
     */
    @SuppressWarnings("ConstantConditions")
    private void updateUserName(String userName) {
        UserInfo userInfo = UserStore.getUserInfo(this);
        // Same change check as updateAddress, under the "UserName" key.
        String oUserName = userInfo.userName;
        if (!TextUtils.isEmpty(oUserName) || !TextUtils.isEmpty(userName)) {
            if (TextUtils.isEmpty(userName))
                userName = "";
            if (!userName.equals(oUserName)) {
                uploadField(
                        R.id.modules_login_userinfo_username,
                        "UserName", userName);
            }
        }
    }

    /**
     * 修改用户昵称
     *
     * @param nickName 昵称
     */
    @SuppressWarnings("ConstantConditions")
    private void updateNickName(String nickName) {
        // Same change check as updateAddress, under the "NickName" key.
        UserInfo userInfo = UserStore.getUserInfo(this);
        String oNickName = userInfo.nickName;
        if (!TextUtils.isEmpty(oNickName) || !TextUtils.isEmpty(nickName)) {
            if (TextUtils.isEmpty(nickName))
                nickName = "";
            if (!nickName.equals(oNickName)) {
                uploadField(
                        R.id.modules_login_userinfo_nickname,
                        "NickName", nickName);
            }
        }
    }

    /**
     * 上传修改的用户信息
     *
     * @param code 编辑项的组件Id
     * @param key  字段英文键值
     * @param text 修改的字段的值
     */
    private void uploadField(int code, String key, String text) {

        // These are set before the request is sent, so they already hold the new values when the
        // reply comes back.
        this.uploadType = code;
        this.uploadValue = text;

        // The request carries the user's id and account with a single key/value pair, so each call
        // changes exactly one field on the server.
        UserInfo userInfo = UserStore.getUserInfo(this);
        // 准备请求信息
        ServiceRequest request = RequestFactory.updateUserInfo(
                userInfo.id, userInfo.account, key, text);
        // 通信客户端
        ServiceClient serviceClient = new ServiceClient(
                context, "https://app.mailservice.example/ms/services");
        // 发起请求
        serviceClient.execute(request, uploadListener);
        // 弹出等待对话框
        UploadTask uploadTask = new UploadTask(
                this, serviceClient);
        // The loading dialog gets an UploadTask that wraps the same client that is running the
        // request.
        showLoadingDialog(R.string.modules_commons_tip_uploading, tag,
                uploadTask);
    }

    /**
     * 图像回调
     *
     * @param bitmap 裁剪后的头像
     */
    private void saveHeader(Bitmap bitmap) {

        // 显示图片
        ((ImageView) findViewById(R.id.modules_login_userinfo_header))
                .setImageBitmap(bitmap);

        // Declared outside the try so the finally block can close the stream on both the success
        // path and the IOException path.
        FileOutputStream fos = null;
        try {
            File dir = UserStore
                    .getAvatarDir(this);
            UserInfo userInfo = UserStore.getUserInfo(this);
            // The file is named after the account, for example "alice" gives "alice.png" in the
            // avatar directory; loadAvatar looks up the same name.
            String avatarName = userInfo.account + ".png";
            File avatar = new File(dir, avatarName);
            if (!avatar.exists())
                avatar.createNewFile();
            // Opening a FileOutputStream truncates an existing avatar file, so each save fully
            // replaces the previous image.
            fos = new FileOutputStream(avatar);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // 保存头像并更新缓存
            userInfo.avatar = avatarName;
            UserStore.saveUserInfo(userInfo, this);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 裁减头像
     *
     * @param data 图库或系统Camera选中的图像
     */
    private void cropAvatar(Uri data) {
        Intent intent = new Intent();
        // The action string is built from two parts and names the camera app's crop activity.
        intent.setAction("com.android.camera" + ".action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // 返回裁剪后的图片数据
        intent.putExtra("return-data", true);

        // The crop result returns with code 10006, which onActivityResult hands to saveHeader.
        startActivityForResult(intent, 10006);
    }

    /**
     * 读取用户头像并显示
     */
    private void loadAvatar(String account) {

        // A null or blank account means there is no file name to build, so the view keeps its
        // current image.
        if (account == null)
            return;

        account = account.trim();
        if (TextUtils.isEmpty(account))
            return;

        LogUtil.e(tag, "avatar[" + account + "]");
        // 读取用户头像并显示
        File avatar = UserStore
                .getAvatarFile(this, account + ".png");
        // The image is decoded only when the store returns a file that exists; otherwise the
        // header view keeps its current image.
        if (avatar != null && avatar.exists()) {
            ImageUtils.setImageBitmap(this, R.id.modules_login_userinfo_header,
                    BitmapFactory.decodeFile(avatar.getAbsolutePath()));
        }
    }

    // 性别项选择对话框
    private static final int DIALOG_CHOOSE_SEX = 100;
    /**
     * Id for the picture-source dialog (camera, gallery, cancel); it is built and wired in
     * onCreateDialog.
     */
    private static final int DIALOG_CHOOSE_APPORT = 103;
    // 显示文本的对话框
    private static final int DIALOG_TEXT = 109;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id that no case handles, and returning null leaves such an id with no
        // dialog.
        Dialog dialog = null;
        switch (id) {
            // 性别选择对话框
            case DIALOG_CHOOSE_SEX:
                sexDialogView = getLayoutInflater()
                        .inflate(R.layout.modules_userinfo_sex_select, null);
                View female = sexDialogView
                        .findViewById(R.id.modules_userinfo_sex_select_female_tag);
                View male = sexDialogView
                        .findViewById(R.id.modules_userinfo_sex_select_male_tag);

                ImageView female_select = (ImageView) female
                        .findViewById(R.id.modules_userinfo_sex_select_female_img);
                ImageView male_select = (ImageView) male
                        .findViewById(R.id.modules_userinfo_sex_select_male_img);

                female.setOnClickListener(new FemaleClickListener(this, female_select, male_select));

                male.setOnClickListener(new MaleClickListener(this, female_select, male_select));

                // Tapping outside the dialog or pressing back closes it, and no choice is applied.
                dialog = new CustomDialog(this, sexDialogView);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
            // 头像选择对话框
            case DIALOG_CHOOSE_APPORT: {
                View picputView = getLayoutInflater().inflate(
                        R.layout.userinfo_picsel_dialog, null);

                // Built with the bottomDialog style and no cancel settings, so it is closed
                // through the cancel view's listener.
                dialog = new CustomDialog(this, R.style.bottomDialog, picputView);
                // 拍照
                View takeingPic = picputView
                        .findViewById(R.id.modules_login_userinfo_img_photograph);
                View selectPic = picputView
                        .findViewById(R.id.modules_login_userinfo_img_selectfromlocal);
                View cancel = picputView
                        .findViewById(R.id.modules_login_userinfo_img_cancel);

                // 调用系统相机拍摄
                takeingPic.setOnClickListener(new PhotoClickListener(this));

                // 跳转至系统图库选择图片
                selectPic.setOnClickListener(new AlbumClickListener(this));

                cancel.setOnClickListener(new CancelClickListener(this));
            }
            break;
            // 文本信息对话框
            case DIALOG_TEXT:
                textDialogView = getLayoutInflater().inflate(
                        R.layout.modules_dialog2, null);
                dialog = new CustomDialog(this, textDialogView);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // This runs before every showing, so the checkmarks follow the stored value even if it
            // changed since the dialog was built.
            case DIALOG_CHOOSE_SEX: {
                UserInfo userInfo = UserStore
                        .getUserInfo(this);
                View female = sexDialogView
                        .findViewById(R.id.modules_userinfo_sex_select_female_tag);
                View male = sexDialogView
                        .findViewById(R.id.modules_userinfo_sex_select_male_tag);
                ImageView female_select = (ImageView) female
                        .findViewById(R.id.modules_userinfo_sex_select_female_img);
                ImageView male_select = (ImageView) male
                        .findViewById(R.id.modules_userinfo_sex_select_male_img);

                LogUtil.e(tag, "User Sex[" + userInfo.sex + "]");
                // 女性
                if ("1".equals(userInfo.sex)) {
                    female_select.setImageResource(R.drawable.select_checked);
                    male_select.setImageResource(R.drawable.select_normal);
                }
                // 男性
                else if ("0".equals(userInfo.sex)) {
                    female_select.setImageResource(R.drawable.select_normal);
                    male_select.setImageResource(R.drawable.select_checked);
                }

            }
            break;
            case DIALOG_TEXT:
                // The dialog view exists only after onCreateDialog has run for DIALOG_TEXT, and a
                // null dialogText leaves the layout's text in place.
                if (textDialogView != null && dialogText != null) {
                    ((TextView) textDialogView.findViewById(R.id.modules_dialog_text))
                            .setText(dialogText);
                }
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogUtil.e(tag, "keyCode[" + keyCode + "]");
        // 重写默认的返回键行为
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // 刷新个人信息
        refreshUserInfo();
        super.onResume();
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {

        UserInfo userInfo = UserStore
                .getUserInfo(this);
        String account = userInfo.account;
        String nickname = userInfo.nickName;
        String username = userInfo.userName;
        String addr = userInfo.address;
        String email = userInfo.email;
        String sex = userInfo.sex;
        String avatar = userInfo.avatar;

        // Logs every profile field at error level on each resume.
        LogUtil.e(tag, "account[" + account + "], " + "nickName[" + nickname + "], " + "userName[" + username
                    + "], " + "avatar[" + avatar + "], " + "address[" + addr + "]");

        // 载入头像
        loadAvatar(account);
        // 显示账号
        TextViewUtils.setText(
                this, R.id.modules_login_userinfo_account, account);
        // 显示用户昵称
        if (!TextUtils.isEmpty(nickname)) {
            TextViewUtils.setText(this,
                    R.id.modules_login_userinfo_nickname, nickname);
        } else {
            TextViewUtils.setText(
                    this, R.id.modules_login_userinfo_nickname, "");
        }
        // 显示真实姓名
        if (!TextUtils.isEmpty(username)) {
            TextViewUtils.setText(
                    this, R.id.modules_login_userinfo_username, username);
        } else {
            TextViewUtils.setText(
                    this, R.id.modules_login_userinfo_username, "");
        }
        // 显示邮箱
        if (!TextUtils.isEmpty(email)) {
            TextViewUtils.setText(
                    this, R.id.modules_login_userinfo_email, email);
        } else {
            TextViewUtils.setText(
                    this, R.id.modules_login_userinfo_email, "");
        }
        // 显示性别
        if (!TextUtils.isEmpty(sex)) {
            // 女性
            if ("1".equals(sex)) {
                TextViewUtils.setText(this,
                        R.id.modules_login_userinfo_sex, R.string.modules_commons_female);
            } else if ("0".equals(sex)) {
                TextViewUtils.setText(this,
                        R.id.modules_login_userinfo_sex, R.string.modules_commons_male);
            } else {
                TextViewUtils.setText(
                        this, R.id.modules_login_userinfo_sex, "");
            }
        }
        // 显示地址信息
        if (addr != null) {
            TextViewUtils.setText(this,
                    R.id.modules_login_userinfo_address, addr);
        } else {
            TextViewUtils.setText(
                    this, R.id.modules_login_userinfo_address, "");
        }
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {

        TextViewUtils.setText(this,
                R.id.modules_titlebar_title, R.string.login_userinfo_title);
        // 隐藏左侧按钮
        ViewUtils.hide(this,
                R.id.modules_titlebar_button_left);
    }

    /**
     * 应用编辑后的用户信息并保存
     */
    public void applyEditedValue(int code, String edittedValue) {

        // The view id chooses which field to overwrite. For example, code
        // R.id.modules_login_userinfo_email sets userInfo.email and its text view; any other id
        // changes no field but still saves the record.
        UserInfo userInfo = UserStore.getUserInfo(this);
        // 昵称
        if (R.id.modules_login_userinfo_nickname == code) {
            userInfo.nickName = edittedValue;
            TextViewUtils.setText(this,
                    R.id.modules_login_userinfo_nickname, edittedValue);
        }
        // 用户名
        else if (R.id.modules_login_userinfo_username == code) {
            userInfo.userName = edittedValue;
            TextViewUtils.setText(this,
                    R.id.modules_login_userinfo_username, edittedValue);
        }
        // 性别
        else if (R.id.modules_login_userinfo_sex == code) {
            LogUtil.e(tag, "修改用户性别.");
            userInfo.sex = edittedValue;
            // 女性
            if ("1".equals(edittedValue)) {
                TextViewUtils.setText(this,
                        R.id.modules_login_userinfo_sex, R.string.modules_commons_female);
            } else if ("0".equals(edittedValue)) {
                TextViewUtils.setText(this,
                        R.id.modules_login_userinfo_sex, R.string.modules_commons_male);
            }
        }
        // 邮箱
        else if (R.id.modules_login_userinfo_email == code) {
            userInfo.email = edittedValue;
            TextViewUtils.setText(this,
                    R.id.modules_login_userinfo_email, edittedValue);
        }
        // 地址
        else if (R.id.modules_login_userinfo_address == code) {
            userInfo.address = edittedValue;
            TextViewUtils.setText(this,
                    R.id.modules_login_userinfo_address, edittedValue);
        }
        // The whole record is written back, so fields not changed by this call are saved again
        // with their current values.
        UserStore.saveUserInfo(userInfo, this);
    }
}

/*
 * Wraps AndPermission requests for a set of runtime permissions. On grant the caller's action
 * runs. On denial, either a caller-supplied action runs or a NoticeDialog names the refused
 * permission group and offers to open the app's permission settings. The group codes 0x200 to
 * 0x208 select the group name used in that dialog's texts.
 */
package com.peldelia.emp.client.core.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 权限管理类
 */
public class PermissionUtils {

    public static final String REQUEST_IDENTIFIER = "REQUEST_FOR_PERMISSION";
    public static final String ERROR_CONTEXT_TYPE = "Context type is not an Activity, can't use for request permission!";
    /**
     * Holds only the most recently created denial dialog. The click handler closes its own dialog
     * and clears this field only when it still holds that dialog.
     */
    public static NoticeDialog dialog;

    public static final int REQUEST_PERMISSION_GROUP_CALENDAR = 0x200;
    public static final int REQUEST_PERMISSION_GROUP_CALLS = 0x201;
    public static final int REQUEST_PERMISSION_GROUP_CAMERA = 0x202;
    public static final int REQUEST_PERMISSION_GROUP_CONTACTS = 0x203;
    public static final int REQUEST_PERMISSION_GROUP_LOCATION = 0x204;
    public static final int REQUEST_PERMISSION_GROUP_AUDIO = 0x205;
    public static final int REQUEST_PERMISSION_GROUP_PHONE = 0x206;
    public static final int REQUEST_PERMISSION_GROUP_SMS = 0x207;
    public static final int REQUEST_PERMISSION_GROUP_STORAGE = 0x208;


    /**
     * 显示warn信息
     */
    public static void showPermissionWarn(final Context context, final String message) {
        // Shows a plain titled alert with no buttons; cancelable keeps its default, so back closes
        // it.
        new AlertDialog.Builder(context)
                .setTitle("APP权限管理")
                .setMessage(message)
                .show();
    }

    /**
     * 检查权限
     */
    public static void checkPermission(final Context context, final Action action, final int code, String... permissions) {
        AndPermission.with(context)
                .permission(permissions)
                .onGranted(action)
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Each denial creates its own dialog, and the listener closes this local
                        // reference, so an older dialog still closes itself after a newer one has
                        // replaced the static field.
                        final NoticeDialog current = new NoticeDialog(context);
                        dialog = current;
                        // For code 0x202 the title becomes "手机未开启照相机权限"; an unknown code leaves no
                        // group name in either text because getGroupName returns an empty string.
                        dialog.setArgs("手机未开启" + getGroupName(code) +"权限"
                            ,"请在 设置 中打开" + getGroupName(code) + "权限"
                            ,"取消","去设置")
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The buttons are told apart by view tag; a missing tag becomes
                                // "null" through String.valueOf, and any tag other than "0" or "1"
                                // makes the click do nothing, leaving the dialog open.
                                switch (String.valueOf(v.getTag())) {
                                    case "0":
                                        current.dismiss();
                                        current.cancel();
                                        if (dialog == current) dialog = null;
                                        break;
                                    case "1":
                                        // Opens the system settings screen for this app before
                                        // closing the dialog; the outcome of that screen is not
                                        // observed here.
                                        AndPermission.permissionSetting(context)
                                                .execute();
                                        current.dismiss();
                                        current.cancel();
                                        if (dialog == current) dialog = null;
                                        break;
                                }
                            }
                        }).show();
                    }
                })
                .start();
    }

    /**
     * Same request without the notice dialog; denial handling is left entirely to deniedAction.
     */
    public static void checkPermission(final Context context, final Action action, final Action deniedAction, final int code, String... permissions) {
        AndPermission.with(context)
                .permission(permissions)
                .onGranted(action)
                .onDenied(deniedAction)
                .start();
    }

    public static String getGroupName(int code) {
        // Maps a group code to the label inserted into the denial dialog's title and message.
        switch (code) {
            case REQUEST_PERMISSION_GROUP_CALENDAR: return "日历";
            case REQUEST_PERMISSION_GROUP_CALLS: return "通话记录";
            case REQUEST_PERMISSION_GROUP_CAMERA: return "照相机";
            case REQUEST_PERMISSION_GROUP_CONTACTS: return "手机联系人";
            case REQUEST_PERMISSION_GROUP_LOCATION: return "地理位置";
            case REQUEST_PERMISSION_GROUP_AUDIO: return "麦克风";
            case REQUEST_PERMISSION_GROUP_PHONE: return "手机标识码等";
            case REQUEST_PERMISSION_GROUP_SMS: return "短信/拨号";
            case REQUEST_PERMISSION_GROUP_STORAGE: return "文件存储";
        }
        // Codes other than the nine group constants fall through to an empty label.
        return "";
    }
}

/*
 * Answers permission queries for a fixed set of group names (LOCATE, IMAGE, VIDEO, FILE, AUDIO,
 * PHONE_STATE, CAMERA) and maps each one to Android permissions that depend on the SDK level.
 * checkPermission reports a state at once as a JSON string without any UI. requestPermission shows
 * the system dialog through AndPermission and reports the outcome later as EventManager events.
 * The two share a private SharedPreferences file: the request callbacks store GRAND or DENIED
 * under the group name, and checkPermission only asks whether that key exists, to tell a group
 * never asked about from one the user already answered.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class PermissionBridge extends BaseBridge{
    /**
     * Values reported as "permissionState". Only GRAND and DENIED are ever written to
     * perPreferences; REQUEST is reported but never stored.
     */
    public final static String REQUEST ="0";
    public final static String DENIED ="-1";
    public final static String GRAND  ="1";
    /**
     * Name of the preferences file; its keys are group names such as "CAMERA", not Android
     * permission strings.
     */
    public final static String PERMISSION ="PERMISSION";
    /**
     * Written by requestPermission's callbacks and read by checkPermission; it persists across
     * launches, so a group answered once counts as already asked on every later check.
     */
    private SharedPreferences perPreferences;

    public PermissionBridge(BaseActivity context) {
        super(context);
        perPreferences = context.getSharedPreferences(PERMISSION, Context.MODE_PRIVATE);
    }

    /**
     * A missing "permission" key makes the switch throw inside the try; the catch swallows it and
     * the result is then "{}", with no permissionState at all.
     */
    public String checkPermission(JSONObject paramJson) {
        String permission = paramJson.getString("permission");

        org.json.JSONObject resultJson = new org.json.JSONObject();
        try {
            // Both flags are ANDed over the group. One missing permission makes the group not
            // granted, and one permission without a rationale makes mayAskAgain false.
            boolean isGranted = true;
            boolean mayAskAgain  = true;//是否仍应向用户说明并可再次弹出授权框（未选择不再询问）
            switch (permission) {
                case "LOCATE":
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Only the GPS provider is checked; with it off, the permission itself is not
                    // examined.
                    boolean GPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    String[] locatPer = {Manifest.permission.ACCESS_FINE_LOCATION};
                    if(GPSEnabled){
                        //只要一个未授权 即没权限
                        for(String per:locatPer){
                            // Below API 23 permissions are granted at install, so the pid/uid form
                            // of the check is used there instead of checkSelfPermission.
                            isGranted = isGranted &&
                                    (Build.VERSION.SDK_INT >= 23 ? context.checkSelfPermission(per)== PackageManager.PERMISSION_GRANTED : context.checkPermission(per, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) ;
                            // shouldShowRequestPermissionRationale is false both before the first
                            // request and after the user chose not to be asked again, which is why
                            // the decision below also consults the stored answer.
                            mayAskAgain = mayAskAgain && ActivityCompat.shouldShowRequestPermissionRationale(context, per);
                        }
                    }else{//未开启位置服务
                        // With location services off the group does not count as granted.
                        isGranted = false;
                        // Because mayAskAgain stays true, an already answered LOCATE reports
                        // REQUEST rather than DENIED while the service is off.
                        mayAskAgain = true;
                    }
                    break;

                case "IMAGE":
                case "VIDEO":
                case "FILE":
                case "AUDIO":
                    String[] loadFilePer;
                    // From API 33 storage access is split by media type: VIDEO and AUDIO get their
                    // own permission, and IMAGE and FILE both use READ_MEDIA_IMAGES; earlier
                    // levels need read and write storage together.
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (TextUtils.equals(permission,"VIDEO")) {
                            loadFilePer = new String[]{ Manifest.permission.READ_MEDIA_VIDEO, };
                        }else if (TextUtils.equals(permission,"AUDIO")) {
                            loadFilePer = new String[]{Manifest.permission.READ_MEDIA_AUDIO, };
                        }else{//FILE IMAGE
                            loadFilePer = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                        }
                    } else {
                        loadFilePer = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }
                    for(String per:loadFilePer){
                        //只要一个未授权 即没权限
                        isGranted = isGranted &&
                                (Build.VERSION.SDK_INT >= 23 ? context.checkSelfPermission(per)== PackageManager.PERMISSION_GRANTED : context.checkPermission(per, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) ;
                        mayAskAgain   = mayAskAgain && ActivityCompat.shouldShowRequestPermissionRationale(context,per);
                    }
                    break;

                case "PHONE_STATE":
                    String[] phonePer = {Manifest.permission.READ_PHONE_STATE};
                    for(String per:phonePer){
                        //只要一个未授权 即没权限
                        isGranted = isGranted &&
                                (Build.VERSION.SDK_INT >= 23 ? context.checkSelfPermission(per)== PackageManager.PERMISSION_GRANTED : context.checkPermission(per, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) ;
                        mayAskAgain = mayAskAgain &&ActivityCompat.shouldShowRequestPermissionRationale(context, per);
                    }
                    break;
                case "CAMERA":
                    // Below API 33 camera also needs write storage, so both must be granted for GRAND.
                    String[] cameraPer = Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.CAMERA} : new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    for(String per:cameraPer){
                        //只要一个未授权 即没权限
                        isGranted = isGranted &&
                                (Build.VERSION.SDK_INT >= 23 ? context.checkSelfPermission(per)== PackageManager.PERMISSION_GRANTED : context.checkPermission(per, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) ;
                        mayAskAgain =mayAskAgain && ActivityCompat.shouldShowRequestPermissionRationale(context, per);
                    }
                    break;
            }

            // Example: CAMERA is not granted, the key "CAMERA" is stored and the rationale is
            // true, giving REQUEST; the same with the rationale false gives DENIED; with no stored
            // key the result is REQUEST whatever the rationale says, because a permission never
            // asked for also reports no rationale.
            if(!isGranted) {
                if(perPreferences.contains(permission)){
                    //当次没权限
                    if(mayAskAgain){
                        resultJson.put("permissionState", REQUEST);
                    }else{
                        resultJson.put("permissionState", DENIED);
                    }
                }else{
                    resultJson.put("permissionState", REQUEST);
                }
            }else{
                resultJson.put("permissionState", GRAND);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * Starts a system request for the group and returns at once. The answer arrives later as a
     * "permissionSuccess" event with "YES", or as a "permissionfailure" event naming the group.
     * Each callback stores GRAND or DENIED before sending its event, so a checkPermission made
     * after the event sees the group as already asked. A missing "permission" key makes the switch
     * throw to the caller, since nothing here catches it, and an unlisted name requests nothing
     * and sends no event.
     */
    public void requestPermission(JSONObject paramJson){
        final String permission = paramJson.getString("permission");
        String[] loadFilePer;
        switch (permission){
            case "LOCATE":
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean GPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                String[] locatPer = {Manifest.permission.ACCESS_FINE_LOCATION};
                // With location services off, no dialog is shown. DENIED is recorded only over an
                // answer already stored, and
                // "LOCATE_SERVICE" is sent instead of "LOCATE", so the caller can tell a disabled
                // service from a refused permission.
                if(GPSEnabled){
                    AndPermission.with(context).
                            permission(locatPer).
                            onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // The answer is keyed by the captured group name, not by the
                                    // individual permissions in the callback list.
                                    perPreferences.edit().putString(permission,GRAND).apply();
                                    EventManager.callBack(context, "permissionSuccess", "YES", "");
                                }
                            }).
                            onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // Storing DENIED only marks the group as answered;
                                    // checkPermission still reports REQUEST for it while a
                                    // rationale is expected.
                                    perPreferences.edit().putString(permission,DENIED).apply();
                                    for (String permission_T : permissions){
                                    }
                                    EventManager.callBack(context, "permissionfailure", permission, "");
                                }
                            }).
                            start();
                }else{
                    for(String per:locatPer){
                        if(perPreferences.contains(permission)) perPreferences.edit().putString(permission,DENIED).apply();
                    }
                    if(perPreferences.contains(permission)) perPreferences.edit().putString(permission,DENIED).apply();
                    EventManager.callBack(context, "permissionfailure", "LOCATE_SERVICE", "");
                }

                break;

            case "IMAGE":
            case "VIDEO":
            case "FILE":
            case "AUDIO":
                // Same mapping as in checkPermission, so a check and a request for one group cover
                // the same permissions.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (TextUtils.equals(permission,"VIDEO")) {
                        loadFilePer = new String[]{ Manifest.permission.READ_MEDIA_VIDEO, };
                    }else if (TextUtils.equals(permission,"AUDIO")) {
                        loadFilePer = new String[]{Manifest.permission.READ_MEDIA_AUDIO, };
                    }else{//FILE IMAGE
                        loadFilePer = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                    }
                } else {
                    loadFilePer = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
                AndPermission.with(context).
                        permission(loadFilePer).
                        onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                perPreferences.edit().putString(permission,GRAND).apply();
                                EventManager.callBack(context, "permissionSuccess", "YES", "");
                            }
                        }).
                        onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                perPreferences.edit().putString(permission,DENIED).apply();
                                for (String permission_T : permissions){
                                }
                                EventManager.callBack(context, "permissionfailure", permission, "");
                            }
                        }).
                        start();
                break;

            case "PHONE_STATE":
                String[] phonePer = {Manifest.permission.READ_PHONE_STATE};
                AndPermission.with(context).
                        permission(phonePer).
                        onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                perPreferences.edit().putString(permission,GRAND).apply();
                                EventManager.callBack(context, "permissionSuccess", "YES", "");
                            }
                        }).
                        onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                perPreferences.edit().putString(permission,DENIED).apply();
                                for (String permission_T : permissions){
                                }
                                EventManager.callBack(context, "permissionfailure", permission, "");
                            }
                        }).
                        start();
                break;
            case "CAMERA":
                String[] cameraPer = Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.CAMERA} : new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                AndPermission.with(context).
                        permission(cameraPer).
                        onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                perPreferences.edit().putString(permission,GRAND).apply();
                                EventManager.callBack(context, "permissionSuccess", "YES", "");
                            }
                        }).
                        onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                perPreferences.edit().putString(permission,DENIED).apply();

                                for (String permission_T : permissions){
                                }
                                // The denied list tells which part failed. With CAMERA in it the
                                // event names "CAMERA"; otherwise only storage was refused, which
                                // can happen below API 33, and the event names "FILE" even though
                                // the request was for CAMERA.
                                if (permissions.contains(Manifest.permission.CAMERA)) {

                                    EventManager.callBack(context, "permissionfailure", "CAMERA", "");
                                }else EventManager.callBack(context, "permissionfailure", "FILE", "");
                            }
                        }).
                        start();
                break;
        }
    }

    /**
     * Opens the app's permission settings page; no result is reported here, so the new state is
     * only known by calling checkPermission again.
     */
    public void goToSetting() {
        AndPermission.permissionSetting(context).execute();
    }
}

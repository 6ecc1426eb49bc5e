/*
 * Lets the page's JavaScript call into native Android code. Each public method takes string
 * arguments, usually JSON text, which it parses with fastjson. It then forwards the call to the
 * BaseActivity given to the constructor, to static managers, or by reflection to named classes and
 * bridge objects. The constructor registers this object on the activity, and release unregisters
 * it and drops the activity, so anything that touches context must run between the two. Repeating
 * timers are kept in timerTasks by model id. One-shot timeouts run as MyThread instances kept in
 * timeoutTasks and report back through mHandler.
 */
package com.peldelia.emp.client.core.component;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.nativemodel.other.TimerTask;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EmpBridge {

    /**
     * Activity that owns this bridge; it is set in the constructor and becomes null after release.
     */
    BaseActivity context;
    Map<String, BaseBridge> bridges;
    /**
     * Interval timers keyed by model id; there is at most one per id, because setInterval stops
     * the one it replaces.
     */
    Map<String, TimerTask> timerTasks;

    /**
     * Pending one-shot timeouts keyed by the id string from pause's JSON; clearTimeout interrupts
     * and removes them.
     */
    Map<String, MyThread> timeoutTasks;

    public EmpBridge(BaseActivity context) {
        this.context = context;
        this.bridges = new HashMap<>();
        this.timerTasks = new HashMap<String, TimerTask>();
        this.timeoutTasks= new HashMap<String, MyThread>();
        // Links the activity back to this bridge; release undoes the link.
        this.context.setEmpBridge(this);
    }

    public void release(){
        // Unregisters before nulling context, since the call needs the reference; afterwards every
        // method that dereferences context throws NullPointerException.
        this.context.setEmpBridge(null);
        this.context = null;
    }

    /**
     * Returns the id of the model the activity builds from the JSON; bad JSON becomes a
     * RuntimeException with a fixed message, so the JavaScript caller sees a failure.
     */
    public String createUIModel(String json) {
        try {
            JSONObject object = JSONObject.parseObject(json);
            return this.context.createUIModel(object).getModelId();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("js 下传的json有误！");
        }
    }

    public String createNativeObject(String json) {
        try {
            JSONObject object = JSONObject.parseObject(json);
            return this.context.createNativeObject(object).getModelId();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("js 下传的json有误！");
        }
    }

    public String fireModelMethod(String token, String json) {
        return this.context.fireModelMethod(token, json);
    }

    /**
     * Calls a method on the object held in the static field "instance" of className; "method"
     * names it. With a "value" key the signature is (JSONObject, BaseActivity), otherwise
     * (BaseActivity). For example, {"method":"m","value":{"a":1}} calls m({"a":1}, context). The
     * result's toString is returned; any JSON or reflection failure is printed and yields null.
     */
    public String fireMsgMethod(String className, String json) {
        String retValue = null;
        try {
            JSONObject obj = JSONObject.parseObject(json);
            String method = obj.getString("method");
            Class<?> classz2;
            classz2 = Class.forName(className);
            Method msgMethod = null;
            if(obj.containsKey("value")){
                // Reading "value" as a string and parsing it again accepts both a nested object
                // and a string that holds JSON.
                JSONObject param = JSONObject.parseObject(obj.getString("value"));
                Field field = classz2.getDeclaredField("instance");
                // The field is static, so the object passed to get is ignored.
                Object insObject = field.get(classz2);
                msgMethod = classz2.getMethod(method, JSONObject.class,BaseActivity.class);
                Object instance = msgMethod.invoke(insObject,param,this.context);
                if (instance != null) {
                    retValue = instance.toString();
                }
            }else{
                Field field = classz2.getDeclaredField("instance");
                Object insObject = field.get(classz2);
                msgMethod = classz2.getMethod(method,BaseActivity.class);
                Object instance = msgMethod.invoke(insObject,this.context);
                if (instance != null) {
                    retValue = instance.toString();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Reads url, params, animation and paramIsObject, with animation defaulting to "slideright".
     * Any exception, including unparsable JSON, falls back to the three-argument goBack with an
     * empty string, "slideright" and false.
     */
    public void goBack(String json) {
        try {
            JSONObject obj = JSONObject.parseObject(json);
            String responseDataId =  JsonUtil.getString(obj,"url");
            String params = JsonUtil.getString(obj,"params");
            String animation = JsonUtil.getString(obj,"animation");
            // The paramIsObject flag is what gets passed on as isToMasterPage.
            boolean isToMasterPage =  JsonUtil.getBoolean(obj,"paramIsObject");
            if(Tools.isStrEmpty(animation)){
                animation = "slideright";
            }
            this.context.goBack(responseDataId,params,animation,isToMasterPage);
        } catch (Exception e) {
            this.context.goBack("","slideright",false);
        }
    }

    /**
     * Navigates to a page. The raw url is stored in GlobalManager.currUrl before it is turned into
     * a resource path by getResourcePathFromSrc and then convertHtmlFileName. Missing params
     * become "{}", animation defaults to "slideleft", and isDestroySelf is passed as isIndex.
     */
    public void goTo(String json) {
        Log.e("PELDELIA", "goTo: " + System.currentTimeMillis());
        JSONObject obj = JSONObject.parseObject(json);
        String url = obj.getString("url");
        GlobalManager.currUrl = url;
        String params = obj.getString("params");
        boolean isIndex = JsonUtil.getBoolean(obj,"isDestroySelf");
        boolean statusbarImmersive = JsonUtil.getBoolean(obj,"immersiveStatusBar");//沉浸式状态栏
        String animation = JsonUtil.getString(obj,"animation");
        if(Tools.isStrEmpty(animation)){
            animation = "slideleft";
        }
        String orientation = JsonUtil.getString(obj,"orientation");
        String res = ResourceManager.getResourcePathFromSrc(url);
        res = ResourceManager.convertHtmlFileName(res);
        String para = params == null?"{}":params;
        boolean isToMasterPage =  JsonUtil.getBoolean(obj,"paramIsObject");
        this.context.goTo(res,para,isIndex,animation, orientation,isToMasterPage,statusbarImmersive);
    }


    public String getParams() {
        return this.context.getPYParams();
    }

    public String getAllApps() {
        HashMap<String, AppConfig> map = ConfigManager.getAppConfigs();

        // Sorting the app ids makes the array order stable between calls.
        Object[] objects = map.keySet().toArray();
        Arrays.sort(objects);
        JSONArray arr = new JSONArray();
        for (Object s : objects) {
            AppConfig appConfig = map.get(s);
            JSONObject object = JsonUtil.toJSON(appConfig);
            String icon = appConfig.getIcon();
            if(!Tools.isStrEmpty(icon)){
                // A non-empty icon is replaced by its resource path resolved under that app's id.
                object.put("icon", ResourceManager.getResourcePathFormRes(appConfig.getAppId(),icon));
            }
            arr.add(object);
            JsonUtil.toJSON(appConfig);
        }

        return arr.toString();
    }


    public String getAppDocPath(){
        return ResourceManager.getDocDir();
    }

    public void deleteDownFile(String localPath){
        DownFileManagerBridge.getInstance(this.context).deleteDownFile(localPath);
    }

    public void pauseDownFile(String id){
        DownFileManagerBridge.getInstance(this.context).pauseDonwFile(id);
    }

    public void reStartDownFile(String id,String url){
        DownFileManagerBridge.getInstance(this.context).reStartDownFile(id, url);
    }


    /**
     * The interval string is parsed as an int and passed as both arguments of start, so
     * non-numeric text throws NumberFormatException before anything is stored. The new task starts
     * before any old one is stopped. The return value is the new task's toString.
     */
    public String setInterval(String modelId, String interval) {
        TimerTask timerTask = new TimerTask(this.context);
        timerTask.setModelId(modelId);
        int time = Integer.parseInt(interval);
        timerTask.start(time, time);
        // put returns the previous mapping, so the replaced timer can be stopped; otherwise it
        // would keep running with nothing referencing it.
        TimerTask oldTask = timerTasks.put(modelId, timerTask);
        if (oldTask != null) {
            oldTask.stop();
        }
        return timerTask.toString();
    }

    public void clearInterval(String modelId) {
        TimerTask timerTask = timerTasks.get(modelId);
        if (timerTask == null) {
            return;
        }
        timerTask.stop();
        timerTasks.remove(modelId);
    }

    /**
     * Every timer is stopped first, then the map is cleared in one step, so the key set is never
     * changed while it is being iterated.
     */
    public void clearAllInterval() {
        Set<String> keys = timerTasks.keySet();
        for (String modelId : keys) {
            TimerTask timerTask = timerTasks.get(modelId);
            if (timerTask == null) {
                continue;
            }
            timerTask.stop();

        }
        timerTasks.clear();
    }

    /**
     * Starts a one-shot timeout. "time" and "id" are both parsed as ints, and the id string is
     * also the map key. For example, {"time":"500","id":"3"} sleeps 500 and then fires the
     * callback "setTimeout3". Non-numeric values throw before the thread is stored.
     */
    public void pause(String timeStr){
        JSONObject obj = JSONObject.parseObject(timeStr);
        String time = JsonUtil.getJsonString(obj,"time");
        String id = JsonUtil.getJsonString(obj,"id");
        MyThread myThread = new MyThread(Integer.parseInt(time),Integer.parseInt(id));
        timeoutTasks.put(id,myThread);
        myThread.start();
    }

    /**
     * Interrupting wakes the sleeping thread, which then posts what=2. The handler ignores that
     * message, so the callback never fires.
     */
    public void clearTimeout(String id){
        if(Tools.isStrEmpty(id)){
            return;
        }
        MyThread myThread = timeoutTasks.get(id);
        if(myThread!=null){
            myThread.interrupt();
            timeoutTasks.remove(id);
        }
    }

    public String getCurrentAppConfig() {
        String currentAppId = AppManager.getCurrentAppId();
        AppConfig appConfig = ConfigManager.getAppConfig(currentAppId);
        // When the current app has no config, the result is an empty JSON object rather than null.
        if (appConfig == null) {
            return "{}";
        }
        return JsonUtil.toJSON(appConfig).toJSONString();
    }

    /**
     * Copies each declared ClientConfig field from the JSON key of the same name, always as a
     * string. Absent keys and the literal "null" leave a field unchanged. A field whose type is
     * not String makes set throw IllegalArgumentException. That is caught after the loop, so
     * saveClientConfig is skipped even though earlier fields were already changed in memory.
     */
    public void saveClientConfig(String json) {
        ClientConfig clientConfig = ConfigManager.getClientConfig();
        try {
            JSONObject object = JSONObject.parseObject(json);
            for (Field field : clientConfig.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                String value = object.getString("" + field.getName());
                if (value != null && !"null".equals(value)) {
                    field.set(clientConfig, value);
                }
            }
            ConfigManager.saveClientConfig(clientConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public String getClientConfig(){
        ClientConfig clientConfig = ConfigManager.getClientConfig();
        if(clientConfig == null){
            return "{}";
        }
        return JsonUtil.toJSON(clientConfig).toJSONString();
    }

    public void alert(String msg) {
        // A single "ok" button that only dismisses; nothing is reported back to the caller.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.btn_star)
                .setTitle("message")
                .setMessage(msg)
                .setPositiveButton("ok",new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();//创建对话框
        alertDialog.show();//显示对话框
    }

    public void log(String msg) {
        com.peldelia.emp.client.debug.Log.i("emp", msg);
    }

    public void log(String tag, String msg) {
        com.peldelia.emp.client.debug.Log.i(tag, msg);
    }

    public void logE(String msg) {
        com.peldelia.emp.client.debug.Log.e("emp", msg);
    }

    /**
     * 开启一个安装好的App
     *
     * @param packageName
     * @param activityName
     */
    public void openInstalledApp(String packageName, String activityName) {
        context.getPackageManager();
        // Explicit launch: ACTION_MAIN with the launcher category, aimed at the given package and
        // activity. Android's startActivity throws ActivityNotFoundException if that component is
        // not installed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(packageName, activityName);
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    public void timestamp(String tag) {
        DebugLog.timestamp(tag);
    }

    /**
     * 调试
     *
     * @param param
     */
    public org.json.JSONObject debug(String param) {
       return context.debug(param);
    }

    /**
     * 返回当前应用的包名
     */
    public String getAppPackageName() {
         return context.getPackageName();
    }

    public void setCurrentAppId(String appId) {
        // The current id is set before adapte runs for that app.
        AppManager.setCurrentAppId(appId);
        AppManager.adapte(appId);
    }
    public void setCurrentSkinId(String skinId) {
        AppManager.setCurrentSkinId(skinId);
    }

    public String getCurrentAppId() {
        return AppManager.getCurrentAppId();
    }

    public String getContextValue(String key) {
        String appId = AppManager.getCurrentAppId();
        String value = ContextManager.getAppContext(appId).get(key);
        // Missing keys come back as an empty string, so callers never receive null.
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    public void setContextValue(String key, String value) {
        String appId = AppManager.getCurrentAppId();
        ContextManager.getAppContext(appId).set(key, value);
    }

    /**
     * Looks up the named bridge, then calls a public method on it by reflection. A non-empty
     * "value" object selects method(JSONObject); an absent or empty value selects the no-argument
     * method. For example, {"method":"scan","value":{}} calls scan(). The result is cast to
     * String. Any Throwable, including a missing method, a non-String result or a null bridge,
     * becomes a ResultUtil failure result string.
     */
    public String fireBridgeMethod(String bridegeName, String param) {
        BaseBridge bridge = EmpBridgeManager.getBridge(this.context,bridegeName);
        try {
            JSONObject json = JSONObject.parseObject(param);
            String methodName = json.getString("method");
            JSONObject para = new JSONObject();
            if(json.containsKey("value")){
                para = json.getJSONObject("value");
            }
            String backStr = "";
            Method method = null;
            if(!para.isEmpty()) {
                Class<?> clazz = bridge.getClass();
                method = clazz.getMethod(methodName, new Class[]{JSONObject.class});
                // getMethod throws NoSuchMethodException rather than returning null, so a missing
                // method ends in the catch block.
                if (null != method) {
                    backStr = (String) method.invoke(bridge, para);
                }
                com.peldelia.emp.client.debug.Log.d("invokeMethod", "class:" + clazz.getName() + ",method:" + methodName + ",params:" + para);
            }else{
                Log4j.debug("baseauth","无参数");
                Class<?> clazz = bridge.getClass();
                method = clazz.getMethod(methodName);
                if (null != method) {
                    backStr = (String) method.invoke(bridge);
                }
                com.peldelia.emp.client.debug.Log.d("invokeMethod",  "class:" + clazz.getName() + ",method:" + methodName + ",params:" + para);
            }
            return backStr;
        } catch (Throwable e) {
            com.peldelia.emp.client.debug.Log.e("invokeMethod", "invokeBridgeMethod occur error!", e);
            return ResultUtil.getFailureResult(e.toString()).toString();
        }
    }


    /**
     * Always looks up method(JSONObject) on className. Without "value", null is passed as the
     * argument. The class passed as the receiver is ignored for static methods. Failures return a
     * ResultUtil failure string.
     */
    public String fireStaticMethod(String className, String param) {
        try {
            com.peldelia.emp.client.debug.Log.d("invokeMethod", "class:" + className + ",params:" + param);
            JSONObject json = JSONObject.parseObject(param);
            String methodName = json.getString("method");
            JSONObject para = null;
            if(json.containsKey("value")){
                para = json.getJSONObject("value");
            }
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, new Class[]{JSONObject.class});
            String backStr = "";
            if (null != method) {
                backStr = (String) method.invoke(clazz, para);
            }
            com.peldelia.emp.client.debug.Log.d("invokeMethod", "class:" + className + ",method:" + methodName + ",params:" + para);
            return backStr;
        } catch (Throwable e) {
            com.peldelia.emp.client.debug.Log.e("invokeMethod", "invokeStaticMethod occur error!", e);
            return ResultUtil.getFailureResult(e.toString()).toString();
        }
    }


    public void createPage(String pageStr) {
        DebugLog.timestamp("start excute java code");
        com.peldelia.emp.client.debug.Log.d("", "page string size:" + pageStr.length());
        // Parsing happens outside the try, so malformed page JSON propagates as fastjson's own
        // exception. Only a JSONException from createPageOnStart is rethrown with the fixed
        // message.
        JSONObject object = JSONObject.parseObject(pageStr);
        DebugLog.timestamp("end jsonstr to obj code");
        try {
            context.createPageOnStart(object);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("js 下传的json有误！");
        }
    }

    public void toast(String message) {
        com.peldelia.emp.client.uitl.Log4j.debug("toast" + message);
        // Text starting with "$M.values" is treated as a language key and resolved for the current
        // app before it is shown.
        if (message != null && message.startsWith("$M.values")) {
            String text = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), message);
            message = text;
        }
        Toast toast = Toast.makeText(context, message, 2000);
        toast.show();
    }

    /**
     * Resolves the path and streams the file into the JavaScript engine. Errors are only printed,
     * and the stream is closed in every case.
     */
    public void includeJs(String filePath){
        FileInputStream inputStream = null;
        try {
            String path = ResourceManager.getResourcePathFromSrc(filePath);
            File file = new File(path);
            inputStream = new FileInputStream(file);
            context.getJavascriptEngine().evaluate(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(inputStream!=null){
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void includeFile(String filePath){
        // Records the include with the activity under "/src" plus the converted file name, before
        // the file is read.
        context.saveIncludeFile("/src"+ ResourceManager.convertHtmlFileName(filePath));
        String path = ResourceManager.getResourcePathFromSrc(filePath);
        path = ResourceManager.convertHtmlFileName(path);
        if(!FileUtil.isFileExist(path)){
            // When the resolved file is absent, the same path is read from assets instead.
            path = ResourceManager.convertToAssetPath(path);
        }
        com.peldelia.emp.client.debug.Log.d("file", "include文件路径：" + path);
        byte[] bytes = FileUtil.read(path);
        // Decodes with the platform default charset.
        String string = new String(bytes);
        StringBuffer sb = new StringBuffer();
        // Wrapping the source sets Emp.page.isRender to true while it runs and back to false
        // afterwards.
        sb.append("Emp.page.isRender=true;")
                .append(string)
                .append(";Emp.page.isRender=false;");
        string = sb.toString();
        // When the file itself calls $M.includeFile, every Emp.page.render() call is prefixed so
        // the flag is set to true again right before rendering.
        if(string.indexOf("$M.includeFile")!=-1) {
            string = string.replace("Emp.page.render()", "Emp.page.isRender=true;Emp.page.render()");
        }
        context.getJavascriptEngine().evaluate(string);
    }
    /**
     * One-shot timeout thread: it sleeps for time and then posts what=1 with the id, or posts
     * what=2 if it is interrupted first.
     */
    private class MyThread extends Thread{
        private int time;
        private int id;
        public MyThread(int time,int id){
            this.time = time;
            this.id = id;
        }
        @Override
        public void run() {
            super.run();
            Message message = new Message();
            try {
                Thread.sleep(time);
                message.what = 1;
                message.obj = id;
            } catch (InterruptedException e) {
                message.what = 2;
            }
            mHandler.sendMessage(message);
        }
    }
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs this object, so
     * callbacks run there. Only what=1 triggers EventManager.callBack, with the name "setTimeout"
     * plus the id and an empty argument array.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                EventManager.callBack(EmpBridge.this.context, "setTimeout"+msg.obj, "[]");
            }
        }
    };
}

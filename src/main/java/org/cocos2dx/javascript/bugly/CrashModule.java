/*
 * Collects script-side errors, forwards them to Bugly's crash reporting, and can show each one in
 * a dialog. init stores the activity, creates the Handler and sets up Bugly. reportException then
 * posts to Bugly and appends the description to a shared static error list. Only when the tip is
 * not closed does it also send a message that the Handler turns into showDialog. The list links
 * reporting and display: showDialog skips a message that is already listed more than once, and
 * dismissing the dialog copies the text to the clipboard and removes one matching entry.
 */
package org.cocos2dx.javascript.bugly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2dx.javascript.DeviceIdUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class CrashModule{
    public static final String TAG = CrashModule.class.getSimpleName();
    /**
     * Message.what value that CrashHandler maps to showDialog.
     */
    public static final int HANDLER_SHOW_DIALOG = 1;
    private static Cocos2dxActivity _activity = null;
    private static Context _context = null;

    /**
     * 要处理的错误列表(如果不为空，代表有错误没有处理)
     */
    private static List<String> _errors = new ArrayList<String>();

    /**
     * Created in init. While it is null, init has not run and reportException does nothing.
     */
    private static CrashHandler _mHandler = null;

    /**
     * Starts true, so no dialog is shown until isCloseErrorTip(false) is called. Reports still
     * reach Bugly and the error list either way.
     */
    private static boolean _isCloseErrorTip = true;

    /**
     * Set by initBugly only after the app id and key pass the emptiness check.
     * reportExceptionToBugly posts nothing while it is false.
     */
    private static boolean _isInited = false;

    /**
     * Must run before any report. The Handler is built with the looper of the calling thread, so
     * showDialog runs on that thread.
     */
    public static void init(Cocos2dxActivity activity){
        Log.d(TAG, "CrashModule init");
        _activity = activity;
        _context = _activity.getBaseContext();

        _mHandler = new CrashHandler();

        // Runs last because it reads _activity and _context, which are set above.
        initBugly();
    }

    private static void initBugly(){
        if(_activity == null){
            return;
        }

        Log.d(TAG, "BuglyModule init");
        if (TextUtils.isEmpty("YOUR_BUGLY_APP_ID") || TextUtils.isEmpty("YOUR_BUGLY_APP_KEY")) {
            Log.e(TAG, "bugly appid/appkey is null");
            return;
        }
        _isInited = true;

        String packagename = "";
        String version = "";
        String channel = "";
        // Any lookup failure is only logged. Fields not yet read stay empty strings and are still
        // passed to the strategy.
        try {
            packagename = _activity.getPackageName();
            PackageManager pm = _context.getPackageManager();
            PackageInfo packageinfo = pm.getPackageInfo(_context.getPackageName(), 0);
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packagename,0);
            int versionId = packageinfo.versionCode;
            version = packageinfo.versionName;
            // The channel is taken from the app's display label, not from a build setting.
            channel = pm.getApplicationLabel(applicationInfo).toString();
        }catch (Exception e){
            String message = e.getMessage();
            Log.e(TAG, message);
        }

        String deviceModel = Build.MODEL;
        String deviceId = DeviceIdUtil.getDeviceId(_activity);

        Log.d(TAG, "设备型号=" + deviceModel);
        Log.d(TAG, "设备Id=" + deviceId);

        // The strategy is filled before initCrashReport so that the device, version and package
        // details are part of the reporting setup.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(_context);
        strategy.setDeviceID(deviceId);
        strategy.setDeviceModel(deviceModel);
        strategy.setAppChannel(channel);
        strategy.setAppVersion(version);
        strategy.setAppPackageName(packagename);

        CrashReport.initCrashReport(_context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public static void isCloseErrorTip(boolean isCloseErrorTip) {
        _isCloseErrorTip = isCloseErrorTip;
    }

    /**
     * True when the app's flags mark it debuggable. Any failure while reading them yields false.
     */
    public static boolean isDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 是否重复的错误
     */
    private static int isSameCrash(String message){
        if (_errors.isEmpty()) {
            return 0;
        }

        // Counts exact matches of message. reportException adds a description before its dialog
        // message is handled, so the first report of a text counts 1, and an identical one still
        // listed counts 2.
        int count = 0;
        for (int i = 0; i < _errors.size(); i++) {
            if (_errors.get(i).equals(message)) {
                count++;
            }
        }

        return count;
    }

    public static void reportException(String pageName,
                                       String errorMessage,
                                       String errorStackTrace){
        try {
            // Without init there is no Handler, so the report is dropped entirely, including the
            // Bugly call.
            if(_mHandler == null){
                return;
            }

            // Empty or null parts become 未知, so the description and the Bugly call always get
            // non-empty text.
            pageName = TextUtils.isEmpty(pageName) ? "未知" : pageName;
            errorMessage = TextUtils.isEmpty(errorMessage) ? "未知" : errorMessage;
            errorStackTrace = TextUtils.isEmpty(errorStackTrace) ? "未知" : errorStackTrace;

            String packageName = String.format("%s（package：%s）", pageName, Cocos2dxHelper.getPackageName());
            // This text is both the dialog body and the entry stored in _errors. showDialog and
            // the dismiss listener match on it exactly.
            String exceptionDesc = String.format("发生位置：%s\n错误信息：%s\n堆栈信息：%s",
                    pageName, errorMessage, errorStackTrace);

            reportExceptionToBugly(pageName, errorMessage, errorStackTrace);

            Message msg = null;
            // Added whether or not a dialog follows, so the list keeps each reported description
            // until a dismissal removes it.
            _errors.add(exceptionDesc);
            if(_isCloseErrorTip){
                return;
            }else{
                msg = new Message();
                msg.what = HANDLER_SHOW_DIALOG;

                DialogMessage dialogMessage = new DialogMessage(
                        "错误提示",
                        exceptionDesc);

                msg.obj = dialogMessage;

                // Posting through the Handler runs showDialog on the Handler's looper thread
                // rather than on the caller's thread.
                _mHandler.sendMessage(msg);
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    private static void reportExceptionToBugly(String pageName,
                                       String errorMessage,
                                       String errorStackTrace)
    {
        // Requires both init and a completed initBugly. Otherwise the report is skipped silently.
        if (_activity == null || !_isInited) {
            return;
        }

        try {
            CrashReport.postException(8, pageName, errorMessage, errorStackTrace, null);
        } catch (Exception e) {
            String message = e.getMessage();
            Log.e(TAG, message);
        }
    }

    public static void setCrashUserData(String crashUserData) {
        if(_activity == null){
            return;
        }

        // Empty input is ignored and no Bugly call is made.
        if (TextUtils.isEmpty(crashUserData)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(crashUserData);
            // String.valueOf lets numeric ids through. For example,
            // {"AccountID":42,"nickName":"ab"} gives the user id 42#ab, and a missing nickName
            // gives 42#未知.
            String accountId = jsonObject.has("AccountID") ? String.valueOf(jsonObject.get("AccountID")) : "";
            accountId = TextUtils.isEmpty(accountId) ? "未知" : accountId;

            String nickName = jsonObject.has("nickName") ? String.valueOf(jsonObject.get("nickName")) : "";
            nickName = TextUtils.isEmpty(nickName) ? "未知" : nickName;

            CrashReport.setUserId(_context, accountId + "#" + nickName);

            // The whole JSON text is stored with the account id as its key.
            CrashReport.putUserData(_context, accountId, crashUserData);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Payload carried in Message.obj from reportException to showDialog.
     */
    public static class DialogMessage{
        public String title;
        public String message;

        public DialogMessage(String title, String message){
            this.title = title;
            this.message = message;
        }
    }

    private static void showDialog(Message msg){
        final DialogMessage dialogMessage = (DialogMessage) msg.obj;
        if(dialogMessage == null){
            return;
        }

        // A count above 1 means the same description is still listed from an earlier report. Only
        // the first of identical errors gets a dialog.
        if(isSameCrash(dialogMessage.message) > 1){
            return;
        }

        // The time shown is when the dialog is built, not when the error was reported.
        String dateTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        final String message = String.format("发生时间：%s\n%s", dateTime, dialogMessage.message);

        Dialog dialog = new AlertDialog.Builder(_activity)
                .setTitle(dialogMessage.title)
                .setMessage(message)
                .setPositiveButton("复制错误信息", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        // Copying and removal happen on any dismissal, whichever way the dialog is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(TextUtils.isEmpty(dialogMessage.message)){
                    return;
                }
                // 复制至粘贴板
                Cocos2dxHelper.copyTextToClipboard(message);

                // Removes only the first matching entry. It matches on the original text, without
                // the time prefix added for display.
                _errors.remove(dialogMessage.message);
            }
        });

        dialog.show();
    }

    /**
     * Dispatches on msg.what. Other values are ignored.
     */
    private static class CrashHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case HANDLER_SHOW_DIALOG:
                    showDialog(msg);
                    break;
            }
        }
    }
}

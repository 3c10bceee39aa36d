/*
 * Checks for a newer release. update fetches a JSON string from the given url with Ion, parses it
 * into UpdateResult with GsonUtils, and compares data.versionCode with the installed versionCode.
 * A higher server code opens a dialog whose confirm button hands updateUrl to any app that can
 * view it. Otherwise a toast appears only when UpdateParam asks for one, and a failed or
 * unsuccessful reply shows nothing at all.
 */
package com.android.wxf.sanjian.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * 检查更新：问服务器最新版本，比本机新就提示下载
 */
public class HandyUpdate {

    /**
     * Uses a default UpdateParam whose updatePrompt is false, so this form stays silent when the
     * app is already up to date.
     */
    public static void update(Context context, String url) {
        update(context, url, new UpdateParam.Builder(context).build());
    }

    public static void update(final Context context, String url, final UpdateParam updateParam) {
        Ion.with(context)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        UpdateResult updateResult = GsonUtils.fromJson(result, UpdateResult.class);
                        // A null parse result, a nonzero code or missing data ends the check
                        // without any message.
                        if (updateResult == null || updateResult.code != 0 || updateResult.data == null) {
                            return;
                        }
                        UpdateInfo info = updateResult.data;
                        // Strictly greater: server 12 against installed 11 shows the dialog, while
                        // 11 against 11 falls to the prompt branch.
                        if (info.versionCode > getVersionCode(context)) {
                            showUpdateDialog(context, info);
                        } else if (updateParam.isUpdatePrompt()) {
                            ToastUtil.show(context, "已是最新版本");
                        }
                    }
                });
    }

    private static void showUpdateDialog(final Context context, final UpdateInfo info) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.versionName)
                .setMessage(info.appDescription)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW leaves the handling of updateUrl to whichever app claims
                        // that URI.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.updateUrl)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Returns 0 if the own package is not found, so any positive server versionCode then counts as
     * newer.
     */
    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Gson fills these fields by name from the reply; code 0 marks success.
     */
    static class UpdateResult {
        int code;
        String msg;
        UpdateInfo data;
    }
}

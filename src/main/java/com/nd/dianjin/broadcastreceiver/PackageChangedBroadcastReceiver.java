/*
 * Receives package broadcasts whose data URI carries a package name, and looks for a launcher
 * activity of that package. If the package also appears in DataModel.allAppInfoList with the id
 * recorded in OfferAppAdapter.installed_App_Id, two requests are chained, act 3 then act 4. Only
 * when the second request succeeds is a toast shown, the reward passed to the static listener, and
 * the app started. That listener is called without a null check, so setListener must run before
 * any reply arrives. deleteFile empties the dianjin folder on external storage.
 */
package com.nd.dianjin.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.activity.OfferAppAdapter;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.LogUtil;
import com.nd.dianjin.webservice.DataModel;
import com.nd.dianjin.webservice.RequestHelper;
import com.nd.dianjin.webservice.ServiceRequest;
import com.nd.dianjin.webservice.WebServiceListener;

import java.io.File;
import java.util.List;

public class PackageChangedBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PackagedChangedBroadcastReceiver";
    /**
     * Static and shared by every receiver instance and by runApplication; it is invoked from the
     * request callbacks.
     */
    static DianJinPlatform.AppActivatedListener sAppActivatedListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "onReceive()>>");
        // For a data URI such as "package:com.example.app" this yields "com.example.app".
        String packageName = intent.getData().getSchemeSpecificPart();
        runApplication(context, packageName);
    }

    public static void setListener(DianJinPlatform.AppActivatedListener appActivatedListener) {
        sAppActivatedListener = appActivatedListener;
    }

    @SuppressWarnings("unchecked")
    public static boolean runApplication(Context mContext, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            // Every launcher activity on the device is listed and scanned in order until one
            // belongs to the package.
            List<ResolveInfo> riList = pm.queryIntentActivities(i, 0);
            for (ResolveInfo ri : riList) {
                if (packageName.equals(ri.activityInfo.applicationInfo.packageName)) {

                    final ComponentName componentName = new ComponentName(ri.activityInfo.applicationInfo.packageName,
                            ri.activityInfo.name);
                    i.setComponent(componentName);
                    // NEW_TASK is needed because the context may be a receiver's, not an
                    // activity's.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    for (final AppInfo app : (List<AppInfo>) DataModel.allAppInfoList) {
                        if (app.getPackageName().equalsIgnoreCase(packageName)) {
                            // Runs for any list entry with a matching package name, before the id
                            // check, so the folder is cleared even when no reward request follows.
                            deleteFile();
                            if (app.getId() == OfferAppAdapter.installed_App_Id) {
                                ServiceRequest serviceRequest = new ServiceRequest(mContext, packageName);
                                serviceRequest.setInstalledAppId(OfferAppAdapter.installed_App_Id);
                                serviceRequest.setEncryptionMethod((byte) 2);
                                serviceRequest.setAct((short) 3);

                                RequestHelper helper = new RequestHelper();
                                // The first request carries the installed app id. Result 0 goes on
                                // to the second request, 3000 means already rewarded on this
                                // phone, 3001 is a network failure, and any other code is reported
                                // as unknown.
                                helper.conditionalMonitor(mContext, serviceRequest, new WebServiceListener<Integer>() {
                                    @Override
                                    public void onResponse(int result, Integer t) {
                                        if (result == 0) {
                                            // Second request (act 4), sent with the package name
                                            // as the unique package; its failure codes are 4000
                                            // and 4001.
                                            ServiceRequest serviceRequest = new ServiceRequest(mContext, packageName);
                                            serviceRequest.setEncryptionMethod((byte) 2);
                                            serviceRequest.setAct((short) 4);
                                            serviceRequest.setUniquePackage(packageName);
                                            RequestHelper helper = new RequestHelper();
                                            helper.conditionalMonitor(mContext, serviceRequest, new WebServiceListener<Integer>() {
                                                @Override
                                                public void onResponse(int result, Integer t) {
                                                    if (result == 0) {
                                                        Toast.makeText(mContext, "获取奖励成功", Toast.LENGTH_SHORT).show();
                                                        // Code 7 with the app's money reports success; every
                                                        // failure branch reports code 8 with 0.
                                                        sAppActivatedListener.onAppActivatedResponse(7, app.getMoney());
                                                        mContext.startActivity(i);
                                                    } else if (result == 4000) {
                                                        Toast.makeText(mContext, "本手机已安装过该应用，不再奖励！", Toast.LENGTH_SHORT).show();
                                                        sAppActivatedListener.onAppActivatedResponse(8, 0);
                                                    } else if (result == 4001) {
                                                        Toast.makeText(mContext, "由于网络原因，程序激活失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                                                        sAppActivatedListener.onAppActivatedResponse(8, 0);
                                                    } else {
                                                        Toast.makeText(mContext, "未知错误,错误码为：" + result, Toast.LENGTH_SHORT).show();
                                                        sAppActivatedListener.onAppActivatedResponse(8, 0);
                                                    }
                                                }
                                            });
                                        } else if (result == 3000) {
                                            Toast.makeText(mContext, "本手机已安装过该应用，不再奖励！", Toast.LENGTH_SHORT).show();
                                            sAppActivatedListener.onAppActivatedResponse(8, 0);
                                        } else if (result == 3001) {
                                            Toast.makeText(mContext, "由于网络原因，程序激活失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                                            sAppActivatedListener.onAppActivatedResponse(8, 0);
                                        } else {
                                            Toast.makeText(mContext, "未知错误,错误码为：" + result, Toast.LENGTH_SHORT).show();
                                            sAppActivatedListener.onAppActivatedResponse(8, 0);
                                        }
                                    }

                                });
                                // Returns false at once: the request runs asynchronously, and the
                                // app starts later only if both steps succeed.
                                return false;
                            }
                        }

                    }
                    // A launcher activity was found but no reward path applied; the result is
                    // true, and the app is not started here.
                    return true;
                }

            }
        } catch (Exception e) {
            // Any exception inside the try is logged, and the method falls through to return
            // false.
            LogUtil.e(TAG, "自动打开失败");
        }
        return false;
    }

    public static void deleteFile() {
        String status = Environment.getExternalStorageState();
        // Returns without deleting anything unless external storage is mounted.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {// 判断存储卡是否可用
            return;
        }

        File[] files = null;
        File targetFile = new File(Environment.getExternalStorageDirectory() + "/dianjin");
        if (targetFile.exists()) {
            // Only direct entries are deleted; File.delete fails on non-empty subdirectories, so
            // those remain.
            files = targetFile.listFiles();
            for (File file : files) {
                file.delete();
            }
        } else {
            return;
        }
    }
}

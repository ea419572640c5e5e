/*
 * Shows the first count offers of a shared list, building every row anew with name, reward and a
 * button. The button depends on whether the offer's package is installed, judged from a
 * package-name list cached in AppManager on first use. A download tap records the offer's id in a
 * static field, copies the file on a new thread into external storage, and posts the installer
 * launch back to the thread that made the handler.
 */
package com.nd.dianjin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.AppManager;
import com.nd.dianjin.utility.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A row per shown offer: its name, its reward and a button that downloads it, or opens it once
 * installed.
 */
public class OfferAppAdapter extends BaseAdapter {
    private static final String TAG = "OfferAppAdapter";
    /**
     * Id of the offer whose download started last; its install is reported by
     * PackageChangedBroadcastReceiver.
     */
    public static int installed_App_Id;
    /**
     * Used for views, the package manager and starting activities; the installer launch also goes
     * through it, after the download finishes.
     */
    private Context context;
    /**
     * Raw list; getView casts each element to AppInfo, so any other element type fails there.
     */
    private List list;
    /**
     * Number of rows requested; it stays 0 until setCount is called, so the list starts empty.
     */
    private int count;

    public OfferAppAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        // The smaller of the requested count and the list size, so asking for 20 rows while 12
        // offers are held shows 12 and never indexes past the list.
        return Math.min(count, list.size());
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call builds a fresh row and no view state carries
        // over from one offer to another.
        final AppInfo app = (AppInfo) list.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setText(app.getName());
        name.setTextSize(16);
        texts.addView(name);
        TextView reward = new TextView(context);
        reward.setText("奖励：" + app.getMoney());
        texts.addView(reward);
        // Width 0 with weight 1 gives the text column all the width the button leaves.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button button = new Button(context);
        // Checked only when the row is built, against the cached list. A package installed later
        // still shows "下载" until AppManager.packageList is replaced and the row is rebuilt.
        if (isInstalled(app.getPackageName())) {
            button.setText("打开");
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity, and then the tap does nothing.
                    if (launch != null) {
                        context.startActivity(launch);
                    }
                }
            });
        } else {
            button.setText("下载");
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before the download starts and overwritten by every later tap, so it
                    // holds only the most recently tapped offer's id.
                    installed_App_Id = app.getId();
                    download(app);
                }
            });
        }
        row.addView(button);
        return row;
    }

    private boolean isInstalled(String packageName) {
        // Filled once from the package manager and then shared by every row and every adapter;
        // setting it back to null forces a fresh read.
        if (AppManager.packageList == null) {
            List<String> names = new ArrayList<String>();
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                names.add(info.packageName);
            }
            AppManager.packageList = names;
        }
        return AppManager.packageList.contains(packageName);
    }

    /**
     * Downloads the offer into external storage's dianjin folder off the main thread, then opens
     * the installer on it.
     */
    private void download(final AppInfo app) {
        // Created on the calling thread, so the installer launch is posted back to that thread.
        // That thread must have a looper, which holds for the main thread.
        final Handler handler = new Handler();
        new Thread() {
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), "dianjin");
                    // The result is ignored. An existing folder is fine, and a real failure shows
                    // up when the file is opened.
                    dir.mkdirs();
                    // The file is named by package, so downloading the same offer again overwrites
                    // it.
                    final File file = new File(dir, app.getPackageName() + ".apk");
                    InputStream is = new URL(app.getDownloadUrl()).openStream();
                    FileOutputStream os = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                    os.close();
                    is.close();
                    // The installer is posted only after the whole file has been written and
                    // closed.
                    handler.post(new Runnable() {
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(install);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged; no installer opens and the row is unchanged.
                    LogUtil.e(TAG, "download failed: " + e);
                }
            }
        }.start();
    }
}

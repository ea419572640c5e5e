/*
 * Robolectric tests drive OfferAppActivity against the server held by ServerRule. They cover
 * paging through the offer list, orientation chosen by an extra, app id and key surviving
 * recreation, and the download button starting an installer. They also deliver a package-added
 * broadcast that should activate a pending offer. Static state shared across tests is reset before
 * each one. Listener callbacks are collected in responses so tests can wait for them.
 */
package com.nd.dianjin.activity;

import static com.ibo.tingshu.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.ibo.tingshu.ServerRule;
import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.utility.AppManager;
import com.nd.dianjin.webservice.DataModel;
import com.nd.dianjin.webservice.ServiceRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each listener callback appends its code and then its money, so every callback adds two
     * entries and tests wait on sizes 2, 4 and so on.
     */
    private final List<Integer> responses = new ArrayList<Integer>();

    @Before
    public void reset() {
        // These are static fields, so one test's offer list, package list or pending offer id
        // would otherwise leak into the next.
        DataModel.allAppInfoList.clear();
        AppManager.packageList = null;
        OfferAppAdapter.installed_App_Id = 0;
        // The download and install tests read and write files under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The lambda keeps code and money in order, which is why assertions compare pairs such as
        // (7, 13).
        PackageChangedBroadcastReceiver.setListener((code, money) -> responses.addAll(Arrays.asList(code, money)));
    }

    private OfferAppActivity open(Intent intent) throws Exception {
        OfferAppActivity activity = Robolectric.buildActivity(OfferAppActivity.class, intent).setup().get();
        // The list fills in the background, so the first page of ten rows is awaited; every test
        // using open assumes the server offers at least ten apps.
        waitFor(() -> activity.listAppAdapter.getCount() == 10);
        return activity;
    }

    @Test
    public void pagesTenAtATimeUntilAllAreShown() throws Exception {
        OfferAppActivity activity = open(new Intent(app, OfferAppActivity.class));
        // The single footer holds the more button while offers remain unshown.
        assertEquals(1, activity.listView.getFooterViewsCount());
        activity.moreButton.performClick();
        waitFor(() -> activity.listAppAdapter.getCount() == 20);
        activity.moreButton.performClick();
        // The server has 23 offers, so the third page adds only three rows and the footer is then
        // removed.
        waitFor(() -> activity.listAppAdapter.getCount() == 23);
        assertEquals(0, activity.listView.getFooterViewsCount());
        // The title bar is the first child of the list view's parent, and its first child acts as
        // a back control that finishes the activity.
        ViewGroup title = (ViewGroup) ((ViewGroup) activity.listView.getParent()).getChildAt(0);
        title.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orientationFollowsExtra() throws Exception {
        // The extra key is spelled as the activity reads it; 1 gives portrait, and no extra gives
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                open(new Intent(app, OfferAppActivity.class).putExtra("oriention", 1)).getRequestedOrientation());
        // Without clearing, the static list would still hold the first activity's rows and the
        // second open could not wait for exactly ten.
        DataModel.allAppInfoList.clear();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                open(new Intent(app, OfferAppActivity.class)).getRequestedOrientation());
    }

    @Test
    public void recreationKeepsAppIdAndKey() throws Exception {
        ServiceRequest.setAppId(2001);
        ServiceRequest.setAppKey("tingshu");
        ActivityController<OfferAppActivity> controller = Robolectric.buildActivity(OfferAppActivity.class).setup();
        Bundle state = new Bundle();
        // The bundle is saved while id 2001 and the key are set; the statics are then wiped so
        // only the restore can bring them back.
        controller.saveInstanceState(state);
        ServiceRequest.setAppId(0);
        ServiceRequest.setAppKey(null);
        Robolectric.buildActivity(OfferAppActivity.class).setup(state);
        assertEquals(2001, ServiceRequest.getAppId());
        assertEquals("tingshu", ServiceRequest.getAppKey());
    }

    @Test
    public void rowDownloadMarksOfferAndOpensInstaller() throws Exception {
        OfferAppActivity activity = open(new Intent(app, OfferAppActivity.class));
        // Row index 2 is the third offer, id 3, and its second child is the download button.
        ViewGroup row = (ViewGroup) activity.listAppAdapter.getView(2, null, activity.listView);
        Button button = (Button) row.getChildAt(1);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        assertEquals(3, OfferAppAdapter.installed_App_Id);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(Environment.getExternalStorageDirectory(), "dianjin/com.example.offer3.apk");
        // The apk is saved under dianjin/ named by the offer's package, and a non-empty file shows
        // the download completed.
        assertEquals(Uri.fromFile(file), install.getData());
        assertTrue(file.length() > 0);
    }

    /** Delivers PACKAGE_ADDED to the receiver the manifest names (Robolectric drops its data scheme). */
    private void installed(String packageName) throws Exception {
        // A launcher activity is registered so the app can be started once it counts as installed.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // The receiver named in the manifest for PACKAGE_ADDED is looked up, then instantiated and
        // called directly.
        String receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, added);
        // Runs work the receiver posted to the main thread before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installOfPendingOfferActivatesOnceAndLaunches() throws Exception {
        open(new Intent(app, OfferAppActivity.class));
        // This marks offer 3 as pending, as a download click would, without downloading; the apk
        // is then created empty by hand.
        OfferAppAdapter.installed_App_Id = 3;
        File folder = new File(Environment.getExternalStorageDirectory(), "dianjin");
        folder.mkdirs();
        new File(folder, "com.example.offer3.apk").createNewFile();
        installed("com.example.offer3");
        waitFor(() -> responses.size() == 2);
        // The first install sends activations 3 and 4, reports (7, 13), launches the app and
        // deletes the apk.
        assertEquals(Arrays.asList(7, 13), responses);
        assertEquals(Arrays.asList("3 com.example.offer3", "4 com.example.offer3"), rule.server.activations);
        assertEquals("com.example.offer3.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, folder.list().length);

        installed("com.example.offer3");
        waitFor(() -> responses.size() == 4);
        // A repeat install of the same package reports (8, 0) and launches nothing.
        assertEquals(Arrays.asList(8, 0), responses.subList(2, 4));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serverDownOrNoOfferGivesNoReward() throws Exception {
        open(new Intent(app, OfferAppActivity.class));
        // installed_App_Id is still 0 from reset, so an unrelated package sends no activation.
        installed("com.other.app");
        assertTrue(rule.server.activations.isEmpty());

        OfferAppAdapter.installed_App_Id = 5;
        rule.server.stop();
        installed("com.example.offer5");
        waitFor(() -> responses.size() == 2);
        // With the server stopped, installing the pending offer 5 reports (8, 0) and starts no
        // activity.
        assertEquals(Arrays.asList(8, 0), responses);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

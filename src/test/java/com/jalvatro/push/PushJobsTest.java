/*
 * Robolectric tests of the push side against a server running on sample data. Each test builds
 * components directly, lets background work finish with waitFor or by idling the main looper, and
 * then checks intents, notifications, views or the server's counters. Item lists come from
 * ItemOperate. One item is marked by copying its code into its type, which is how DoPushShow picks
 * the item it shows.
 */
package com.jalvatro.push;

import static com.ibo.tingshu.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;



import com.ibo.tingshu.MainActivity;
import com.ibo.tingshu.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainActivitySavesIdAndStartsService() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The launcher must store the push id from resources, as a string, in "PREFS_PRIVATE"
        // under "app_id_info".
        assertEquals("1001", app.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).getString("app_id_info", null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DoPushService.class.getName(), started.getComponent().getClassName());
        // The same id is passed to the service as an int extra.
        assertEquals(1001, started.getIntExtra("app_id_info", 0));
    }

    @Test
    public void serviceNotifiesFirstItemAndTapOpensShow() throws Exception {
        // Starts the service with the id directly, without going through the launcher.
        Intent start = new Intent(app, DoPushService.class).putExtra("app_id_info", 1001);
        Robolectric.buildService(DoPushService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DoPushShow.class.getName(), tap.getComponent().getClassName());
        // The tap carries the whole item list, not just the notified item.
        List<DoPushLoaf> list = (List<DoPushLoaf>) tap.getSerializableExtra("push_what");
        assertEquals(3, list.size());
        // The notification names the first item.
        assertEquals(list.get(0).getName(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The first item is marked by having its type equal to its code, while the others keep "".
        assertEquals(list.get(0).getCode(), list.get(0).getType());
        assertEquals("", list.get(1).getType());
    }

    @Test
    public void bootRestartsServiceWithSavedIdOnly() {
        // With no saved id, a boot broadcast starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // commit writes synchronously, so the receiver of the next broadcast sees the id.
        app.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).edit().putString("app_id_info", "1001").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DoPushService.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getIntExtra("app_id_info", 0));
    }

    /**
     * Fetches page 1 with up to ten items and marks the item at index, so marked(1) marks the
     * second item.
     */
    private ArrayList<DoPushLoaf> marked(int index) throws Exception {
        ArrayList<DoPushLoaf> list = new ArrayList<DoPushLoaf>(ItemOperate.getPushList(1001, "", 1, 10));
        list.get(index).setType(list.get(index).getCode());
        return list;
    }

    /**
     * Depth-first search that checks v itself first and returns the first view of the given type,
     * or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showDisplaysMarkedItemAndGrid() throws Exception {
        ArrayList<DoPushLoaf> list = marked(1);
        DoPushShow show = Robolectric.buildActivity(DoPushShow.class,
                new Intent(app, DoPushShow.class).putExtra("push_what", list)).setup().get();
        assertEquals("评书大全", ((TextView) show.findViewById(2006)).getText().toString());
        // The grid shows all three items, including the marked one.
        assertEquals(3, find(show.getWindow().getDecorView(), GridView.class).getAdapter().getCount());
        ImageView picture = (ImageView) ((ViewGroup) show.findViewById(2012)).getChildAt(0);
        // The picture loads on a background thread, so the test waits for its drawable.
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void gridTapRelaunchesWithTappedItem() throws Exception {
        DoPushShow show = Robolectric.buildActivity(DoPushShow.class,
                new Intent(app, DoPushShow.class).putExtra("push_what", marked(0))).setup().get();
        GridView grid = find(show.getWindow().getDecorView(), GridView.class);
        // Taps position 2, the third item.
        grid.performItemClick(null, 2, 2);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        // The relaunch uses a custom action that resolves to DoPushShow, checked below, rather
        // than an explicit class.
        assertEquals("com.jalvatro.push.Notifi", relaunch.getAction());
        List<DoPushLoaf> list = (List<DoPushLoaf>) relaunch.getSerializableExtra("push_what");
        // The mark moves: the old item's type is cleared to "".
        assertEquals("", list.get(0).getType());
        // The tapped item's type is set to its code.
        assertEquals(list.get(2).getCode(), list.get(2).getType());
        assertEquals(DoPushShow.class.getName(), app.getPackageManager().resolveActivity(relaunch, 0).activityInfo.name);
        // The current screen finishes, so the relaunched screen replaces it.
        assertTrue(show.isFinishing());
    }

    @Test
    public void downloadSavesReportsAndInstalls() throws Exception {
        DoPushShow show = Robolectric.buildActivity(DoPushShow.class,
                new Intent(app, DoPushShow.class).putExtra("push_what", marked(0))).setup().get();
        Button download = find(show.findViewById(2011), Button.class);
        download.performClick();
        // The tap hands the work to PushLoadService, which is run by hand next.
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(PushLoadService.class.getName(), load.getComponent().getClassName());
        Robolectric.buildService(PushLoadService.class, load).create().startCommand(0, 1);
        // The installer start comes from the worker thread after the download and the report.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // The saved file must match the source package byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/data/app.apk").toPath()), Files.readAllBytes(file.toPath())));
        // The server must count one download for the marked first item's code.
        assertEquals(Integer.valueOf(1), rule.server.downloads.get("P100"));
    }

    @Test
    public void pushClickedReachesRunningServiceListener() {
        // The service is only created, not started. The test expects it to react to the broadcast
        // by logging "onClick".
        Robolectric.buildService(DoPushService.class).create();
        app.sendBroadcast(new Intent("com.jalvatro.push.PUSH_CLICKED"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("DoPushService").stream().anyMatch(l -> l.msg.equals("onClick")));
    }

    @Test
    public void itemOperatePagesAndCounts() throws Exception {
        // Page 2 of size 2 over three items holds only the third item.
        List<DoPushLoaf> page = ItemOperate.getPushList(1001, "", 2, 2);
        assertEquals(1, page.size());
        assertEquals("P300", page.get(0).getCode());
        // Each click report returns the new count as text, 1 and then 2.
        assertEquals("1", ItemOperate.updateClickNum("P300", "imei", "mac", "{}"));
        assertEquals("2", ItemOperate.updateClickNum("P300", "imei", "mac", "{}"));
    }
}

/*
 * Two manual runs that drive the app as on a device, one through the push service and one through
 * the offer wall. They print the resulting notification and offer rows instead of asserting. The
 * rule gives each run its own server on the sample data.
 */
package com.ibo.tingshu;

import static com.ibo.tingshu.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Adapter;

import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.utility.AppInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would, against the stand-in server on stubs/data, and prints what
 * it shows. Not part of the test run; the README gives the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    @Rule
    public ServerRule rule = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher starts the push service, which posts a notification. */
    @Test
    public void push() throws Exception {
        // Launching MainActivity records a service start. Robolectric does not run started
        // services itself, so the recorded intent is built and started by hand.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(com.jalvatro.push.DoPushService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from background work, so the looper is drained until id 0
        // appears.
        waitFor(() -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        // Prints the title, the text and the activity a tap would open.
        System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " -> " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Another app opens the offer wall by its Intent. */
    @Test
    public void offers() throws Exception {
        // MainActivity runs first so that offer requests carry the app id and key.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Opened by class name with an "oriention" extra, the way an outside app would open it.
        OfferAppActivity wall = Robolectric.buildActivity(OfferAppActivity.class,
                new Intent().setClassName(app, OfferAppActivity.class.getName()).putExtra("oriention", 1)).setup().get();
        Adapter rows = wall.listAppAdapter;
        // The first page arrives asynchronously, so the loop waits until rows exist.
        waitFor(() -> rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row's item is an AppInfo from the shared offer list.
            AppInfo offer = (AppInfo) rows.getItem(i);
            System.out.println("offer: " + offer.getName() + " (" + offer.getPackageName() + "), reward " + offer.getMoney());
        }
    }
}

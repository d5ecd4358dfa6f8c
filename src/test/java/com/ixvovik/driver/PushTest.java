/*
 * Drives the app against a test-owned ServerSocket that plays the push server. Setup has the app
 * connect to that socket and log in; each test then writes message lines as the server would,
 * waits, and checks the sounds, vibration, speech, notifications and recorded events the app
 * produced. Commands reach the app as JSON strings through host.call, and the app's lines come
 * back through fromApp. Setup must accept the connection before logging in. Teardown must destroy
 * the push manager, whose socket and listener list are static and would otherwise carry over into
 * the next test.
 */
package com.ixvovik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Vibrator;

import com.farsunset.cim.sdk.android.CIMPushManager;
import com.ixvovik.driver.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

/** The push connection, login, order pushes, notification taps and logout. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ServerSocket server;
    /**
     * The last connection accepted from the app; accept replaces it, along with fromApp and toApp,
     * when the app reconnects.
     */
    private Socket client;
    private BufferedReader fromApp;
    private PrintWriter toApp;
    private AppHost host;
    /**
     * Captured once in setup; tests look notifications up by id, which is the id of the pushed
     * message.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void connectAndLogin() throws Exception {
        // Port 0 lets the system pick a free port, which every connectCIM command then passes on
        // to the app.
        server = new ServerSocket(0);
        host = new AppHost().start();
        notifications = shadowOf(host.app.getSystemService(NotificationManager.class));
        // The app connects on a background thread, so accept below blocks until the connection
        // arrives. Login comes after it so that the bind line has an open connection to go out on,
        // since a bind with no connection is dropped.
        host.call("{\"type\":\"connectCIM\",\"ip\":\"127.0.0.1\",\"port\":" + server.getLocalPort() + "}");
        accept();
        host.call("{\"type\":\"login\",\"token\":\"t1\",\"uid\":\"driver7\"}");
        // The bind carries the uid given at login; if no line arrives within the 5 s set in
        // accept, readLine throws and fails the test.
        assertEquals("{\"type\":\"bind\",\"uid\":\"driver7\"}", fromApp.readLine());
    }

    private void accept() throws Exception {
        client = server.accept();
        // Without this timeout, a line the app never sends would hang the test instead of failing
        // it.
        client.setSoTimeout(5000);
        fromApp = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        // Auto-flush sends each println to the app at once.
        toApp = new PrintWriter(client.getOutputStream(), true);
        // Gives the app time to finish its side of the connection after the TCP accept, before the
        // test sends anything or asks it to bind.
        host.waitFor(200);
    }

    @After
    public void close() throws Exception {
        // logoutStopsServiceAndReconnects leaves the service null, so the service is destroyed
        // only when it is still there.
        if (host.service != null) {
            host.service.destroy();
        }
        // Closes the app's connection and clears the static listener list, which would otherwise
        // outlive this test and hear the next test's events.
        CIMPushManager.destroy(host.app);
        server.close();
        client.close();
    }

    private void push(long id, String action, String orderNo) throws Exception {
        // extra is itself a JSON string, so its quotes are escaped twice: for orderNo A1234567 the
        // app reads extra as {"orderNo":"A1234567"}. For id 5, title and content become 订单5 and
        // 内容5.
        toApp.println("{\"type\":\"message\",\"id\":" + id + ",\"action\":\"" + action + "\",\"title\":\"订单"
                + id + "\",\"content\":\"内容" + id + "\",\"extra\":\"{\\\"orderNo\\\":\\\"" + orderNo + "\\\"}\"}");
        // The app handles the line asynchronously, so the checks that follow wait half a second
        // for it.
        host.waitFor(500);
    }

    @Test
    public void loginStartsForegroundService() {
        // Login alone, before any push, is enough to put the service in the foreground.
        Notification ongoing = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals("服务正在后台运行", ongoing.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newConnectionBindsKnownUid() throws Exception {
        // A second connectCIM to the same port replaces the connection. The app then binds on the
        // new one by itself, using the uid kept from setup's login, with no second login.
        host.call("{\"type\":\"connectCIM\",\"ip\":\"127.0.0.1\",\"port\":" + server.getLocalPort() + "}");
        accept();
        assertEquals("{\"type\":\"bind\",\"uid\":\"driver7\"}", fromApp.readLine());
    }

    @Test
    public void saleSoundsVibratesAndNotifies() throws Exception {
        push(5, "sale_ticket", "A1234567");
        assertEquals(Collections.singletonList("order_tips"), host.takeSounds());
        // One sale push vibrates for 1000 ms while vibration is on, as it is after setup.
        assertEquals(1000, shadowOf(host.app.getSystemService(Vibrator.class)).getMilliseconds());
        // The order's extra JSON reaches the recorded events as onUpdateOrder with its fields.
        assertEquals(Collections.singletonList("onUpdateOrder {orderNo=A1234567}"), host.jsEvents);
        // The notification is posted under the pushed message's id, here 5.
        Notification order = notifications.getNotification(5);
        assertEquals("订单5", order.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("内容5", order.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void refundSpeaksLastFourWithoutVibrationWhenOff() throws Exception {
        host.call("{\"type\":\"setVibration\",\"vibrationEnabled\":false}");
        push(6, "refund_ticket", "A1234567");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Only the last four characters of the order number are spoken: A1234567 gives 4567.
        assertEquals("师傅您好,尾号 4567 的订单已取消", tts.getLastSpokenText());
        // A refund plays no sound file, and with vibration off the vibrator never runs, yet the
        // notification is still posted.
        assertTrue(host.takeSounds().isEmpty());
        assertEquals(0, shadowOf(host.app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals("订单6", notifications.getNotification(6).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void voiceOffPlaysAndSpeaksNothing() throws Exception {
        host.call("{\"type\":\"setVoice\",\"voiceEnabled\":false}");
        push(10, "refund_ticket", "C0000010");
        push(11, "sale_ticket", "C0000011");
        // With voice off, neither action plays a sound or speaks any text.
        assertTrue(host.takeSounds().isEmpty());
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void otherActionReachesListenersOnly() throws Exception {
        push(7, "chat", "A1234567");
        // The one notification counted is the service's ongoing one from login, so a chat push
        // posts none, plays nothing and records no event.
        assertEquals(1, notifications.size());
        assertTrue(host.takeSounds().isEmpty());
        assertTrue(host.jsEvents.isEmpty());
    }

    @Test
    public void notificationTapOpensMainActivityUnlessOnTop() throws Exception {
        push(8, "sale_ticket", "B0000008");
        // send() stands in for tapping the notification, and settle lets the app run what the tap
        // triggered.
        notifications.getNotification(8).contentIntent.send();
        host.settle();
        // With no running tasks set, MainActivity is not on top, so the tap starts it and cancels
        // notification 8.
        assertEquals(MainActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertNull(notifications.getNotification(8));

        push(9, "sale_ticket", "B0000009");
        // Fakes a task list whose top activity is MainActivity, so this tap must start nothing but
        // still cancel notification 9.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(host.app, MainActivity.class);
        shadowOf(host.app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        notifications.getNotification(9).contentIntent.send();
        host.settle();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertNull(notifications.getNotification(9));
    }

    @Test
    public void tapOnOlderNotificationCancelsThatOne() throws Exception {
        push(12, "sale_ticket", "D0000012");
        push(13, "sale_ticket", "D0000013");
        // Tapping 12 while 13 is newer shows that a tap cancels the notification it belongs to,
        // not the latest one.
        notifications.getNotification(12).contentIntent.send();
        host.settle();
        assertNull(notifications.getNotification(12));
        assertEquals("订单13", notifications.getNotification(13).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void logoutStopsServiceAndReconnects() throws Exception {
        // Logout carries the push address because the app reconnects to it after dropping the
        // logged-in connection.
        host.call("{\"type\":\"logout\",\"ip\":\"127.0.0.1\",\"port\":" + server.getLocalPort() + "}");
        // Logout stops the foreground service, removes every notification and clears the token to
        // an empty string.
        assertNull(host.service);
        assertEquals(0, notifications.size());
        assertEquals("", host.app.getToken());
        // The stream ends rather than timing out, which shows the app closed the old connection.
        assertNull(fromApp.readLine());
        // The app then opens a new connection to the same port, and this accept takes it.
        accept();
        assertTrue(client.isConnected());
    }
}

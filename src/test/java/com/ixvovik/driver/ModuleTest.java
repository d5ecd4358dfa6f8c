/*
 * Each test builds and starts its own AppHost in the field initializer, so MainActivity and
 * MyModule exist before the test body runs. Tests send JSON messages through host.call and check
 * what the device shows: settings pages started, dialogs, the floating icon's window and stored
 * position, sounds, and values kept in Hawk. stopService destroys any OrderService a test left
 * running.
 */
package com.ixvovik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixvovik.driver.activity.MainActivity;
import com.ixvovik.driver.bean.UserInfoBean;
import com.ixvovik.driver.config.Constant;
import com.ixvovik.driver.utils.CacheUtil;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** What JS asks of MyModule, the floating icon and the local cache. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    private final AppHost host = new AppHost().start();

    @After
    public void stopService() {
        // Null unless a step in the test started OrderService.
        if (host.service != null) {
            host.service.destroy();
        }
    }

    @Test
    public void notificationPermission() throws Exception {
        assertEquals(true, host.call("{\"type\":\"check_notice_enabled\"}"));
        // Disabling notifications on the shadow manager flips the answer, so the call reads the
        // current setting each time.
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(false, host.call("{\"type\":\"check_notice_enabled\"}"));

        host.call("{\"type\":\"set_notice_enabled\"}");
        Intent page = shadowOf(host.app).getNextStartedActivity();
        // The page opened is this app's details screen in system settings, named by package: plus
        // the package name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", page.getAction());
        assertEquals("package:com.ixvovik.driver", page.getDataString());
    }

    @Test
    public void systemPermissionsExplainedThenRequested() throws Exception {
        host.call("{\"type\":\"check_sys_permission\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("为了让您更好的接单"));
        // Nothing is started while the explanation dialog waits for an answer.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click queued on the main thread before the started activities are read.
        host.settle();
        // Battery optimization exemption opens first and overlay permission second; the assertNull
        // after them proves no third page opens.
        assertEquals(Arrays.asList(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION),
                Arrays.asList(shadowOf(host.app).getNextStartedActivity().getAction(),
                        shadowOf(host.app).getNextStartedActivity().getAction()));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void settingsAndFloatingIconSwitch() throws Exception {
        // Before any setUrl, getUrl falls back to Constant.url.
        assertEquals(Constant.INSTANCE.getUrl(), host.app.getUrl());
        host.call("{\"type\":\"setUrl\",\"url\":\"http://127.0.0.1:8080/\"}");
        host.call("{\"type\":\"setVoice\",\"voiceEnabled\":false}");
        assertEquals("http://127.0.0.1:8080/", host.app.getUrl());
        assertEquals(false, host.app.getVoice());

        // Login comes first because it starts OrderService, which AppHost creates on settle, and
        // the icon switch reaches only a running service.
        host.call("{\"type\":\"login\",\"token\":\"t1\",\"uid\":\"driver7\"}");
        host.call("{\"type\":\"setFloatBtnEnabled\",\"floatBtnEnabled\":true}");
        assertTrue(floatingIcon().isAttachedToWindow());
        host.call("{\"type\":\"setFloatBtnEnabled\",\"floatBtnEnabled\":false}");
        // Switching off removes the icon's window, so no view with that id remains on screen.
        assertNull(floatingIcon());
    }

    @Test
    public void sounds() throws Exception {
        host.call("{\"type\":\"playExclusiveVoice\"}");
        host.call("{\"type\":\"mockSend\",\"orderType\":1}");
        host.call("{\"type\":\"mockSend\",\"orderType\":3}");
        host.call("{\"type\":\"mockSend\",\"orderType\":2}");
        // Sounds are listed in start order; the four calls yield three sounds.
        assertEquals(Arrays.asList("zxdd", "order_tips", "line_tips"), host.takeSounds());
    }

    private View floatingIcon() {
        return host.view(R.id.floating_icon);
    }

    @Test
    public void floatingIconDragsAndTaps() throws Exception {
        host.call("{\"type\":\"login\",\"token\":\"t1\",\"uid\":\"driver7\"}");
        host.service.get().startFloatingIcon();
        View icon = floatingIcon();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(Arrays.asList(10, 200), Arrays.asList(params.x, params.y));

        host.touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        host.touch(icon, MotionEvent.ACTION_MOVE, 50, 20);
        host.touch(icon, MotionEvent.ACTION_UP, 50, 20);
        // The finger moves from 100, 100 to 50, 20, by -50 and -80, and the stored position goes
        // from 10, 200 to 60, 280: each offset grows by the distance moved left or up.
        assertEquals(Arrays.asList(60, 280), Arrays.asList(Hawk.get("floatX"), Hawk.get("floatY")));
        // A drag does not open the app.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        host.touch(icon, MotionEvent.ACTION_DOWN, 50, 20);
        host.touch(icon, MotionEvent.ACTION_UP, 52, 21);
        // A press and release 2 px and 1 px apart count as a tap and start MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cacheSurvivesRestart() {
        UserInfoBean user = new UserInfoBean();
        user.setNickname("王师傅");
        CacheUtil.INSTANCE.setUserInfo(user);
        CacheUtil.INSTANCE.setToken("t1");
        CacheUtil.INSTANCE.setEnvironment(null);

        // Hawk is built again as onCreate does, and the values below are read back from its
        // storage.
        Hawk.init(host.app).build();
        assertEquals("王师傅", CacheUtil.INSTANCE.getUserInfo().getNickname());
        assertEquals("t1", CacheUtil.INSTANCE.getToken());
        // A null environment reads back as empty, isFirst stays true from launch since the popup
        // was never confirmed, and login info that was never set is null.
        assertEquals("", CacheUtil.INSTANCE.getEnvironment());
        assertEquals(true, CacheUtil.INSTANCE.isFirst());
        assertNull(CacheUtil.INSTANCE.getLoginInfo());
    }
}

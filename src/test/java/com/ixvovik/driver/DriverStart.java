/*
 * Replays a script line by line and prints a transcript of what changed. run starts the host and
 * prints the first state. For each non-blank line it echoes the line, runs step and calls report.
 * step passes lines with a type to AppHost.call, and turns a do value into a click, touch,
 * lifecycle change or API call, settling the host afterwards. report compares the screen, sounds,
 * speech, vibration and opened activities with what it printed last, kept in the fields, and
 * prints only differences.
 */
package com.ixvovik.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvovik.driver.activity.MainActivity;
import com.ixvovik.driver.network.RetrofitManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The app's start, not a test: mvn -q test -Dtest=DriverStart -Dcalls=FILE. Robolectric starts
 * the app, AppHost plays JS and the device, and each line of FILE is a JS call ({"type":...}) or
 * a user's action ({"do":...}); after each line it prints what a person would see or hear.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverStart {

    private final AppHost host = new AppHost();
    /**
     * Notifications at the last report, by id; sorted, so lastKey is the highest id.
     */
    private TreeMap<Integer, String> notifications = new TreeMap<>();
    /**
     * Cleared by home, and set again by restart or when report sees MainActivity opened; the
     * notification action reads it.
     */
    private boolean inFront = true;
    /**
     * Last printed popup and icon text; empty means none is on screen.
     */
    private String popup = "";
    private String icon = "";
    /**
     * Latest dialog that report has printed; dialog_ok presses its positive button.
     */
    private AlertDialog dialog;
    private TextToSpeech tts;
    /**
     * How many spoken texts and JS events are already printed; report prints only later entries.
     */
    private int spoken;
    private int events;
    private boolean closed;

    @Test
    public void run() throws Exception {
        System.setErr(new PrintStream(OutputStream.nullOutputStream())); // the host's own noise
        host.start();
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            // A failing line prints its exception and the script goes on; report still shows what
            // the line changed.
            try {
                step(new JSONObject(line), line);
            } catch (Exception e) {
                System.out.println("  failed: " + e);
            }
            report();
        }
    }

    private void step(JSONObject line, String text) throws Exception {
        if (line.has("type")) {
            Object result = host.call(text);
            if (result != null) {
                // AppHost stores a rejection as text starting with "rejected ", which is how it is
                // told from a resolved value.
                boolean rejected = String.valueOf(result).startsWith("rejected ");
                System.out.println("  promise " + (rejected ? "" : "resolved: ") + result);
            }
            return;
        }
        // Looked up before the action runs; null when no icon is on screen.
        View floatingIcon = host.view(R.id.floating_icon);
        switch (line.optString("do")) {
            case "ok" -> host.view(R.id.dialog_btn_ok).performClick();
            case "cancel" -> host.view(R.id.dialog_btn_cancel).performClick();
            case "policy" -> host.view(R.id.tv_url).performClick();
            case "dialog_ok" -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            case "home" -> {
                // Pause before stop, the order Android uses when the app leaves the screen.
                host.main.pause().stop();
                inFront = false;
            }
            case "restart" -> {
                host.start();
                inFront = true;
            }
            case "notification" -> {
                // Before the tap, ActivityManager is made to report one task topped by
                // MainActivity while it is in front and not finishing, and no tasks otherwise.
                boolean onTop = inFront && !host.main.get().isFinishing();
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = new ComponentName(host.app, MainActivity.class);
                shadowOf(host.app.getSystemService(ActivityManager.class))
                        .setTasks(onTop ? Collections.singletonList(task) : Collections.emptyList());
                // Taps the newest notification; with none shown, lastKey throws and run prints the
                // line as failed.
                int newest = notifications.lastKey();
                shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(newest)
                        .contentIntent.send();
            }
            case "drag", "tap_icon" -> {
                // Missing dx or dy read as 0, so tap_icon is a press and release at 300, 300,
                // while drag with dx -50 ends at 250, 300.
                int dx = line.optInt("dx"), dy = line.optInt("dy");
                host.touch(floatingIcon, MotionEvent.ACTION_DOWN, 300, 300);
                host.touch(floatingIcon, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy);
                host.touch(floatingIcon, MotionEvent.ACTION_UP, 300 + dx, 300 + dy);
            }
            case "wait" -> {
                // Five rounds a second, each waiting 200 ms and reporting; seconds 1.5 gives 7.5,
                // so i runs from 0 to 7, eight rounds.
                for (int i = 0; i < line.getDouble("seconds") * 5; i++) {
                    host.waitFor(200);
                    report();
                }
            }
            case "getNotifyOrder" -> {
                HashMap<String, Object> params = new HashMap<>();
                // A missing uid becomes the text "null" rather than dropping the key.
                params.put("uid", String.valueOf(host.app.getUid()));
                System.out.println("  api answered: "
                        + RetrofitManager.INSTANCE.getApiService().getNotifyOrder(params).blockingFirst());
            }
            default -> System.out.println("  not a JS call nor a known action: skipped");
        }
        // Settling after each action lets services it started or stopped run before report.
        host.settle();
    }

    /** Prints what changed on the screen, the speaker and the vibrator since the last report. */
    private void report() {
        // Prints JS events recorded since the last report, moving the counter past them.
        for (; events < host.jsEvents.size(); events++) {
            System.out.println("  JS event: " + host.jsEvents.get(events));
        }
        TreeMap<Integer, String> now = new TreeMap<>();
        for (StatusBarNotification posted : host.app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            now.put(posted.getId(), n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // New or changed ids are printed as posted, then ids no longer shown as cancelled, and the
        // new map becomes the baseline.
        now.forEach((id, shown) -> {
            if (!shown.equals(notifications.get(id))) {
                System.out.println("  notification #" + id + " posted: " + shown);
            }
        });
        notifications.keySet().stream().filter(id -> !now.containsKey(id))
                .forEach(id -> System.out.println("  notification #" + id + " cancelled"));
        notifications = now;

        // The popup counts as shown while its tv_url view is on a window; its title and button
        // texts are read then.
        View url = host.view(R.id.tv_url);
        String shownPopup = url == null ? "" : ((TextView) host.view(R.id.tv_title)).getText() + ": "
                + ((TextView) url).getText() + " [" + ((TextView) host.view(R.id.dialog_btn_cancel)).getText()
                + "] [" + ((TextView) host.view(R.id.dialog_btn_ok)).getText() + "]";
        if (!shownPopup.equals(popup)) {
            System.out.println(shownPopup.isEmpty() ? "  privacy popup closed" : "  privacy popup: " + shownPopup);
            popup = shownPopup;
        }
        View floatingIcon = host.view(R.id.floating_icon);
        String shownIcon = "";
        if (floatingIcon != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingIcon.getLayoutParams();
            shownIcon = params.x + ", " + params.y;
        }
        if (!shownIcon.equals(icon)) {
            System.out.println(shownIcon.isEmpty() ? "  floating icon removed"
                    : "  floating icon at " + shownIcon + " px from the bottom-right corner");
            icon = shownIcon;
        }
        // Compared by identity, so each newly shown dialog prints once.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest != dialog) {
            dialog = latest;
            System.out.println("  dialog: " + shadowOf(latest).getTitle() + ": " + shadowOf(latest).getMessage());
        }

        // takeSounds clears its list, so each sound prints once.
        host.takeSounds().forEach(sound -> System.out.println("  sound played: raw/" + sound));
        // A new TextToSpeech instance, as when AppHost creates the service again, restarts the
        // spoken count at 0.
        if (ShadowTextToSpeech.getLastTextToSpeechInstance() != tts) {
            tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            spoken = 0;
        }
        for (; tts != null && spoken < shadowOf(tts).getSpokenTextList().size(); spoken++) {
            System.out.println("  spoken: " + shadowOf(tts).getSpokenTextList().get(spoken));
        }
        ShadowVibrator vibrator = shadowOf(host.app.getSystemService(Vibrator.class));
        if (vibrator.getMilliseconds() > 0) {
            System.out.println("  vibration: " + vibrator.getMilliseconds() + " ms");
            // Clears the recorded length, so one vibration is not printed twice.
            ShadowVibrator.reset();
        }
        for (Intent opened; (opened = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            // An intent with a component is printed by short class name and puts the app in front;
            // others, such as settings pages, are printed by action and data.
            boolean mainActivity = opened.getComponent() != null;
            System.out.println("  opened: " + (mainActivity ? opened.getComponent().getShortClassName()
                    : opened.getAction() + " " + opened.getDataString()));
            inFront |= mainActivity;
        }
        // Prints only when isFinishing changes, as when cancel on the privacy popup finishes
        // MainActivity.
        if (host.main.get().isFinishing() != closed) {
            closed = host.main.get().isFinishing();
            System.out.println(closed ? "  MainActivity closed" : "  MainActivity shown");
        }
    }
}

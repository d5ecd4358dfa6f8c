/*
 * Covers the privacy popup shown at start: accepting it is remembered across starts, its policy
 * link opens the page in a browser, and cancelling finishes the main activity.
 */
package com.ixvovik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, privacy popup and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void okRemembersConsent() {
        AppHost host = new AppHost().start();
        host.view(R.id.dialog_btn_ok).performClick();
        host.settle();
        assertEquals(null, host.view(R.id.dialog_btn_ok));

        // The popup stays gone on a second start, which shows the consent was stored, not just the
        // dialog closed.
        host.start();
        assertEquals(null, host.view(R.id.dialog_btn_ok));
    }

    @Test
    public void cancelClosesAndPolicyOpensBrowser() {
        AppHost host = new AppHost().start();
        host.view(R.id.tv_url).performClick();
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("privacy.html"));

        host.view(R.id.dialog_btn_cancel).performClick();
        assertTrue(host.main.get().isFinishing());
    }
}

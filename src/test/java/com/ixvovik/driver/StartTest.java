package com.ixvovik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/** J1: start, privacy popup and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A view of a window on screen; a popup's own decor view is searched too. */
    static View popupView(AppHost host, int id) {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(host.main.get().getWindowManager())).getViews()) {
            View view = find(window, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void okRemembersConsent() {
        AppHost host = new AppHost().start();
        popupView(host, R.id.dialog_btn_ok).performClick();
        host.settle();
        assertEquals(null, popupView(host, R.id.dialog_btn_ok));

        host.start();
        assertEquals(null, popupView(host, R.id.dialog_btn_ok));
    }

    @Test
    public void cancelClosesAndPolicyOpensBrowser() {
        AppHost host = new AppHost().start();
        popupView(host, R.id.tv_url).performClick();
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("privacy.html"));

        popupView(host, R.id.dialog_btn_cancel).performClick();
        assertTrue(host.main.get().isFinishing());
    }
}

package com.ixvovik.driver.activity;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.ixvovik.driver.dialog.ProtocolDialog;
import com.ixvovik.driver.utils.CacheUtil;
import com.orhanobut.hawk.Hawk;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "driver";
    }

    /**
     * On the first start the privacy popup asks for consent: ok remembers it, cancel closes the
     * app.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Hawk.contains("isFirst")) {
            CacheUtil.INSTANCE.setFirst(true);
        }
        if (CacheUtil.INSTANCE.isFirst()) {
            new ProtocolDialog(this, () -> CacheUtil.INSTANCE.setFirst(false), this::finish)
                    .showPopupWindow();
        }
    }
}

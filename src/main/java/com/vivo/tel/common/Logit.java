/*
 * Wraps LogUtils so d and e log under the tag given at construction, while w takes its tag on each
 * call.
 */
package com.vivo.tel.common;

import com.vivo.sda.utils.LogUtils;

public class Logit {
    private String TAG = "tel.common";

    public Logit(String tag) {
        TAG = tag;
    }

    public void d(String msg) {
        LogUtils.d(TAG, msg);
    }

    public void e(String msg) {
        LogUtils.e(TAG, msg);
    }

    public void w(String tag, String msg) {
        LogUtils.w(tag, msg);
    }
}

/*
 * Calls the static no-argument init of com.sylelin.MingInit by reflection and silently ignores any
 * failure, including an absent class.
 */
package com.sylelin.webreportbase;

import java.lang.reflect.Method;

public class MRInit {

    public static void init() {
        try {
            Class mCls = Class.forName("com.sylelin.MingInit");
            Method mth = mCls.getMethod("init", new Class[]{});
            mth.invoke(null, new Object[] {});
        } catch (Exception ex) {
            
        }
    }
}

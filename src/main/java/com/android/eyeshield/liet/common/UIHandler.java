/*
 * Handler base that holds its target only through a weak reference; getRef returns null once the
 * target has been collected.
 */
package com.android.eyeshield.liet.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有目标对象的Handler
 */
public class UIHandler<T> extends Handler {
    protected WeakReference<T> ref;

    public UIHandler(T t) {
        this.ref = new WeakReference<>(t);
    }

    public T getRef() {
        return ref != null ? ref.get() : null;
    }
}

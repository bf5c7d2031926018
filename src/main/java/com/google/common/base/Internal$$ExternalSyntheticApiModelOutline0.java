/*
 * Static helpers that wrap Android calls: they build a TouchDelegateInfo from a map, build a
 * DelegateLastClassLoader from a path and parent loader, and set an EditorInfo's accepted MIME
 * types.
 */
package com.google.common.base;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    // Intentionally empty.
    public static void m() {}

    public static void m(EditorInfo editorInfo, String[] strArr) {
        // Stores the array reference itself, so later edits to strArr show through editorInfo.
        editorInfo.contentMimeTypes = strArr;
    }

    // Intentionally empty.
    public static void m$1() {}
}

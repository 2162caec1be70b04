/*
 * Stands in for China Mobile's one-key login SDK (com.cmic.gen.sdk), which can't be had here: the
 * theme of its auth page and the builder (b) that sets it up. The builder keeps each setting, by
 * the name of the call, for the page to read; only the calls the project makes are here.
 */
package com.cmic.gen.sdk.view;

import android.view.View;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class a {
    public static class b {
        /** The settings made, by call name, with their values. */
        public final Map<String, Object> settings = new LinkedHashMap<>();

        private b set(String name, Object... values) {
            settings.put(name + values.length, values.length == 1 ? values[0] : Arrays.asList(values));
            return this;
        }

        public b a(f progress) {
            return set("progress", progress);
        }

        public b a(View extendView) {
            return set("extendView", extendView);
        }

        public b a(String toast) {
            return set("uncheckedToast", toast);
        }

        public b a(int color, boolean lightStatusBar) {
            return set("statusBar", color, lightStatusBar);
        }

        public b a(int layoutId, String title) {
            return set("titleLayout", layoutId, title);
        }

        public b a(String text, int size, int color, boolean bold) {
            return set("loginButton", text, size, color, bold);
        }

        public b a(String checked, String unchecked, int width, int height) {
            return set("checkBox", checked, unchecked, width, height);
        }

        public b a(String text, String name1, String url1, String name2, String url2,
                   String name3, String url3, String name4, String url4) {
            return set("privacy", text, name1, url1, name2, url2, name3, url3, name4, url4);
        }

        public b a(int size, int baseColor, int linkColor, boolean center, boolean bookTitle) {
            return set("privacyStyle", size, baseColor, linkColor, center, bookTitle);
        }

        public b b(boolean value) {
            return set("b", value);
        }

        public b b(int color, boolean value) {
            return set("numberColor", color, value);
        }

        public b b(String checkedImage) {
            return set("checkedImage", checkedImage);
        }

        public b c(int value) {
            return set("c", value);
        }

        public b c(boolean checked) {
            return set("privacyChecked", checked);
        }

        public b c(int color, int marginBottom) {
            return set("privacyBottom", color, marginBottom);
        }

        public b d(int top) {
            return set("loginButtonTop", top);
        }

        public b d(int width, int height) {
            return set("loginButtonSize", width, height);
        }

        public b d(boolean underlined) {
            return set("underlined", underlined);
        }

        public b e(boolean value) {
            return set("e", value);
        }

        public b e(int top) {
            return set("numberTop", top);
        }

        public b e(int marginLeft, int marginRight) {
            return set("loginButtonMargins", marginLeft, marginRight);
        }

        public b f(int size) {
            return set("f", size);
        }

        public b f(String uncheckedImage) {
            return set("uncheckedImage", uncheckedImage);
        }

        public b f(int width, int height) {
            return set("checkBoxSize", width, height);
        }

        public b h(int color) {
            return set("titleTextColor", color);
        }

        public b i(int color) {
            return set("titleBarColor", color);
        }

        public b j(int margin) {
            return set("windowMarginRight", margin);
        }

        public b k(int margin) {
            return set("windowMarginLeft", margin);
        }

        public b l(int color) {
            return set("navigationBarColor", color);
        }

        public b o(int margin) {
            return set("privacyMargin", margin);
        }

        public b p(int theme) {
            return set("theme", theme);
        }
    }
}

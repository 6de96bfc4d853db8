/*
 * Robolectric tests for two screens. The FAQ screen must show its title and every string of
 * R.array.common_problem, each followed by a blank line. UserInfoSJActivity's WebView must load a
 * page chosen by the int extra "type". Each activity is built and run through setup, so create,
 * start and resume have all run before its views are read.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.eyeshield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the FAQ screen and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class CommonProblemActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void faqShowsEveryEntry() {
        CommonProblemActivity a = Robolectric.buildActivity(CommonProblemActivity.class).setup().get();
        assertEquals("常见问题", ((TextView) a.findViewById(R.id.title)).getText().toString());
        StringBuilder expected = new StringBuilder();
        // Builds the expected text as item, two newlines, next item, so the last entry also ends
        // with two newlines.
        for (String item : app.getResources().getStringArray(R.array.common_problem)) {
            expected.append(item).append("\n\n");
        }
        // Checks that the array is not empty and starts with the expected first question and its
        // answer prefix, so a reordered or empty array fails here.
        assertTrue(expected.toString().startsWith("问：为什么开启护眼后没有效果？\n答："));
        assertEquals(expected.toString(), ((TextView) a.findViewById(R.id.content_text)).getText().toString());
    }

    private String pageFor(Intent intent) {
        UserInfoSJActivity a = Robolectric.buildActivity(UserInfoSJActivity.class, intent).setup().get();
        // getLastLoadedUrl returns what loadUrl last received, or null when nothing was loaded.
        return shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void webPageByType() {
        Intent intent = new Intent(app, UserInfoSJActivity.class);
        // new Intent(intent) makes a copy, so each case adds its extra to a fresh intent, and the
        // base intent stays without extras for the final null check.
        assertEquals("https://www.app-service.example/pay-service/private/list_collect.html",
                pageFor(new Intent(intent).putExtra("type", 1)));
        assertEquals("https://www.app-service.example/pay-service/private/list_share.html",
                pageFor(new Intent(intent).putExtra("type", 2)));
        // Without a type extra, no page is loaded at all.
        assertNull(pageFor(intent));
    }
}

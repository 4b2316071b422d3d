/*
 * Checks the privacy page reached from the home screen: the URL chosen by locale, the title, and
 * the loading overlay shown while a page loads and hidden once it finishes. It also checks that
 * the back button closes the page.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The privacy page from the home screen; Robolectric's WebView records the URL and fetches nothing. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPageTest {

    /**
     * Clicks the privacy entry on the home screen and checks that the intent it starts targets
     * BaseWebViewActivity. It then builds that activity from the same intent, so the intent's
     * extras reach the page.
     */
    private static BaseWebViewActivity openPrivacyPage() {
        VideoHomeActivity home = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        home.privateClick(null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    @Test
    @Config(qualifiers = "en")
    public void loadsTheEnglishPageWithItsTitleAndOverlayUntilFinishedThenBackCloses() {
        BaseWebViewActivity page = openPrivacyPage();
        WebView web = page.findViewById(R.id.rl_info);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://policy.example/privacy_policy/policy_en.html", shadow.getLastLoadedUrl());
        assertEquals(page.getString(R.string.yinsizhengce), ((TextView) page.findViewById(R.id.tv_title)).getText());

        View overlay = page.findViewById(R.id.rl_load);
        // The page events are sent by calling the WebViewClient the activity set, in the order a
        // real load would give them.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, overlay.getVisibility());

        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void loadsTheChinesePageUnderZh() {
        // Under the zh qualifier the cn page is loaded, where en gives the en page.
        WebView web = openPrivacyPage().findViewById(R.id.rl_info);
        assertEquals("http://policy.example/privacy_policy/policy_cn.html", shadowOf(web).getLastLoadedUrl());
    }
}

/*
 * Checks the two web screens opened from a link and a title. LinkActivity loads a server page with
 * the signed-in session's cookie set for the server. ImgLinkActivity loads the same page with
 * cookies cleared and JavaScript enabled. Both show a fixed cannot-open title when the link is
 * empty or missing.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LinkActivityTest extends PostsTest {

    /** Opened as the tabs' banners open a page: SERVER + a link, and a title. */
    private static <T extends Activity> T open(Class<T> type, String link, String title) {
        Intent intent = new Intent().setClassName("com.syvonex.wisdomforparents", type.getName())
                .putExtra("link", link).putExtra("title", title);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void opensAServerPageWithTheSession() {
        Login login = signIn("zhangwei", "zw123456");
        LinkActivity activity = open(LinkActivity.class, Constants.SERVER + "posts/page.html", "班级活动");

        assertEquals("班级活动", text(activity.getWindow().getDecorView(), R.id.head_text));
        // The cookie for the server holds exactly the session id the sign-in returned.
        assertEquals("JSESSIONID=" + login.getSessionId(), CookieManager.getInstance().getCookie(Constants.SERVER));
        WebView web = (WebView) activity.findViewById(R.id.webView_link);
        assertEquals(Constants.SERVER + "posts/page.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anEmptyLinkCannotBeOpened() {
        signIn("zhangwei", "zw123456");
        // An empty link replaces even a long title with the cannot-open text. ImgLinkActivity does
        // the same with no extras at all.
        LinkActivity activity = open(LinkActivity.class, "", "很长很长的一个网页标题超过十二个字");
        assertEquals("无法打开此页面", text(activity.getWindow().getDecorView(), R.id.head_text));
        ImgLinkActivity img = open(ImgLinkActivity.class, null, null);
        assertEquals("无法打开此页面", text(img.getWindow().getDecorView(), R.id.head_text));
    }

    @Test
    public void opensAPageWithoutTheSession() {
        Login login = signIn("zhangwei", "zw123456");
        // A cookie is set first, so the hasCookies() check below shows that opening the screen
        // cleared it.
        CookieManager.getInstance().setCookie(Constants.SERVER, "JSESSIONID=" + login.getSessionId());
        ImgLinkActivity activity = open(ImgLinkActivity.class, Constants.SERVER + "posts/page.html", "班级活动");

        assertEquals("班级活动", text(activity.getWindow().getDecorView(), R.id.head_text));
        assertFalse(CookieManager.getInstance().hasCookies());
        WebView web = (WebView) activity.findViewById(R.id.webView_link);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(Constants.SERVER + "posts/page.html", shadowOf(web).getLastLoadedUrl());
    }
}

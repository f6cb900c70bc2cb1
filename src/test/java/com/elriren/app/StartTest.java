package com.elriren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elriren.app.activity.LauncherActivity;
import com.elriren.app.activity.LogoutActivity;
import com.elriren.app.activity.SplashActivity;
import com.elriren.app.host.Host;
import com.elriren.app.util.AppController;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

public class StartTest extends JobTest {

    /** A first start, with nothing stored, shows the splash: its buttons, the asset slides and the server's banners. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartShowsTheSplashWithTheServersBanners() {
        Activity screen = start();
        assertTrue(screen instanceof SplashActivity);
        for (int id : new int[] {R.id.action_splash_login, R.id.action_splash_signup, R.id.action_splash_browse}) {
            assertTrue(view(id).isShown());
        }
        // buildboard/ holds two slides; G107 gives the seed's three active banners
        assertEquals(5, pager().getAdapter().getCount());
        // the language buttons keep their words whole on the 320dp-wide screen
        for (int id : new int[] {R.id.text_language_en, R.id.text_language_cn, R.id.text_language_bm, R.id.text_help}) {
            TextView button = (TextView) view(id);
            float room = button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight();
            assertTrue(button.getText().toString(), button.getPaint().measureText(button.getText().toString()) <= room);
        }
    }

    /** The banner slider moves on by itself through every slide and starts again after the last. */
    @Test
    public void theBannerSliderCyclesThroughItsSlides() {
        start();
        ViewPager pager = pager();
        int count = pager.getAdapter().getCount();
        for (int i = 1; i <= count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertEquals(i % count, pager.getCurrentItem());
        }
    }

    private ViewPager pager() {
        ViewGroup slider = view(R.id.slider_buildboard);
        return (ViewPager) slider.getChildAt(0);
    }

    /** The screen on top is the app's current activity: the base activities keep it so. */
    @Test
    public void theScreenOnTopIsTheCurrentActivity() {
        Activity splash = start();
        assertSame(splash, AppController.getInstance().getCurrentActivity());
        Activity login = tap(R.id.action_splash_login);
        assertSame(login, AppController.getInstance().getCurrentActivity());
        assertSame(splash, Host.back());
        assertSame(splash, AppController.getInstance().getCurrentActivity());
    }

    /**
     * A stored login whose session the server has ended: the launcher's profile request is
     * refused, the invalid-session screen logs out and closes the launcher, and the splash shows.
     */
    @Test
    public void aStoredLoginWithAnEndedSessionLogsOutAndClosesTheLauncher() {
        login("kopi@example.com", "kopi1234");
        server.reset();
        Activity screen = Host.launch();
        Host.follow();
        assertTrue(Host.top() instanceof LogoutActivity);
        assertTrue(screen instanceof LauncherActivity);
        dialogButton(R.string.button_caption_ok);
        assertTrue(screen.isFinishing());
        assertTrue(Host.top() instanceof SplashActivity);
        assertFalse(AppController.getInstance().getAccess().isValid());
    }

    /** A device whose system proxy is named by host: the app starts and keeps the proxy's port. */
    @Test
    public void startsBehindAProxyNamedByHost() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "3128");
        try {
            Host.restart();
            assertTrue(Host.follow() instanceof SplashActivity);
            assertEquals("3128", System.getProperty("http.proxyPort"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}

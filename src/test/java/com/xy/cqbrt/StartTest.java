package com.xy.cqbrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.xy.cqbrt.activity.ActivityGuide;
import com.xy.cqbrt.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void firstStartShowsTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitFor drives the main looper until the splash has started the guide; started skips any
        // other activity launched on the way.
        assertTrue(StandIn.waitFor(() -> StandIn.started(splash, ActivityGuide.class) != null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutANetworkTheStartEndsAtItsMessage() {
        // Removing the active network before the splash is built makes its network check fail at
        // once.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("您已进入没有网络的异次元", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Waiting for every request to be answered, then 5 more looper seconds, makes sure no late
        // reply still opens a screen.
        assertTrue(StandIn.waitFor(StandIn::answered));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

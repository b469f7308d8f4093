package com.xy.cqbrt;

import static org.junit.Assert.assertTrue;

import com.xy.cqbrt.activity.ActivityGuide;
import com.xy.cqbrt.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void firstStartShowsTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> StandIn.started(splash, ActivityGuide.class) != null));
        assertTrue(splash.isFinishing());
    }
}

package com.xy.cqbrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.xy.cqbrt.activity.ActivityGuide;
import com.xy.cqbrt.activity.HomeActivity;
import com.xy.cqbrt.activity.LoginActivity;
import com.xy.cqbrt.activity.SplashActivity;
import com.xy.cqbrt.view.TransparentInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -Pstart), not a test: launches SplashActivity as the Android host would, starts each
 * activity of the app that the current screen asks for, and saves a picture of each screen it reaches in
 * target/screens/ (native graphics: x86-64 Linux). Where a screen waits for its user, it takes a first user's
 * steps: enter from the guide, log in with the stand-in's seeded account, open the user centre and its devices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        StandIn.server();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int idle = 0;
        for (int step = 0; step < 300; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(current.getPackageName())) {
                save(current, "");
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                idle = 0;
            } else if (++idle == 20) {
                userStep(current);
            }
        }
        save(current, "");
    }

    /** What a first user does on a screen that waits for them. */
    private static void userStep(Activity a) throws Exception {
        if (a instanceof ActivityGuide) {
            a.findViewById(R.id.btn_guide_enter).performClick();
        } else if (a instanceof LoginActivity) {
            ((TransparentInput) a.findViewById(R.id.loginFieldPhoneNum_login)).getEditText().setText("13800000000");
            ((TransparentInput) a.findViewById(R.id.loginFieldPsw_login)).getEditText().setText("123456");
            a.findViewById(R.id.btnLogin_login).performClick();
        } else if (a instanceof HomeActivity) {
            save(a, "");
            a.findViewById(R.id.ibtn_center).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            save(a, "-center");
            a.findViewById(R.id.user_devs).performClick();
        }
    }

    private static final Set<String> seen = new HashSet<>();

    /** Saves the screen as first seen. */
    private static void save(Activity activity, String suffix) throws Exception {
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + suffix + ".png");
        if (!seen.add(out.getName())) return;
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }
}

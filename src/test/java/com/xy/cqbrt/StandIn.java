package com.xy.cqbrt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.xy.cqbrt.network.VolleyRequest;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/** Test helper: the backend stand-in on the port the pom gives, and a main looper driven until a condition holds. */
public final class StandIn {
    private static final String[] GRANTED = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    private static StandInServer server;

    private StandIn() {
    }

    /** Starts the stand-in once (its store fresh from the seed for each test) and grants what the launcher's user would grant at the permission prompt. */
    public static synchronized StandInServer server() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GRANTED);
        if (server == null) {
            server = new StandInServer(Integer.getInteger("cqbrt.stub.port", 18080)).start();
        }
        server.reset();
        freshRequestQueues();
        return server;
    }

    /** The stand-in as server() gives it, with the seed user 1 logged in (the token the stand-in expects, in the prefs the app reads). */
    public static StandInServer loggedIn() throws Exception {
        StandInServer srv = server();
        srv.rows("users").get(0).put("token", "t1");
        Activity a = Robolectric.setupActivity(Activity.class);
        SharedPreferencesInfo.saveTagString(a, "userId", "1");
        SharedPreferencesInfo.saveTagString(a, "token", "t1");
        SharedPreferencesInfo.saveTagBoolean(a, "login", true);
        return srv;
    }

    /**
     * The app keeps its Volley queues in static fields, which outlive a test; a request still unanswered when a test
     * ended would hold back the same request in later tests. Each test starts with new queues.
     */
    private static void freshRequestQueues() throws Exception {
        for (String name : new String[] {"mRequestQueue", "mMutipartRequestQueue"}) {
            Field field = VolleyRequest.class.getDeclaredField(name);
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(null);
            if (queue != null) {
                queue.stop();
                field.set(null, null);
            }
        }
    }

    /** The next activity that from started of the class cls, skipping others; null when none is queued. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Whether every request the app has sent has been answered to its callback (Volley finishes it after that). */
    public static boolean answered() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            for (String name : new String[] {"mRequestQueue", "mMutipartRequestQueue"}) {
                Field field = VolleyRequest.class.getDeclaredField(name);
                field.setAccessible(true);
                RequestQueue queue = (RequestQueue) field.get(null);
                if (queue != null && !((Set<?>) current.get(queue)).isEmpty()) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock, in steps) until cond holds or 10 s pass; returns cond. */
    public static boolean waitFor(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10_000;
        boolean held;
        while (!(held = cond.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return held;
    }
}

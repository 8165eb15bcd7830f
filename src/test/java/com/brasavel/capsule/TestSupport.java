package com.brasavel.capsule;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.server.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server from stubs/seed.json and lets the app's replies arrive. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in on a free port and points the app's API host at it. */
    public static StandInServer startServer(String seedPath) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        StandInServer server = StandInServer.start(0, seed);
        App.REAL_API_HOST = server.getBaseUrl();
        return server;
    }

    /** What a user grants when the app asks at its start. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}

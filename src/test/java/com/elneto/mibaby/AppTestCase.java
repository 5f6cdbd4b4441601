package com.elneto.mibaby;

import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in answers from a fresh data folder of this test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File data;

    @Before
    public void startStandIn() throws IOException {
        data = tmp.newFolder("api-data");
        ApiStandIn.start(data);
    }

    /** Makes the stand-in answer requests to this URL (host and path) with this JSON. */
    protected void answer(String url, String json) throws IOException {
        URL u = new URL(url);
        File file = new File(new File(data, u.getHost()), u.getPath().replaceFirst("^/+", "") + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (work on other threads included); fails after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}

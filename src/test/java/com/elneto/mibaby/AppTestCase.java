package com.elneto.mibaby;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.db.MibabyDbOpenHelper;
import com.elneto.mibaby.utils.ClickUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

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

    /** The next test starts as a new process would: the process-wide database, image loader, cookie and last tap go. */
    @After
    public void forgetProcessState() throws InterruptedException {
        SyncManager uploads = SyncManager.instance;
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        do { // what the screen does with a result may start more background work: wait for that too
            while (System.currentTimeMillis() < end && (tasks.getActiveCount() > 0
                    || uploads != null && (uploads.executor.getActiveCount() > 0 || !uploads.taskQueue.isEmpty()))) {
                Thread.sleep(20); // background work still going would use the next test's database
            }
            Thread.sleep(50); // what background work posts to the screen now still runs in this test's process
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end && tasks.getActiveCount() > 0);
        if (MibabyDbOpenHelper.instance != null) {
            MibabyDbOpenHelper.instance.closeDB();
        }
        ImageLoader.getInstance().destroy();
        ApiClient.cleanCookie();
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
    }

    public static final String PARENT = UserInfo.USER_TYPE_FATHER;
    public static final String TEACHER = UserInfo.USER_TYPE_TEACHER;

    /**
     * Logs in as the app does with a login answer: account 13800000000 (password "secret1"),
     * user id "u1", session "sid1". A parent has the child "k1" (小明) in class "c1" of school
     * "s1"; a teacher teaches class "c1" of school "s1".
     */
    protected MibabyApplication loginAs(String userType) throws Exception {
        MibabyApplication app = (MibabyApplication) RuntimeEnvironment.getApplication();
        JSONObject user = new JSONObject().put("uid", "13800000000").put("user_id", "u1").put("user_name", "测试")
                .put("utype", userType).put("sid", "sid1");
        if (TEACHER.equals(userType)) {
            user.put("data", new JSONObject()
                    .put("school", new JSONObject().put("school_id", "s1").put("name", "阳光幼儿园"))
                    .put("class", new JSONArray().put(new JSONObject().put("class_id", "c1").put("name", "大一班").put("school_id", "s1"))));
        } else {
            user.put("data", new JSONArray().put(new JSONObject().put("child_id", "k1").put("name", "小明")
                    .put("gender", "1").put("birthday", "2020-01-01").put("class_id", "c1").put("class_name", "大一班")
                    .put("school_id", "s1").put("school_name", "阳光幼儿园").put("is_creator", "1")));
        }
        UserInfo info = app.setUser(user);
        app.saveUserPerferences("13800000000", "secret1", "", "", false, false);
        app.saveSysData(info);
        app.saveConfig(info);
        return app;
    }

    /** Makes the stand-in answer requests to this URL (host and path) with this JSON. */
    protected void answer(String url, String json) throws IOException {
        URL u = new URL(url);
        File file = new File(new File(data, u.getHost()), u.getPath().replaceFirst("^/+", "") + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (work on other threads included); fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            Thread.sleep(20);
        }
    }

    /** Sets the screen up with its pool tasks held back, then runs the first on its own thread after the first layout. */
    protected static <T extends Activity> T setupWithTaskAfterLayout(Class<T> screen, Intent intent) throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> task = new FutureTask<>(tasks.get(0), null);
        new Thread(task).start();
        task.get();
        return activity;
    }
}

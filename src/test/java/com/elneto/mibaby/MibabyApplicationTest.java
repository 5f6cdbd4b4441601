/*
 * Covers the application object's life: its creation by Robolectric, a login against the answer
 * written with answer(), a login the server refuses, and a second application instance restoring
 * the login the first one saved. Each test starts from a fresh data folder and from the process
 * state AppTestCase resets, so the first test sees a logged-out app.
 */
package com.elneto.mibaby;

import android.content.Context;

import com.elneto.mibaby.utils.CryptoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MibabyApplicationTest extends AppTestCase {

    @Test
    public void applicationIsCreated() {
        MibabyApplication app = (MibabyApplication) RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application before the test, and its onCreate must
        // register the instance and set up the ImageLoader.
        assertSame(app, MibabyApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        assertFalse(app.isLogined());
    }

    @Test
    public void loginKeepsUserAndAccount() throws Exception {
        MibabyApplication app = (MibabyApplication) RuntimeEnvironment.getApplication();
        // Only the login path is given an answer, so the login request must go to host api.example
        // and path /user/login to find it.
        answer("http://api.example/user/login", "{\"code\":\"10018\",\"entity\":{\"uid\":\"13800000000\",\"user_id\":\"u1\","
                + "\"utype\":\"1\",\"sid\":\"sid1\",\"data\":[{\"child_id\":\"k1\",\"class_id\":\"c1\"}]}}");
        final AtomicReference<String> alias = new AtomicReference<String>();
        app.login("13800000000", "secret1", "", new MibabyApplication.LoginCompletedListener() {
            @Override
            public void onLoginSuccess(String id) {
                alias.set(id);
            }
        });
        // login completes asynchronously; waitFor runs the main looper until the callback has set
        // the alias.
        waitFor(() -> alias.get() != null);

        // The id handed to onLoginSuccess is the entity's uid.
        assertEquals("13800000000", alias.get());
        assertTrue(app.isLogined());
        // The class id comes from the first child in data.
        assertEquals("c1", app.getClassId());
        String saved = app.getSharedPreferences("mibaby_private", 0).getString("pwd", "");
        // The value under pwd in mibaby_private must decode with MibabyApplication.CRYPTO_KEY back
        // to the password that was typed.
        assertEquals("secret1", CryptoUtils.decode(MibabyApplication.CRYPTO_KEY, saved));
    }

    @Test
    public void refusedLoginIsReported() throws Exception {
        MibabyApplication app = (MibabyApplication) RuntimeEnvironment.getApplication();
        answer("http://api.example/user/login", "{\"code\":\"10002\",\"message\":\"密码错误\"}");
        final AtomicReference<String> refused = new AtomicReference<String>();
        app.login("13800000000", "wrong1", "", new MibabyApplication.LoginCompletedListener() {
            @Override
            public void onLoginAppServerFailed(String code, String msg, String detailMsg) {
                refused.set(code + " " + detailMsg);
            }
        });
        waitFor(() -> refused.get() != null);

        // The answer's code and message arrive as code and detailMsg, and the app stays logged
        // out.
        assertEquals("10002 密码错误", refused.get());
        assertFalse(app.isLogined());
    }

    @Test
    public void nextStartRestoresTheSavedLogin() throws Exception {
        MibabyApplication app = loginAs(TEACHER);
        MibabyApplication next = new MibabyApplication();
        // attach gives the new instance the same base context, so it reads the same preferences as
        // the first; onCreate then runs as it would at a process start.
        ReflectionHelpers.callInstanceMethod(next, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();

        // No login request is made here, so everything checked must come from what loginAs saved.
        assertTrue(next.isLogined());
        assertEquals("sid1", next.getSid());
        assertTrue(next.getUserInfo().isTeacher());
        assertEquals("c1", next.getClassId());
    }
}

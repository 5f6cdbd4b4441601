/*
 * Calls ApiClient.applyRevoke directly and checks, through the requests ApiStandIn recorded, what
 * is sent and how a reply with code 10031 is handled. With a saved password the client logs in
 * again and repeats the call once with the new session; without a saved password, or when the new
 * login is refused, it forgets the login and posts a toast. A URL with no answer, or no active
 * network, makes the call throw.
 */
package com.elneto.mibaby.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ApiClientTest extends AppTestCase {
    /**
     * Answers written for these two URLs are the replies the client reads for revoke and for the
     * automatic login.
     */
    private static final String REVOKE = "http://api.kindergarten.example/apply/revoke";
    private static final String RELOGIN = "http://api.kindergarten.example/user/login";

    @Test
    public void requestSendsFieldsAndSessionAndParsesAnswer() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        answer(REVOKE, "{\"code\":\"20001\",\"message\":\"已撤销\",\"entity\":{\"child_id\":\"k1\"}}");

        Result result = ApiClient.applyRevoke(app, "k1");

        assertEquals("20001", result.getCode());
        assertEquals("已撤销", result.getMessage());
        assertEquals("k1", ((JSONObject) result.entity).getString("child_id"));
        Map<String, String> fields = ApiStandIn.fieldsOf("apply/revoke");
        assertEquals("k1", fields.get("child_id"));
        // The session from loginAs, sid1, is sent as a field with the request.
        assertEquals("sid1", fields.get("sid"));
    }

    @Test
    public void endedSessionLogsInAgainWithSavedAccountAndRepeatsOnce() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        answer(REVOKE, "{\"code\":\"10031\",\"message\":\"请重新登录\"}");
        // The new login hands out session sid2, which the repeated request must use.
        answer(RELOGIN, "{\"code\":\"10018\",\"message\":\"\",\"entity\":{\"uid\":\"13800000000\",\"user_id\":\"u1\","
                + "\"utype\":\"1\",\"sid\":\"sid2\",\"data\":[{\"child_id\":\"k1\",\"name\":\"小明\"}]}}");

        Result result = ApiClient.applyRevoke(app, "k1");

        List<Map<String, Object>> requests = ApiStandIn.requests();
        // Three requests in order: revoke, login, revoke again.
        assertEquals(3, requests.size());
        assertEquals("user/login", requests.get(1).get("path"));
        Map<String, String> login = ApiStandIn.fieldsOf("user/login");
        assertEquals("13800000000", login.get("phone_no"));
        assertEquals("secret1", login.get("password"));
        assertEquals("apply/revoke", requests.get(2).get("path"));
        assertEquals("sid2", ApiStandIn.fieldsOf("apply/revoke").get("sid"));
        // The repeated call again gets 10031 and its result is returned as it is; no second login
        // follows, so the repeat happens only once.
        assertEquals("10031", result.getCode());
        assertTrue(app.isLogined());
    }

    @Test
    public void refusedReloginForgetsTheLogin() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        answer(REVOKE, "{\"code\":\"10031\",\"message\":\"请重新登录\"}");
        answer(RELOGIN, "{\"code\":\"10002\",\"message\":\"密码错误\"}");

        Result result = ApiClient.applyRevoke(app, "k1");

        // A refused login returns the login's own code, sends no repeat of revoke and clears the
        // saved password.
        assertEquals("10002", result.getCode());
        assertEquals(2, ApiStandIn.requests().size());
        assertFalse(app.isLogined());
        assertEquals("", app.getSharedPreferences("mibaby_private", 0).getString("pwd", ""));
        // The toast is posted to the main looper, so it is idled before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法自动登录，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedSessionWithoutSavedPasswordOnAWorkerThreadForgetsTheLogin() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        // Without a saved password no automatic login can be tried.
        app.getSharedPreferences("mibaby_private", 0).edit().remove("pwd").commit();
        answer(REVOKE, "{\"code\":\"10031\",\"message\":\"请重新登录\"}");

        FutureTask<Result> request = new FutureTask<>(() -> ApiClient.applyRevoke(app, "k1"));
        new Thread(request).start(); // as the screens and the upload queue send
        Result result = request.get();

        assertEquals("10031", result.getCode());
        // Only the revoke request is sent; no login is attempted, and the 10031 result is
        // returned.
        assertEquals(1, ApiStandIn.requests().size());
        assertFalse(app.isLogined());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法自动登录，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestThrows() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        try {
            // Nothing answers this URL, so the reply is a 404 and the call throws after sending
            // one request.
            ApiClient.applyRevoke(app, "k1");
            fail("a 404 answer must not give a result");
        } catch (Exception expected) {
            assertEquals(1, ApiStandIn.requests().size());
        }

        // With no active network the call throws before sending, so the count stays at one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            ApiClient.applyRevoke(app, "k1");
            fail("without a network nothing is sent");
        } catch (Exception expected) {
            assertEquals(1, ApiStandIn.requests().size());
        }
    }
}

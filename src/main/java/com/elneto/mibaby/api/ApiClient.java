package com.elneto.mibaby.api;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.albumproduct.bean.ReturnGoods;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.chiefMailBox.bean.MailBean;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.elneto.mibaby.discover.CommonParams;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.me.bean.FeedBack;
import com.elneto.mibaby.me.bean.Message;
import com.elneto.mibaby.medicine.bean.MedicineBean;
import com.elneto.mibaby.registerlogin.bean.UserChild;
import com.elneto.mibaby.utils.CryptoUtils;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.GetEinfo;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.wxapi.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端接口,API访问类
 *
 * Static request builders: each fills a form parameter map and, when there are uploads, a map from
 * multipart part name to file. That part name is what the JSON fields refer to.
 */
public class ApiClient {
    public static final String ASC = "ascend";
    public static final String DESC = "descend";
    public final static int RETRY_TIME = 1;
    /**
     * Charset for every text part built by httpPost and uploadImage_post_string, and the content
     * charset set on both client factories, so field values with non-ASCII text, such as the fixed
     * reason in addBatchTeacherLog, are encoded as UTF-8.
     */
    public final static String UTF_8 = "UTF-8";
    /**
     * Cached Cookie header value. getCookie fills it from the application's "cookie" property when
     * it is null or empty, each successful post overwrites it with the cookies the server
     * returned, and cleanCookie empties it so the next read goes back to the property.
     */
    public static String cookie;
    /**
     * Built once by getUserAgent and reused for every later request; it is not rebuilt while it
     * holds a non-empty value.
     */
    public static String userAgent;
    /**
     * Time in milliseconds of the last push-triggered getUnReadNumber request that was let
     * through. The starting value 0 lets the first push call pass without any time check.
     */
    public static long pushtime;
    /**
     * Plays the same role as pushtime for the non-push path of getUnReadNumber, checked against a
     * 60-second window. The two stamps are kept apart, so a push request does not delay a regular
     * one and a regular one does not delay a push.
     */
    public static long time;

    /**
     * Sends the four ids as plain text parts. Every value goes through String.valueOf in httpPost,
     * so a null id is sent as the text "null" rather than being left out of the body.
     */
    public static Result ClickIn(MibabyApplication appContext, String school_id, String user_id, String child_id, String firmware_sn) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("school_id", school_id);
        params.put("user_id", user_id);
        params.put("child_id", child_id);
        params.put("firmware_sn", firmware_sn);

        return requestWithRelogin(appContext, URLs.CLICK_IN, params, null);
    }

    /**
     * Sends the trade number with appStore 1. Like every non-string value in these maps, the
     * Integer 1 reaches the server as its String.valueOf text, here "1".
     */
    public static Result WXPayResult(MibabyApplication appContext, String out_trade_no) throws Exception {
        String url = "http://api.kindergarten.example/pay/wxpay";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("out_trade_no", out_trade_no);
        params.put("appStore", 1);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * Same trade-number request as WXPayResult, sent to a different endpoint and with an extra
     * fixed payment_way value; the two differ in nothing else.
     */
    public static Result WXPayMiLiResult(MibabyApplication appContext, String out_trade_no) throws Exception {
        String url = "http://api.kindergarten.example/Micoin/checkCharge";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("out_trade_no", out_trade_no);
        params.put("payment_way", "weixinPay");
        params.put("appStore", 1);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * Same three fields as WXPayMiLiResult. getAlbumPayment sends to a path with the same name,
     * but with a different payment_way value and appStore 0 instead of 1.
     */
    public static Result WXPayAlbumResult(MibabyApplication appContext, String out_trade_no) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/checkPayment";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("out_trade_no", out_trade_no);
        params.put("payment_way", "weixinPay");
        params.put("appStore", 1);

        return requestWithRelogin(appContext, url, params, null);
    }


    /**
     * The image and video id strings are sent exactly as the caller passes them, under delImages
     * and delVideos. is_video is always "0" here, whatever video_id holds.
     */
    public static Result EditDelAlbum(MibabyApplication appContext, String album_id, String image_ids, String video_id, String batch_id) throws Exception {
        String url = "http://api.kindergarten.example/album/editDelImage";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", album_id);
        params.put("delVideos", video_id);
        params.put("delImages", image_ids);
        params.put("batch_id", batch_id);
        params.put("is_video", "0");

        return requestWithRelogin(appContext, url, params, null);
    }


    /**
     * Both arguments are plain strings taken in the order template id, then album id, so a caller
     * that swaps them still compiles but sends each id under the other key.
     */
    public static Result GetEditionInfo(MibabyApplication appContext, String template_id, String album_id) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/getEditionInfo";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", album_id);
        params.put("template_id", template_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * Sends a multipart POST request and returns the response body with control characters removed.
     * Cookies returned by the server are stored in the application and in {@link #cookie}.
     */
    public static String httpPost(MibabyApplication appContext, String url, Map<String, Object> params, Map<String, File> files) throws Exception {
        // Fails fast when the application reports no network: a plain Exception with no message is
        // thrown before any part or connection is made, so callers cannot tell this case from
        // other failures by the exception's type.
        if (!appContext.isNetworkConnected()) {
            throw new Exception();
        }
        // Reads the cookie through getCookie rather than the field, so after cleanCookie or a
        // fresh start the value stored in the application is used. This local variable hides the
        // static cookie field for the rest of the method, which is why the write below names
        // ApiClient.cookie explicitly.
        String cookie = getCookie(appContext);
        // The user agent is built on the first request and reused after that; see getUserAgent for
        // its format.
        String userAgent = getUserAgent(appContext);

        // Counts one part per field and one per file. Example: 3 fields and 2 files give 5, and a
        // logged-in user then gets an array of 6 so that the sid has the last slot.
        int length = (params == null ? 0 : params.size()) + (files == null ? 0 : files.size());
        // a logged-in user sends an extra "sid" part
        Part[] parts = new Part[appContext.isLogined() ? length + 1 : length];
        // i is the next free slot: fields fill the array first, files follow, and the sid, when
        // there is one, takes the slot after them.
        int i = 0;
        if (params != null) {
            // Parts follow the HashMap's iteration order, not the order of the caller's put calls,
            // so the field order in the body is not the order in which the request methods add
            // them.
            for (String name : params.keySet()) {
                // Each value becomes text through String.valueOf: an Integer 1 becomes "1", a
                // JSONArray becomes its JSON text, and null becomes "null". Each text part is
                // encoded as UTF-8.
                parts[i] = new StringPart(name, String.valueOf(params.get(name)), UTF_8);
                i++;
            }
        }
        if (files != null) {
            for (String name : files.keySet()) {
                try {
                    // A missing file is only logged here. Its slot stays null while i still moves
                    // on, so the sid slot index stays the same as when the array was sized.
                    parts[i] = new FilePart(name, files.get(name));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        // Must give the same answer as the check that sized the array, because the sid is written
        // into the one extra slot reserved for it.
        if (appContext.isLogined()) {
            parts[i] = new StringPart("sid", appContext.getSid());
        }

        // Declared outside the try so that the finally block can reach it.
        PostMethod httpPost = null;
        String responseBody = "";
        try {
            // Each request gets a new HttpClient with its own cookie state, so only cookies set by
            // this one response are read back after it.
            HttpClient httpClient = getHttpClient();
            // Adds the Host, Connection, Cookie and User-Agent headers; see getHttpPost.
            httpPost = getHttpPost(url, cookie, userAgent);
            // The multipart body is built with the method's own params, so charset settings made
            // on the method apply to the encoding of the parts.
            httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));
            // Blocks until the reply arrives or a timeout fires: 5 seconds to connect and 120
            // seconds per read, as set in getHttpClient and getHttpPost.
            int statusCode = httpClient.executeMethod(httpPost);
            // Any status other than 200 is logged and thrown as a plain Exception. It is not
            // caught by the HttpException or IOException handlers below, so it reaches the caller
            // after the finally block has released the connection.
            if (statusCode != HttpStatus.SC_OK) {
                Loger.e("statusCode", String.valueOf(statusCode));
                throw new Exception();
            }
            if (statusCode == HttpStatus.SC_OK) {
                // The cookies come from this client's state, which holds only what this response
                // set.
                Cookie[] cookies = httpClient.getState().getCookies();
                String tmpcookies = "";
                // Joins the cookies as name=value pairs, each followed by a semicolon. Example:
                // cookies a=1 and b=2 give "a=1;b=2;".
                for (int j = 0; j < cookies.length; j++) {
                    tmpcookies = tmpcookies + cookies[j].toString() + ";";
                }
                // The joined string is saved through setProperty and also in the static field,
                // which getCookie checks first, so the next request sends it without a property
                // lookup.
                if (appContext != null && tmpcookies != "") {
                    appContext.setProperty("cookie", tmpcookies);
                    ApiClient.cookie = tmpcookies;
                }
            }
            // Reached only on the 200 path; an I/O error thrown earlier skips it and leaves
            // responseBody as the empty string.
            responseBody = httpPost.getResponseBodyAsString();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the non-200 throw, so the connection is always
            // released.
            httpPost.releaseConnection();
        }
        // Strips every control character, including carriage return, line feed and tab, before the
        // body is parsed. Example: a body of {"a":1} followed by CR LF comes back as {"a":1}.
        return responseBody.replaceAll("\\p{Cntrl}", "");
    }

    /**
     * Posts the request; when the session has expired (code 10031) logs in again with the saved
     * account and repeats the request once.
     */
    public static Result requestWithRelogin(MibabyApplication appContext, String url, Map<String, Object> params, Map<String, File> files) throws Exception {
        // First attempt. Result.parse can return null, which is why each code check below tests
        // for null first.
        Result result = Result.parse(httpPost(appContext, url, params, files));
        // Code 10031 is the only reply that starts the automatic login; any other code, including
        // other failures, is returned unchanged.
        if (result != null && "10031".equals(result.getCode())) {
            // Reads the saved account from the private preferences file; getAD reads the same file
            // and keys.
            SharedPreferences preferences = appContext.getSharedPreferences("mibaby_private", Context.MODE_PRIVATE);
            String uid = preferences.getString("uid", "");
            String encodedPwd = preferences.getString("pwd", "");
            // Both the saved user id and the encoded password must be non-empty. If either is
            // missing, no login is tried and the else branch shows a message and clears the
            // session instead.
            if (!StringUtils.isEmpty(uid) && !StringUtils.isEmpty(encodedPwd)) {
                // The stored password is encoded; CryptoUtils decodes it before it goes into the
                // login request.
                String pwd = CryptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", encodedPwd);
                // Device information goes with the login, the same extra field registerUser sends.
                String einfo = GetEinfo.getEinfo(appContext);
                Map<String, Object> loginParams = new HashMap<String, Object>();
                loginParams.put("phone_no", uid);
                loginParams.put("password", pwd);
                loginParams.put("einfo", einfo);
                // The login posts through httpPost directly, not through this method, so a 10031
                // reply to the login itself cannot start another login.
                result = Result.parse(httpPost(appContext, "http://api.kindergarten.example/user/login", loginParams, null));
                // Only code 10018 counts as a successful login; any other reply, including a null
                // result, leads to the failure branch.
                if (result != null && "10018".equals(result.getCode())) {
                    // The login entity is cast to JSONObject, so a successful login reply must
                    // carry an object entity.
                    UserInfo info = appContext.setUser((JSONObject) result.entity);
                    // The user data, preferences, system data and config are all refreshed before
                    // the retry, so the repeated request carries the sid the application now holds
                    // and the cookie that the login response set.
                    appContext.saveUserPerferences(uid, pwd, info.getRealName(), info.getIdCardNum(),
                            info.isOssKey(), info.isSequelKey());
                    appContext.saveSysData(info);
                    appContext.saveConfig(info);
                    // The original request is repeated exactly once. Its result replaces the login
                    // result and is returned as is, even if it again carries 10031.
                    result = Result.parse(httpPost(appContext, url, params, files));
                } else {
                    Loger.d("ApiClient http_post ",
                            "\u65e0\u6cd5\u81ea\u52a8\u767b\u5f55\uff0c\u81ea\u52a8\u767b\u5f55\u5931\u8d25");
                    // A Toast must be created on the main thread and this method may run on a
                    // worker thread, so the message is posted to a Handler on the main Looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext,
                                    "\u65e0\u6cd5\u81ea\u52a8\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
                        }
                    });
                    // After a failed login, result holds the login reply, not the original 10031
                    // reply, and that login reply is what the caller gets.
                    appContext.clear("");
                }
            } else {
                // No saved credentials: the caller gets the original 10031 result after the same
                // message and clear call as a failed login.
                Loger.d("ApiClient http_post ",
                        "\u65e0\u6cd5\u81ea\u52a8\u767b\u5f55\uff0c\u65e0\u6cd5\u83b7\u53d6\u4fdd\u5b58\u7684\u7528\u6237\u540d\u548c\u5bc6\u7801");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, "\u65e0\u6cd5\u81ea\u52a8\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                                Toast.LENGTH_LONG).show();
                    }
                });
                appContext.clear("");
            }
        }
        // Can be null when a reply could not be parsed, so callers have to check it before reading
        // the code.
        return result;
    }

    /**
     * Sends the six album settings as text fields and no files; nothing here checks that the
     * values are present.
     */
    public static Result createAlbum(MibabyApplication appContext,
                                     String template_id,
                                     String cover_color,
                                     String cover_size,
                                     String edition_id,
                                     String title,
                                     String description) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/createAlbum";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("template_id", template_id);
        params.put("edition_id", edition_id);
        params.put("title", title);
        params.put("description", description);
        params.put("cover_color", cover_color);
        params.put("cover_size", cover_size);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * The code is sent under the key verify, while registerUser and resetPwd send theirs as
     * verify_code.
     */
    public static Result bindingPhone(MibabyApplication appContext, String code) throws Exception {
        String url = "http://api.kindergarten.example/User/checkVerify";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("verify", code);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result confirmGoods(MibabyApplication appContext, String order_id) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/orderAffirm";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", order_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * Shares its endpoint with addVideoToGrowth; this variant sends image_id and leaves is_video
     * and video_id out of the body.
     */
    public static Result addToGrowth(MibabyApplication appContext, String album_id, String image_id, String child_id, String title) throws Exception {
        String url = "http://api.kindergarten.example/album/addToGrowth";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", album_id);
        params.put("image_id", image_id);
        params.put("child_id", child_id);
        params.put("title", title);

        return requestWithRelogin(appContext, url, params, null);
    }


    /**
     * image_id is always sent as an empty string here; the item is named by video_id together with
     * is_video, which is an int sent as its decimal text.
     */
    public static Result addVideoToGrowth(MibabyApplication appContext, String album_id, String image_id, String child_id, String title, int is_video, String video_id) throws Exception {
        String url = "http://api.kindergarten.example/album/addToGrowth";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", album_id);
        params.put("image_id", "");
        params.put("child_id", child_id);
        params.put("title", title);
        params.put("is_video", is_video);
        params.put("video_id", video_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * The order_id argument is sent under the key album_id.
     */
    public static Result checkAlbum(MibabyApplication appContext, String order_id) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/checkAlbum";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", order_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * The ID number argument is sent under idcard_no, next to the display name and real name.
     */
    public static Result addIdentity(MibabyApplication appContext, String name, String real_name, String id_no) throws Exception {
        String url = URLs.ADD_IDENTITY;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("real_name", real_name);
        params.put("idcard_no", id_no);

        return requestWithRelogin(appContext, url, params, null);
    }


    /**
     * The card number is sent as the caller gives it, together with the child id.
     */
    public static Result addCardTask(MibabyApplication appContext, String child_id, String card_no) throws Exception {
        String url = URLs.ADD_CARD_TASK;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("child_id", child_id);
        params.put("card_no", card_no);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result applyRevoke(MibabyApplication appContext, String child_id) throws Exception {
        String url = "http://api.kindergarten.example/apply/revoke";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("child_id", child_id);

        return requestWithRelogin(appContext, url, params, null);
    }


    public static Result applyClass(MibabyApplication appContext, String child_id, String school_id, String class_id, String userId) throws Exception {
        String url = "http://api.kindergarten.example/apply/post";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("child_id", child_id);
        params.put("school_id", school_id);
        params.put("class_id", class_id);
        // The userId argument is sent as area_id, and only when it is not null, so a null leaves
        // the key out of the request.
        if (userId != null) {
            params.put("area_id", userId);
        }

        return requestWithRelogin(appContext, url, params, null);
    }


    /**
     * 用药提醒
     *
     * @param child_id
     * @return
     * @throws Exception
     */
    public static Result applyMedicineTask(MibabyApplication appContext, MedicineBean bean, String child_id) throws Exception {
        String url = URLs.APPLY_MEDICINE_TASK;

        Map<String, Object> params = new HashMap<String, Object>();
        JSONArray images = new JSONArray();
        // One counter serves both loops below, and each loop starts it again at 1.
        int i;

        // appoint_time and content come from the bean; the child id comes from the separate
        // argument.
        params.put("child_id", child_id);
        params.put("appoint_time", bean.getApplyTime());
        params.put("content", bean.getContent());

        // Lists a part name for every picture, counting from image1: two pictures give
        // ["image1","image2"]. The list comes from the count alone, before any file is checked.
        for(i = 1; i <= bean.medicineImages.size(); i++) {
            images.put(i - 1, "image" + i);
        }
        params.put("images", images.toString());

        Map<String, File> files = new HashMap<String, File>();
        List<File> scaledFiles = new ArrayList<File>();
        for(i = 1; i <= bean.medicineImages.size(); i++) {
            // Each picture is scaled into a copy before upload; the original path is kept for the
            // log message and for the comparison below.
            File originalFile = new File(bean.medicineImages.get(i - 1).getLocalPath());
            File scaledFile = ImageUtils.getScaleImage(appContext, originalFile.getAbsolutePath());
            // A null, missing or empty scaled file is logged and skipped, so no part is attached
            // for that picture.
            if (scaledFile == null || !scaledFile.exists() || scaledFile.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", scaledFile == null ? originalFile.getAbsoluteFile() : scaledFile.getAbsoluteFile()));
                continue;
            }

            // The part name uses the same i as the list above, so image2 in the list and the
            // image2 part refer to the same picture.
            files.put("image" + i, scaledFile);
            // getScaleImage can hand back the original file itself. Only a different file is a
            // temporary copy, and only those copies are deleted after the upload, so the user's
            // own picture stays on disk.
            if (!originalFile.equals(scaledFile)) {
                scaledFiles.add(scaledFile);
            }
        }

        // The temporary copies are deleted only after the request has returned, since the file
        // parts read them while sending.
        Result result = requestWithRelogin(appContext, url, params, files);
        for (File file : scaledFiles) {
            if (file != null) {
                file.delete();
            }
        }

        return result;
    }

    /**
     * Builds the images list and file parts the same way as applyMedicineTask, with medicine_id
     * and confirm_time in place of the child, time and content fields.
     */
    public static Result confirmMedicineTask(MibabyApplication appContext, String medicine_id, String confirm_time, MedicineBean bean) throws Exception {
        String url = URLs.CONFIRM_MEDICINE_TASK;

        Map<String, Object> params = new HashMap<String, Object>();
        JSONArray images = new JSONArray();
        params.put("medicine_id", medicine_id);
        params.put("confirm_time", confirm_time);

        int i;
        // Part names again count from image1, so the list entry and the part for the same picture
        // share one name.
        for (i = 1; i <= bean.medicineImages.size(); i++) {
            images.put(i - 1, "image" + i);
        }
        params.put("images", images.toString());

        Map<String, File> files = new HashMap<String, File>();
        List<File> scaledFiles = new ArrayList<File>();
        for(i = 1; i <= bean.medicineImages.size(); i++) {
            File originalFile = new File(bean.medicineImages.get(i - 1).getLocalPath());
            File scaledFile = ImageUtils.getScaleImage(appContext, originalFile.getAbsolutePath());
            // Invalid scaled files are logged and skipped as in applyMedicineTask.
            if (scaledFile == null || !scaledFile.exists() || scaledFile.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", scaledFile == null ? originalFile.getAbsoluteFile() : scaledFile.getAbsoluteFile()));
                continue;
            }

            files.put("image" + i, scaledFile);
            // Only copies that differ from the source file are queued for deletion.
            if (!originalFile.equals(scaledFile)) {
                scaledFiles.add(scaledFile);
            }
        }

        // The copies are removed after the request returns.
        Result result = requestWithRelogin(appContext, url, params, files);
        for (File file : scaledFiles) {
            if (file != null) {
                file.delete();
            }
        }

        return result;
    }

    public static Result cancelMedicineTask(MibabyApplication appContext, String medicine_id) throws Exception {
        String url = URLs.CANCEL_MEDICINE_TASK;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("medicine_id", medicine_id);

        return requestWithRelogin(appContext, url, params, null);
    }


    /**
     * param carries the text built by Message.getAuditString. auditInvite sends the same two
     * fields to a different endpoint.
     */
    public static Result auditApply(MibabyApplication appContext, Message message) throws Exception {
        String url = "http://api.kindergarten.example/apply/check";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("msg_id", message.getId());
        params.put("param", message.getAuditString());

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result addBatchTeacherLog(MibabyApplication appContext, List<String> children, int type, String dateString) throws Exception {
        String url = "http://api.kindergarten.example/attendance/addBatchTeacherLog";

        Map<String, Object> params = new HashMap<String, Object>();

        // The ids are sent as a JSON array string in list order; an empty list sends "[]".
        JSONArray children_id_array = new JSONArray();
        for (int i = 0; i < children.size(); i++) {
            children_id_array.put(i, children.get(i));
        }
        params.put("childrenIds", children_id_array.toString());
        // reason is a fixed text, so every child in the batch gets the same reason.
        params.put("reason", "批量操作");
        // type is an int and goes out as its decimal text; date is sent as the caller formatted
        // it.
        params.put("type", type);
        params.put("date", dateString);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * 问卷信息提交
     * "name" 和 "is_retire" 仅在 user_type 为 2 时提交
     *
     * @param appContext      appContext
     * @param user_type       用户类型
     * @param child_id        宝宝id
     * @param address         地址
     * @param temperature     体温
     * @param health_date     问卷填写日期
     * @return
     * @throws Exception
     */
    public static Result addHelthInfo(MibabyApplication appContext, int user_type, String child_id, String family_name, String address, int native_place, int is_quarantine, String temperature, int abroad_wuhan, int get_close, String get_close_names, int isretirement, String health_date) throws Exception {
        String url = "http://api.kindergarten.example/user/addHealthInfo";

        Map<String, Object> params = new HashMap<String, Object>();
        // user_type goes out under the key type; the check below on the same value decides whether
        // the name and retirement fields are added.
        params.put("type", user_type);
        params.put("child_id", child_id);
        params.put("address", address);
        params.put("native_place", native_place);
        params.put("is_quarantine", is_quarantine);
        params.put("temperature", temperature);
        // Argument and key names differ here: abroad_wuhan goes under leave_residence, get_close
        // under arrive_in_wuhan, and get_close_names under arrive_other_regions.
        params.put("leave_residence", abroad_wuhan);
        params.put("arrive_in_wuhan", get_close);
        params.put("arrive_other_regions", get_close_names);
        params.put("date", health_date);
        if (user_type == 2) {
            params.put("name", family_name);
            params.put("is_retire", isretirement);
        }

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result batchUpdateRealName(MibabyApplication appContext, List<ChildInfo> children) throws Exception {
        String url = URLs.UPDATE_REAL_NAME;

        Map<String, Object> params = new HashMap<String, Object>();
        JSONArray data = new JSONArray();
        // index counts only the children that are sent, so the array has no gaps. Real names "",
        // "A" and "B" give entries at positions 0 and 1.
        int index = 0;
        for (int i = 0; i < children.size(); i++) {
            // only children with a real name are sent
            if (!children.get(i).getRealName().equals("")) {
                JSONObject object = new JSONObject();
                object.put("child_id", children.get(i).getId());
                object.put("real_name", children.get(i).getRealName());
                data.put(index, object);
                index++;
            }
        }
        // A list with no named children sends "[]".
        params.put("data", data.toString());

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result beginAlbumEdit(MibabyApplication appContext, String album_id) throws Exception {
        String url = URLs.BEGIN_EDIT_ALBUM;

        Map<String, Object> params = new HashMap<String, Object>();
        // Only the album id is sent; beginEdit does the same for a notice id at another endpoint.
        params.put("album_id", album_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result beginEdit(MibabyApplication appContext, String notice_id) throws Exception {
        String url = URLs.BEGIN_EDIT_NOTICE;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice_id", notice_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result auditInvite(MibabyApplication appContext, Message message) throws Exception {
        String url = "http://api.kindergarten.example/apply/checkRelation";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("msg_id", message.getId());
        params.put("param", message.getAuditString());

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cancelCollect(MibabyApplication appContext, String resource_id) throws Exception {
        String url = URLs.CANCEL_COLLECT;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("resource_id", resource_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cancelEdit(MibabyApplication appContext, String item_id, String batch_id) throws Exception {
        String url = "http://api.kindergarten.example/growth/cancelEdit";

        Map<String, Object> params = new HashMap<String, Object>();
        // Both the item id and the batch id are needed to name the edit being cancelled.
        params.put("item_id", item_id);
        params.put("batch_id", batch_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cancelReturnGoods(MibabyApplication appContext, String rejected_id) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/rejectCancel";

        Map<String, Object> params = new HashMap<String, Object>();
        // rejected_id is the same key that getRejectDetail sends.
        params.put("rejected_id", rejected_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cancelTeacherLog(MibabyApplication appContext, String check_id) throws Exception {
        String url = "http://api.kindergarten.example/attendance/cancelTeacherLog";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("check_id", check_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result changeAlbumColorTask(MibabyApplication appContext, String album_id, String cover_color) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/updateCoverColor";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", album_id);
        // Only the cover colour changes; the other album settings are not sent.
        params.put("cover_color", cover_color);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result changePayStat(MibabyApplication appContext, String payment_id, int type) throws Exception {
        String url = "http://api.kindergarten.example/charge/postStat";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("payment_id", payment_id);
        // type is an int sent as its decimal text.
        params.put("type", type);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result circleChangeBg(MibabyApplication appContext, String imagePath) throws Exception {
        String url = "http://api.kindergarten.example/parentingZone/editBackground";

        Map<String, Object> params = new HashMap<String, Object>();
        // name carries the text image, the same as the part name of the file below.
        params.put("name", "image");

        Map<String, File> files = new HashMap<String, File>();
        files.put("image", new File(imagePath));

        return requestWithRelogin(appContext, url, params, files);
    }

    public static Result circleGet(MibabyApplication appContext, int page) throws Exception {
        String url = "http://api.kindergarten.example/parentingZone/get";

        Map<String, Object> params = new HashMap<String, Object>();
        // page is an int sent as its decimal text; the first page number is up to the caller.
        params.put("page", page);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result circlePersonalGet(MibabyApplication appContext, String user_id, int page) throws Exception {
        String url = "http://api.kindergarten.example/parentingZone/getOneList";

        Map<String, Object> params = new HashMap<String, Object>();
        // user_id picks whose list is returned, alongside the page.
        params.put("user_id", user_id);
        params.put("page", page);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result classCircleChangeBgImage(MibabyApplication appContext, String imagePath) throws Exception {
        String url = "http://api.kindergarten.example/Class/changePhoto";

        Map<String, Object> params = new HashMap<String, Object>();
        // The class comes from the user's current class, so this call cannot target another class.
        params.put("class_id", appContext.getUserInfo().getCurrentClass().getId());
        params.put("name", "image");

        Map<String, File> files = new HashMap<String, File>();
        files.put("image1", new File(imagePath));

        return requestWithRelogin(appContext, url, params, files);
    }

    public static void cleanCookie() {
        // The next getCookie call then reloads the value from the application property, rather
        // than sending no cookie.
        cookie = "";
    }

    public static Result clearUser(MibabyApplication appContext, String name, String password) throws Exception {
        String url = "http://api.kindergarten.example/user/resetUser";

        Map<String, Object> params = new HashMap<String, Object>();
        // The password is sent as given; no encoding is done here.
        params.put("password", password);
        params.put("name", name);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result clickAD(MibabyApplication appContext, String id) throws Exception {
        String url = URLs.CLICK_AD;

        Map<String, Object> params = new HashMap<String, Object>();
        // The id goes under adv_id, the same key getShareUrl uses.
        params.put("adv_id", id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cmb(MibabyApplication appContext, String OrderNo, String school_id, String money) throws Exception {
        String url = URLs.CMB_PAY_INFO;
        Map<String, Object> params = new HashMap<String, Object>();
        // The order number key is OrderNo with capital letters, unlike the orderNo used by
        // getBocPayUrl.
        params.put("OrderNo", OrderNo);
        params.put("school_id", school_id);
        params.put("money", money);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cmbH5(MibabyApplication appContext, String OrderNo, String school_id, String money) throws Exception {
        String url = URLs.CMB_PAY_INFO_H5;

        Map<String, Object> params = new HashMap<String, Object>();
        // Same three fields as cmb, sent to a separate endpoint.
        params.put("OrderNo", OrderNo);
        params.put("school_id", school_id);
        params.put("money", money);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result collectStory(MibabyApplication appContext, String id, String name, String singer) throws Exception {
        String url = URLs.COLLECT_STORY;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("name", name);
        // singer is sent under author, and icon and url are always empty strings.
        params.put("author", singer);
        params.put("icon", "");
        params.put("url", "");

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result commentDynamic(MibabyApplication appContext, String root_id, String reply_id, String reply_type, String content) throws Exception {
        String url = "http://api.kindergarten.example/Dynamic/reply";

        Map<String, Object> params = new HashMap<String, Object>();
        // Argument and key names differ: root_id goes under dynamic_id, reply_id under action_id,
        // and reply_type under child_id.
        params.put("dynamic_id", root_id);
        params.put("action_id", reply_id);
        params.put("child_id", reply_type);
        params.put("content", content);

        return requestWithRelogin(appContext, url, params, null);
    }

    /**
     * 创建宝宝相册订单
     *
     * @param albumId 相册id
     * @param editionId 版本id
     * @param coverColor 相册封面颜色
     * @param coverSize 尺寸大小
     * @param addressId 收货地址id
     * @param number 商品份数
     * @param billStatus 发票类型，为0时不传发票信息
     * @param billContent 发票信息
     */
    public static Result createAlbumOrder(MibabyApplication app, String albumId, String editionId, String coverColor, String coverSize, String addressId, int number,
                                          int billStatus, String billContent) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("album_id", albumId);
        data.put("edition_id", editionId);
        data.put("cover_color", coverColor);
        data.put("cover_size", coverSize);
        data.put("address_id", addressId);
        // number is an int and goes out as its decimal text.
        data.put("number", number);
        if(billStatus != 0) {
            data.put("bill_type", billStatus);
            data.put("bill_content", billContent);
        }

        return requestWithRelogin(app, "http://api.service.example/ChildAlbum/createOrder", data, null);
    }

    /**
     * 新增小孩
     */

    public static Result createChild(MibabyApplication app, String name,
                                     String realName, String gender, String birthday, String portraitPath, String relationship, String parentPhone, String parentRelation) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // sid is put into the fields here explicitly, alongside the child's details.
        data.put("sid", app.getSid());
        data.put("name", name);
        data.put("real_name", realName);
        data.put("birthday", birthday);
        data.put("gender", gender);
        data.put("relationship", relationship);
        data.put("parent_phone", parentPhone);
        data.put("parent_relation", parentRelation);

        Map<String, File> files = new HashMap<String, File>();
        // The portrait file is always attached, under the part name portrait, the same name
        // updateChildPortrait uses.
        files.put("portrait", new File(portraitPath));
        return requestWithRelogin(app, "http://api.service.example/child/post", data, files);
    }

    /**
     * 创建农行商城-转账到学校订单
     */
    public static Result createSchoolTopUpOredr(String schoolid, String studentid, String amount, String creditCard)
            throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("schoolID", schoolid);
        params.put("childID", studentid);
        params.put("amount", amount);
        // Posts through OkHttpUtil with the application singleton rather than through
        // requestWithRelogin, so the relogin step does not apply to this call.
        return OkHttpUtil.http_post(MibabyApplication.getInstance(), URLs.ABC_TOP_UP, params, null);
    }

    /**
     * 删除宝宝相册
     *
     * @param albumId 相册id
     */
    public static Result delAlbum(MibabyApplication app, String albumId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        // The delete calls from here on each send one id under the key their endpoint expects and
        // attach no files.
        data.put("album_id", albumId);

        return requestWithRelogin(app, "http://api.service.example/album/del", data, null);
    }

    /**
     * 删除圈子
     *
     * @param pzId
     */
    public static Result delCircle(MibabyApplication app, String pzId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("pz_id", pzId);

        return requestWithRelogin(app, "http://api.service.example/parentingZone/delete", data, null);
    }

    /**
     * 删除圈子回复
     *
     * @param replyId
     */
    public static Result delCircleReply(MibabyApplication app, String replyId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("reply_id", replyId);

        return requestWithRelogin(app, "http://api.service.example/parentingZone/deleteReply", data, null);
    }

    /**
     * 删除成长档案
     *
     * @param growId
     */
    public static Result delGrow(MibabyApplication app, String growId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("growth_id", growId);

        return requestWithRelogin(app, "http://api.service.example/growth/delete", data, null);
    }

    /**
     * 删除成长档案回复
     *
     * @param replyId
     */
    public static Result delGrowReply(MibabyApplication app, String replyId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("reply_id", replyId);

        return requestWithRelogin(app, "http://api.service.example/growth/deleteReply", data, null);
    }

    /**
     * 删除班级公告
     *
     * @param notice
     * @return
     */
    public static Result delNotice(MibabyApplication app, ClassNotice notice) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice_id", notice.getId());
        return requestWithRelogin(app, "http://api.service.example/notice/delete", params, null);
    }

    /**
     * 删除班级公告评论
     *
     * @param comment
     * @return
     */
    public static Result delNoticeComment(MibabyApplication app, ClassNotice.NoticeComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reply_id", comment.getId());
        return requestWithRelogin(app, "http://api.service.example/notice/deleteReply", params, null);
    }

    /**
     * 删除用户常用联系人
     *
     * @param app
     * @param usrId
     * @return
     */
    public static Result delecteChildTemp(MibabyApplication app, String usrId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("temp_id", usrId);
        return requestWithRelogin(app, URLs.DELETE_CHILDTEMP, params, null);
    }

    /**
     * 删除地址
     *
     * @param app
     * @param addressId
     * @return
     */
    public static Result deleteAddress(MibabyApplication app, String addressId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("address_id", addressId);
        return requestWithRelogin(app, "http://api.service.example/Micoin/deleteAddress", data, null);
    }

    /**
     * 删除宝宝相册作品
     *
     * @param albumId 作品id
     */
    public static Result deleteAlbum(MibabyApplication app, String albumId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        // A single id is wrapped in a one-element JSON array: id 42 gives ["42"].
        JSONArray array = new JSONArray();
        array.put(albumId);

        data.put("albumIds", array.toString());


        return requestWithRelogin(app, "http://api.service.example/ChildAlbum/deleteMyAlbum", data, null);
    }

    /**
     * 删除相册回复(评论)
     *
     * @param replyId 回复(评论)id
     */
    public static Result deleteAlbumReply(MibabyApplication app, String replyId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("reply_id", replyId);

        return requestWithRelogin(app, "http://api.service.example/album/deleteReply", data, null);
    }

    /**
     * 删除考勤卡
     */
    public static Result deleteAttendanceCard(MibabyApplication app, String cardId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_id", cardId);
        return requestWithRelogin(app, URLs.DEL_ATTENDANCE_CARD, params, null);
    }

    /**
     * 删除小孩
     *
     * @param app
     * @param childId
     * @return
     * @throws Exception
     */
    public static Result deleteChildInfo(MibabyApplication app, String childId)
            throws Exception {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("child_id", childId);
        return requestWithRelogin(app, "http://api.service.example/child/del", param, null);
    }

    /**
     * 删除食谱
     *
     * @param mealId
     * @return
     * @throws Exception
     */
    public static Result deleteCook(MibabyApplication application, String mealId)
            throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("meal_id", mealId);
        return requestWithRelogin(application, "http://api.service.example/Meal/delete", params, null);
    }

    /**
     * 删除课程表
     *
     * @param mCourseId
     * @param application
     * @return
     * @throws Exception
     */
    public static Result deleteCourse(MibabyApplication application,
                                      String mCourseId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", mCourseId);
        return requestWithRelogin(application, "http://api.service.example/Course/delete", params, null);
    }

    /**
     * 删除动态
     *
     * @param mDynamicId
     * @param application
     * @return
     * @throws Exception
     */
    public static Result deleteDynamic(MibabyApplication application,
                                       String mDynamicId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dynamic_id", mDynamicId);
        return requestWithRelogin(application, "http://api.service.example/Dynamic/delete", params, null);
    }

    /**
     * 删除小组通知回复
     *
     * @param app
     * @param comment
     * @return
     */
    public static Result deleteGroupReply(MibabyApplication app, PolicyNotice.PolicyNoticeComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Both ids come from the comment, the notice id through its policy notice;
        // deletePolicyReply builds the same pair for another endpoint.
        params.put("notice_id", comment.getPolicNotice().getNoticeId());
        params.put("reply_id", comment.getReplyId());
        return requestWithRelogin(app, "http://api.service.example/groupNotice/deleteReply", params, null);
    }

    /**
     * 删除订单
     */
    public static Result deleteOrder(MibabyApplication app, String orderId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("order_id", orderId);

        return requestWithRelogin(app, "http://api.service.example/ChildAlbum/deleteOrder", data, null);
    }

    /**
     * 删除缴费
     *
     * @param app
     * @param paymentId
     * @param chargeId
     * @return
     */
    public static Result deletePayment(MibabyApplication app, String paymentId, String chargeId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("payment_id", paymentId);
        params.put("charge_id", chargeId);
        return requestWithRelogin(app, URLs.DELETE_PAYMENT, params, null);
    }

    /**
     * 删除政策通知回复
     *
     * @param app
     * @return
     */
    public static Result deletePolicyReply(MibabyApplication app, PolicyNotice.PolicyNoticeComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice_id", comment.getPolicNotice().getNoticeId());
        params.put("reply_id", comment.getReplyId());
        return requestWithRelogin(app, "http://api.service.example/PolicyNotice/deleteReply", params, null);
    }

    /**
     * 删除食谱图片
     *
     * @param id
     * @return
     */
    public static Result deleteRecipeImg(MibabyApplication app, String id) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("img_id", id);
        return requestWithRelogin(app, URLs.DELETE_RECIPE_IMG, params, null);
    }

    /**
     * 删除老师成长档案
     */
    public static Result deleteTeacherGrowth(MibabyApplication app, String growthId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("growth_id", growthId);
        return requestWithRelogin(app, URLs.DELETE_TEACHER_GROWTH, params, null);
    }

    /**
     * 抽奖
     *
     * @param app
     * @return
     */
    public static Result drawPrize(MibabyApplication app) throws Exception {
        // Sends no fields; for a logged-in user the body holds only the sid part.
        return requestWithRelogin(app, "http://api.service.example/Micoin/drawPrize", null, null);
    }

    /**
     * 动态点赞
     *
     * @param mDynamicId
     * @param application
     * @return
     * @throws Exception
     */
    public static Result dynamicLike(MibabyApplication application,
                                     String mDynamicId, String childId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dynamic_id", mDynamicId);
        // child_id goes along with the dynamic id, as in commentDynamic.
        params.put("child_id", childId);
        return requestWithRelogin(application, "http://api.service.example/Dynamic/like", params, null);
    }


    /**
     * 修改地址
     *
     * @param app
     * @param addressId
     * @return
     */
    public static Result editAddress(MibabyApplication app, String addressId, String name, String phone, String provinceId, String cityId, String districtId, String address) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // Same address fields as getAddAddress, plus the id of the address being changed.
        data.put("address_id", addressId);
        data.put("name", name);
        data.put("phone", phone);
        data.put("province_id", provinceId);
        data.put("city_id", cityId);
        data.put("district_id", districtId);
        data.put("address", address);
        return requestWithRelogin(app, "http://api.service.example/Micoin/updateAddress", data, null);
    }

    /**
     * 编辑宝宝相册信息表
     *
     * @param album
     */
    public static Result editAlbum(MibabyApplication app, UploadBatch album) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // files is never filled here, so only metadata for the new images and videos is sent.
        Map<String, File> files = new HashMap<String, File>();
        params.put("album_id", album.getEntityId());
        params.put("batch_id", album.getId());// 成长batch batch_id
        params.put("is_video", album.getIsVideo());

        // 新添加的图片数组
        JSONArray images = new JSONArray();
        // Each new image becomes one object with name, size, compressed md5, client id, width and
        // height, in list order.
        for (int i = 0; i < album.getNeedUploadImgs().size(); i++) {
            ImageInfo imgInfo = album.getNeedUploadImgs().get(i);
            JSONObject obj = new JSONObject();
            obj.put("name", imgInfo.getName());
            obj.put("size", imgInfo.getSize());
            obj.put("md5", imgInfo.getCompressedMd5());
            obj.put("client_image_id", imgInfo.getId());
            obj.put("image_width", imgInfo.getWidth());
            obj.put("image_height", imgInfo.getHeight());
            images.put(i, obj);
        }
        params.put("addImages", images.toString());

        // 新添加的视频
        JSONArray videos = new JSONArray();
        for (int i = 0; i < album.getNeedUploadVideos().size(); i++) {
            ImageInfo videoInfo = album.getNeedUploadVideos().get(i);
            JSONObject obj = new JSONObject();
            obj.put("name", videoInfo.getName());
            obj.put("size", videoInfo.getSize());
            obj.put("md5", videoInfo.getCompressedMd5());
            obj.put("client_video_id", videoInfo.getId());
            obj.put("length", videoInfo.getWidth());
            videos.put(i, obj);
        }

        // The array object itself is put into the map; httpPost turns it into text with
        // String.valueOf, which gives the same JSON as toString.
        params.put("addVideos", videos);

        return requestWithRelogin(app, "http://api.service.example/album/editMedia", params, files);
    }

    /**
     * 编辑成长档案信息表
     *
     * @param growth
     */
    public static Result editGrowth(MibabyApplication app,
                                    UploadBatch growth, List<ImageInfo> imgsList, List<AudioInfo> audiosList) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, File> files = new HashMap<String, File>();
        // These three keys are always sent empty for a growth edit.
        params.put("batch", "");
        params.put("addVideos", "");
        params.put("delVideos", "");
        params.put("item_id", growth.getEntityId());// 成长档案id
        params.put("batch_id", growth.getId());// 成长batch batch_id
        params.put("title", growth.getTitle());// 标题
        params.put("height", growth.getHeight());// 高度
        params.put("is_open", growth.getIsOpen());// 是否开放
        params.put("weight", growth.getWeight());// 重量
        params.put("position", growth.getPosition());// 定位地址
        params.put("is_video", growth.getIsVideo());// 1：视频
        params.put("public_time", growth.getPublicTime());// 发表日期

        // A video growth sends empty strings for every image and audio list, so only the text
        // fields above change.
        if (growth.getIsVideo().equals("1")) {
            // 视频
            params.put("addImages", "");
            params.put("delImages", "");

            params.put("delAudios", "");
            params.put("addAudios", "");
        } else {
            // 图片
            JSONArray images = new JSONArray();
            for (int i = 0; i < growth.getNeedUploadImgs().size(); i++) {
                ImageInfo imgInfo = growth.getNeedUploadImgs().get(i);
                JSONObject obj = new JSONObject();
                obj.put("name", imgInfo.getName());
                obj.put("size", imgInfo.getSize());
                obj.put("md5", imgInfo.getCompressedMd5());
                obj.put("client_image_id", imgInfo.getId());
                obj.put("image_width", imgInfo.getWidth());
                obj.put("image_height", imgInfo.getHeight());
                images.put(i, obj);
            }

            params.put("addImages", images.toString());

            // 新添加的声音
            JSONArray audios = new JSONArray();
            // Audio names count from 1: two audios give audio1 and audio2, the same names used as
            // part keys in the next loop.
            for (int i = 1; i <= growth.getAudioInfos().size(); i++) {
                AudioInfo audio = growth.getAudioInfos().get(i - 1);


                JSONObject obj = new JSONObject();
                obj.put("name", "audio" + i);
                obj.put("length", audio.getLength());

                audios.put(i - 1, obj);
            }
            params.put("addAudios", audios.toString());

            for (int i = 1; i <= growth.getAudioInfos().size(); i++) {
                // Each audio file is attached under the audioN name given to it in the metadata
                // above.
                files.put("audio" + i, new File(growth.getAudioInfos().get(i - 1).getFile()));
            }


            // The ids of images to remove come from imgsList, separate from the batch's new
            // images; an empty list sends "[]".
            JSONArray delImgsArray = new JSONArray();
            for (int i = 0; i < imgsList.size(); i++) {
                delImgsArray.put(i, imgsList.get(i).getId());
            }
            params.put("delImages", delImgsArray.toString());

            // Audios to remove work the same way, from audiosList.
            JSONArray delAudioArray = new JSONArray();
            for (int i = 0; i < audiosList.size(); i++) {
                delAudioArray.put(i, audiosList.get(i).getId());
            }
            params.put("delAudios", delAudioArray.toString());
        }

        return requestWithRelogin(app, "http://api.service.example/growth/edit", params, files);
    }


    /**
     * 开始编辑成长档案
     */
    public static Result editGrowthBegin(MibabyApplication app, String growthId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("item_id", growthId);

        JSONArray audios = new JSONArray();

        return requestWithRelogin(app, "http://api.service.example/growth/beginEdit", params, null);
    }

    /**
     * 编辑班级公告信息表
     *
     * @param notice
     * @return
     */
    public static Result editNotice(MibabyApplication app, UploadBatch notice, List<ImageInfo> imgsList, List<AudioInfo> audiosList) throws Exception {
        // Unlike editGrowth there is no video branch: the image and audio lists are always built.
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, File> files = new HashMap<String, File>();
        params.put("notice_id", notice.getEntityId());
        params.put("title", notice.getTitle());
        params.put("batch_id", notice.getId());
        params.put("content", notice.getContent());

        // 新添加的图片数组
        JSONArray images = new JSONArray();
        for (int i = 0; i < notice.getNeedUploadImgs().size(); i++) {
            ImageInfo imgInfo = notice.getNeedUploadImgs().get(i);
            JSONObject obj = new JSONObject();
            obj.put("name", imgInfo.getName());
            obj.put("size", imgInfo.getSize());
            obj.put("md5", imgInfo.getCompressedMd5());
            obj.put("client_image_id", imgInfo.getId());
            obj.put("image_width", imgInfo.getWidth());
            obj.put("image_height", imgInfo.getHeight());
            images.put(i, obj);
        }
        params.put("addImages", images.toString());

        // 新添加的声音
        JSONArray audios = new JSONArray();
        // Audio names count from 1 and match the part keys given to the files in the next loop.
        for (int i = 1; i <= notice.getAudioInfos().size(); i++) {
            AudioInfo audio = notice.getAudioInfos().get(i - 1);
            JSONObject obj = new JSONObject();
            obj.put("name", "audio" + i);
            obj.put("length", audio.getLength());

            audios.put(i - 1, obj);
        }
        params.put("addAudios", audios.toString());

        for (int i = 1; i <= notice.getAudioInfos().size(); i++) {
            // Each audio file goes under audioN, the same name its metadata entry carries.
            files.put("audio" + i, new File(notice.getAudioInfos().get(i - 1).getFile()));
        }


        // Removed images and audios are listed by id; empty lists send "[]".
        JSONArray delImgsArray = new JSONArray();
        for (int i = 0; i < imgsList.size(); i++) {
            delImgsArray.put(i, imgsList.get(i).getId());
        }
        params.put("delImages", delImgsArray.toString());

        JSONArray delAudioArray = new JSONArray();
        for (int i = 0; i < audiosList.size(); i++) {
            delAudioArray.put(i, audiosList.get(i).getId());
        }
        params.put("delAudios", delAudioArray.toString());

        return requestWithRelogin(app, URLs.EDIT_NOTICE, params, files);
    }

    /**
     * 编辑宝宝相册标题和内容
     */
    public static Result editText(MibabyApplication app, String albumId, String title, String content) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("album_id", albumId);
        data.put("title", title);
        data.put("content", content);

        return requestWithRelogin(app, "http://api.service.example/album/editText", data, null);
    }

    /**
     * 兑换
     *
     * @param app
     * @param source
     * @param number
     * @return
     * @throws Exception
     */
    public static Result exchangeGoods(MibabyApplication app, String source, int number) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // The source argument is sent under action_id together with the quantity.
        data.put("action_id", source);
        data.put("number", number);
        return requestWithRelogin(app, "http://api.service.example/Micoin/exchangeGoods", data, null);
    }

    /**
     * 查找用户
     *
     * @param app
     * @return
     */
    public static Result findUser(MibabyApplication app, String param, String childId)
            throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("param", param);
        data.put("child_id", childId);
        return requestWithRelogin(app, "http://api.service.example/user/find", data, null);
    }

    /**
     * 获取广告序列
     *
     * @param app
     * @return
     * @throws Exception
     */
    public static Result getAD(MibabyApplication app) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        SharedPreferences sharedPre = app.getSharedPreferences("mibaby_private",
                Context.MODE_PRIVATE);
        String user = sharedPre.getString("uid", "");
        String pwd = sharedPre.getString("pwd", "");
        // Only a stored password marks the user as logged in here; without one, user_no is sent
        // empty even if a user id is saved.
        if (TextUtils.isEmpty(pwd)) {
            //未登录
            data.put("user_no", "");
        } else {
            data.put("user_no", user);
        }
        return requestWithRelogin(app, URLs.GET_AD, data, null);
    }

    public static Result getAbcPayResult(MibabyApplication app, String orderId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        String school_id = null;
        // Falls back to the school id saved under paySchoolId when the application has none.
        if (TextUtils.isEmpty(app.getSchoolId())) {
            school_id = app.getSharedPreferences("mibaby_private", Context.MODE_PRIVATE).getString("paySchoolId", "");
        } else {
            school_id = app.getSchoolId();
        }
        params.put("school_id", school_id);
        params.put("OrderNo", orderId);
        return requestWithRelogin(app, URLs.GET_ABC_PAY_RESULT, params, null);
    }

    /**
     * 获取AccessToken
     *
     * @param app
     * @return
     */
    public static Result getAccessToken(MibabyApplication app) throws Exception {
        // Sends no fields; the sid part added by httpPost is the only content for a logged-in
        // user.
        return requestWithRelogin(app, "http://api.service.example/Ysvideo/AccessTokenGet", null, null);
    }

    /**
     * 添加地址
     *
     * @param app
     * @return
     */
    public static Result getAddAddress(MibabyApplication app, String name, String phone, String provinceId, String cityId, String districtId, String address) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", name);
        data.put("phone", phone);
        data.put("province_id", provinceId);
        data.put("city_id", cityId);
        data.put("district_id", districtId);
        data.put("address", address);
        return requestWithRelogin(app, "http://api.service.example/Micoin/addAddress", data, null);
    }

    /**
     * 获取广告列表数据
     *
     * @param app
     * @param p
     * @return
     * @throws Exception
     */
    public static Result getAdvertList(MibabyApplication app, int p)
            throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("p", p);
        return requestWithRelogin(app, "http://api.service.example/Discover/index", params, null);
    }


    /**
     * 获取宝宝相册作品评论
     */
    public static Result getAlbumComment(MibabyApplication app, String albumId, int page) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("album_id", albumId);
        data.put("page", page);

        return requestWithRelogin(app, "http://api.service.example/album/getReply", data, null);
    }

    /**
     * 获取宝宝相册作品详情
     */
    public static Result getAlbumDetail(MibabyApplication app, String albumId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("album_id", albumId);

        return requestWithRelogin(app, "http://api.service.example/album/getOne", data, null);
    }

    /**
     * 获取相册的标题列表
     *
     * @param app
     * @param albumId
     * @return
     * @throws Exception
     */
    public static Result getAlbumGrowthTitle(MibabyApplication app, String albumId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", albumId);
        return requestWithRelogin(app, "http://api.service.example/album/getAlbumGrowthTitle", params, null);
    }

    /**
     * 获取支付宝支付的订单
     *
     * @param app
     * @param outTradeNo
     * @return
     * @throws Exception
     */
    public static Result getAlbumPayment(MibabyApplication app, String outTradeNo) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("out_trade_no", outTradeNo);
        data.put("payment_way", "aliPay");
        // appStore is 0 here, while the other payment checks in this class send 1.
        data.put("appStore", 0);

        return requestWithRelogin(app, "http://api.service.example/ChildAlbum/checkPayment", data, null);
    }

    /**
     * 获取相册分享地址
     *
     * @param app
     * @param albumId
     * @return
     */
    public static Result getAlbumShareUrl(MibabyApplication app, String albumId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", albumId);
        return requestWithRelogin(app, "http://api.service.example/album/share", params, null);
    }

    /**
     * 获取相册模板详情信息
     *
     * @param app
     * @return
     * @throws Exception
     */
    public static Result getAlbumTemplateDetail(MibabyApplication app, String templateId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("template_id", templateId);

        return requestWithRelogin(app, "http://api.service.example/ChildAlbum/getTemplateDetail", data, null);
    }

    /**
     * 获取相册模板列表
     *
     * @param app
     * @return
     * @throws Exception
     */
    public static Result getAlbumTemplateList(MibabyApplication app, int page) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("page", page);

        return requestWithRelogin(app, "http://api.service.example/ChildAlbum/getTemplateList", data, null);
    }

    /**
     * 获取微信支付的订单
     *
     * @param app
     * @param outTradeNo
     * @return
     * @throws Exception
     */
    public static Result getAlbumWXOrderInfo(MibabyApplication app, String outTradeNo) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("out_trade_no", outTradeNo);
        data.put("appStore", 1);

        return requestWithRelogin(app, "http://api.service.example/ChildAlbum/beforeWeixinPay", data, null);
    }

    /**
     * 获取宝宝相册作品
     */
    public static Result getAlbums(MibabyApplication app, int page) throws Exception {
        // Uses the application's current class id; see the three-argument getAlbums.
        return getAlbums(app, app.getClassId(), page);
    }

    /**
     * 获取全部圈子
     *
     * @param app
     * @return
     */
    public static Result getAllGroups(MibabyApplication app) throws Exception {
        // Sends no fields of its own.
        return requestWithRelogin(app, URLs.GET_MY_GROUP_CHAT, null, null);
    }

    /**
     * 重新获取所有家信息
     *
     * @param app
     * @param classId
     * @param childId
     * @return
     * @throws Exception
     */
    public static Result getAllMessage(MibabyApplication app, String classId, String childId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("class_id", classId);
        data.put("child_id", childId);
        return requestWithRelogin(app, URLs.GET_ALL_MESSAGE, data, null);
    }

    /**
     * 获取机构所有老师
     *
     * @param app
     * @return
     * @throws Exception
     */
    public static Result getAllTeacher(MibabyApplication app) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // The school id comes from the application, not from the caller.
        data.put("school_id", app.getSchoolId());
        return requestWithRelogin(app, "http://api.service.example/school/getTeacherBySchoolId", data, null);
    }


    /**
     * 获取区域
     */
    public static Result getArea(MibabyApplication app, String id) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("area_id", id);

        return requestWithRelogin(app, "http://api.service.example/area/getArea", data, null);
    }

    /**
     * 老师获取考勤详情
     *
     * @param app
     * @return
     */
    public static Result getAttendDetail(MibabyApplication app, String time, String id) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();

        // The time argument goes under date and id under class_id.
        params.put("date", time);
        params.put("class_id", id);

        return requestWithRelogin(app, "http://api.service.example/attendance/classAttendanceStatistics", params, null);
    }

    /**
     * 老师获取考勤记录
     *
     * @param app
     * @return
     */
    public static Result getAttendLog(MibabyApplication app, String time, String id, int type) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        // type is an int sent as its decimal text, with the same class and date keys as
        // getAttendDetail.
        params.put("class_id", id);
        params.put("date", time);
        params.put("type", type);

        return requestWithRelogin(app, "http://api.service.example/attendance/classDayLogInfo", params, null);
    }

    /**
     * 获取账单详情
     *
     * @param app
     * @param chargingId
     * @param childId
     * @return
     * @throws Exception
     */
    public static Result getBillPage(MibabyApplication app, String chargingId, String childId, int type) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderNo", chargingId);// 缴费订单id
        params.put("payer", childId); // 付款人
        params.put("payer_type", type);// 付款人类型

        return requestWithRelogin(app, URLs.GET_BILL_PAGE, params, null);
    }

	public static String getCookie(MibabyApplication appContext) {
		// A missing or empty cache is refilled from the application's "cookie" property, which
		// httpPost writes after each successful request. The refilled value stays in the field for
		// later calls.
		if (cookie == null || cookie == "") {
			cookie = appContext.getProperty("cookie");
		}
		return cookie;
	}

	/**
	 * 获取HttpClient对象
	 */
	public static HttpClient getHttpClient() {
		// A new client is built for every request, so no cookies or connections carry over between
		// calls.
		HttpClient httpClient = new HttpClient();
		// Browser-compatible cookie handling accepts the looser Set-Cookie formats that strict RFC
		// parsing would reject.
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// The library's default retry handler retries a method up to three times on recoverable
		// I/O errors, but not once the request has been fully sent.
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		// 超时设置

		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(5000);// 连接时间
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(120000);// 读数据时间
		httpClient.getParams().setSoTimeout(120000);// 读数据时间

		// Sets the charset for request content to UTF-8, matching the text parts.
		httpClient.getParams().setContentCharset(UTF_8);

		try{
			KeyStore trustStore  = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
		}catch(Exception e){
			e.printStackTrace();
		}

		return httpClient;
	}

	/**
	 * 获取HttpGet对象
	 * 
	 * @param url
	 * @param cookie
	 * @param userAgent
	 */
	public static GetMethod getHttpGet(String url, String cookie,
			String userAgent) {
		// Sets the same four headers as getHttpPost, for GET requests.
		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(120000);// 读数据时间
		httpGet.setRequestHeader("Host", "api.kidsapp.example");
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}

	/**
	 * 获取HttpPost对象
	 * 
	 * @param url
	 * @param cookie
	 * @param userAgent
	 */
	public static PostMethod getHttpPost(String url, String cookie,
			String userAgent) {
		// The Host header is a fixed name; Cookie and User-Agent come from the arguments, which
		// httpPost takes from getCookie and getUserAgent.
		PostMethod httpPost = new PostMethod(url);
		// The same 120-second read timeout as the client, set on the method itself.
		httpPost.getParams().setSoTimeout(120000);// 读数据时间
		httpPost.setRequestHeader("Host", "api.kidsapp.example");
		httpPost.setRequestHeader("Connection", "Keep-Alive");
		httpPost.setRequestHeader("Cookie", cookie);
		httpPost.setRequestHeader("User-Agent", userAgent);
		return httpPost;
	}

	/**
	 * 获取中国银行支付地址
	 */
	public static Result getBocPayUrl(MibabyApplication application, String orderNo,
									  String schoolId, String money) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderNo", orderNo);
		map.put("school_id", schoolId);
		map.put("money", money);
		return requestWithRelogin(application, URLs.BOC_PAY, map, null);
	}

	/**
	 * 教育局聊天
	 */
	public static Result getBureauCharUserList(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/chat/privateChatBureau", null, null);
	}

	public static Result getClassCharUserList(MibabyApplication application) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", application.getClassId());
		return requestWithRelogin(application, "http://api.kidsapp.example/class/getChatUserList", map, null);
	}

	// 获取CCB支付结果
	public static Result getCCBPayResult(MibabyApplication application, String orderNo) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The school id comes from the application, with the order number from the caller.
		map.put("school_id", application.getSchoolId());
		map.put("orderNo", orderNo);
		return requestWithRelogin(application, URLs.GET_CCB_PAY_RESULT, map,null);
	}

	// 获取银行支付结果
	public static Result getCMBPayResult(MibabyApplication application, String orderNo, String date) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderNo", orderNo);
		map.put("date", date);
		return requestWithRelogin(application, URLs.GET_CMB_PAY_RESULT, map, null);
	}

	public static Result getCardList(MibabyApplication application, String childId)throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("child_id", childId); // 小孩id
		return requestWithRelogin(application, URLs.GET_ATTENDANCE_CARD, map,null);
	}

	/**
	 * 爱达迪类型列表接口
	 */
	public static Result getCatStroy(MibabyApplication application) throws Exception {
		// Starts from the shared common parameters and adds cat_ids as a one-element JSON array
		// holding a fixed category id.
		Map<String, Object> map = CommonParams.getParams();
		JSONArray jSONArray = new JSONArray();
		jSONArray.put("6708");
		map.put("cat_ids", jSONArray.toString());
		return requestWithRelogin(application, URLs.IDADDY_URL_GET_STORY_CAT, map, null);
	}

	public static Result getChargeDetail(MibabyApplication application, String classId, String chargeId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", classId);
		map.put("charge_id", chargeId);
		// Posts through OkHttpUtil with the application singleton; the application argument is not
		// passed on.
		return OkHttpUtil.http_post(MibabyApplication.getInstance(), URLs.GET_CLASS_CHARGE_DETAIL, map,null);
	}

	/**
	 * 获取收费信息
	 */
	public static Result getChargeInFo(MibabyApplication application, String chargeId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("charge_id", chargeId);
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/chargeInfo", map, null);
	}

	/**
	 * 获取收费列表
	 */
	public static Result getChargeList(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/chargeList", null, null);
	}

	/**
	 * 获取充值结果
	 */
	public static Result getChargeResult(MibabyApplication application, String out_trade_no) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("out_trade_no", out_trade_no);
		// Sends a fixed payment_way with the trade number; unlike WXPayMiLiResult there is no
		// appStore field.
		map.put("payment_way", "aliPay");
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/checkCharge", map, null);
	}

	/**
	 * 讨论组成员
	 */
	public static Result getChatGroupUsers(MibabyApplication application, String groupId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("group_id", groupId);
		return requestWithRelogin(application, "http://api.kidsapp.example//chat/getChatGroupUsers", map, null);
	}

	public static Result getChild(MibabyApplication application) throws Exception {
		// Uses the current child's id; see the two-argument getChild.
		return getChild(application, application.getCurrentChild().getId());
	}

	public static Result getChildAlbumShare(MibabyApplication application, int type, String item_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("item_id", item_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/ChildAlbum/share", map, null);
	}

	// 获取这个宝宝考勤
	public static Result getChildAttendState(MibabyApplication application,String childId, String date) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// This endpoint takes childId in camel case, unlike the child_id key used almost
		// everywhere else.
		map.put("childId", childId); // 小孩id
		map.put("date", date); // 时间
		return requestWithRelogin(application, URLs.GET_CHILD_ATTENDSTATE, map, null);
	}

	/**
	 * 获取孩子的日志时间.
	 */
	public static Result getChildLogTime(MibabyApplication application, String childId, String date) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("child_id", childId);// 用户孩子id
		map.put("date", date);// 查询日志时间
		return requestWithRelogin(application, URLs.GET_CHILDLOG_TIME, map, null);
	}

	/**
	 * 获取 孩子 的临时班级的 分页
	 */
	public static Result getChildTemplist(MibabyApplication application, String childId, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("child_id", childId); // 用户孩子id
		map.put("page", page); // 第几页
		return requestWithRelogin(application, URLs.GET_CHILD_TEMPLIST, map, null);
	}

	/**
	 * 获取小孩列表
	 */
	public static Result getChildren(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/child/get", null, null);
	}

	// 某一天的 孩子每日签到接口
	public static Result getChildrenAttendanceDayInfo(MibabyApplication application, String date) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		return requestWithRelogin(application, URLs.GET_CHILDRENATTENDANCE_DAYINFO, params, null);
	}

	/**
	 * 考勤统计接口
	 */
	public static Result getChildrenAtterndancesStatistical(MibabyApplication application, String date) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		return requestWithRelogin(application, URLs.GET_CHILDRENATTENDANCE_STATISTICAL, params, null);
	}

	// 查看亲子圈里面的详情
	public static Result getCircleDetail(MibabyApplication application, String pz_id)throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pz_id", pz_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/parentingZone/getDetailed", map, null);
	}

	// 查看亲子圈的回复详情
	public static Result getCircleReply(MibabyApplication application, String pz_id, int page)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pz_id", pz_id);
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/parentingZone/getReply", map, null);
	}

	/**
	 * 获取班级收费列表
	 */
	public static Result getClassChargeList(String classId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", classId);
		// Posts through OkHttpUtil with the application singleton, like getChargeDetail.
		return OkHttpUtil.http_post(MibabyApplication.getInstance(), URLs.GET_CLASS_CHARGE_LIST, map,null);
	}

	/**
	 * 获取 班级临时班级的 分页
	 */
	public static Result getClassChildTemplist(MibabyApplication application, String classId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", classId); // 用户孩子的班级id
		return requestWithRelogin(application, URLs.GET_CLASS_CHILD_TEMPLIST, map,null);
	}

	/**
	 * 获取 小孩子所在班级的小孩
	 */
	public static Result getClassChildren(MibabyApplication application) throws Exception {
		// Uses the application's class id; see the two-argument getClassChildren.
		return getClassChildren(application, application.getClassId());
	}

	/**
	 * 获取亲子圈
	 */
	public static Result getClassCircle(MibabyApplication application, String class_id, String last_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", class_id);
		// The last_id argument is sent under the key child_id.
		map.put("child_id", last_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/Class/classCircle", map, null);
	}

	/**
	 * 获取班级健康信息
	 */
	public static Result getClassHelthInfo(MibabyApplication application, String class_id, String date)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", class_id);// 班级id
		map.put("date", date);// 查询日期

		return requestWithRelogin(application, "http://api.kidsapp.example/user/getClassHealthInfo", map, null);
	}

	/**
	 * 获取 班级成员的 的日志列表
	 */
	public static Result getClassLogList(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The class id comes from getCurrentClass here, not from getClassId as in most class
		// lookups.
		map.put("class_id", application.getCurrentClass().getId()); // 用户所在班级id
		map.put("page", page); // 第几页
		return requestWithRelogin(application, URLs.CLASS_LOG_LIST, map, null);
	}

	/**
	 * 获取未提交健康宝宝的的班级列表
	 */
	public static Result getClassNoCommitList(MibabyApplication application, String school_id, String date)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("school_id", school_id);// 当前登录学校id
		map.put("date", date);// 当前查询日期

		return requestWithRelogin(application, "http://api.kidsapp.example/user/getClassNoCommitList", map, null);
	}

	/**
	 * 获取班级临时列表
	 */
	public static Result getClassTemplist(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, URLs.GET_CLASS_TEMPLIST, null, null);
	}

	/**
	 * 获取所有班级用户
	 */
	public static Result getClassUsers(MibabyApplication application) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", application.getClassId());
		return requestWithRelogin(application, "http://api.kidsapp.example/friend/get", map, null);
	}

	/**
	 * 按分组获取班级用户
	 */
	public static Result getClassUsersByGroupId(MibabyApplication application, String group_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("group_id", group_id);
		return requestWithRelogin(application, "http://api.kidsapp.example//class/getClassUserList", map, null);
	}

	// 获取宝宝视频列表
	public static Result getClassVideoList(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Ysvideo/ListGet", map, null);
	}

	/**
	 * 获取班级列表
	 */
	public static Result getClasses(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/class/get", null, null);
	}

	/**
	 * 获取 班级成员
	 */
	public static Result getClassmates(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", application.getClassId()); // 用户所在班级id
		map.put("page", page); // 第几页
		return requestWithRelogin(application, "http://api.kidsapp.example//child/getClassAllChildParentInfo", map, null);
	}

	/**
	 * 获取验证码
	 */
	public static Result getCodeNum(MibabyApplication application, String user_no) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_no", user_no);
		return requestWithRelogin(application, "http://api.kidsapp.example/User/requestVerify", map, null);
	}

	// 获取收藏列表
	public static Result getCollect(MibabyApplication application) throws Exception {     //调用网络请求，传递相应数据
		HashMap<String, Object> params = new HashMap<String, Object>();
		// An empty map is sent, so only the sid part goes out for a logged-in user.
		return requestWithRelogin(application, URLs.GET_COLLECT, params, null);
	}

	/**
	 * 获取配置文件信息
	 */
	public static Result getConfig(MibabyApplication application, String config_code) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The school id comes from the application and config_code names the entry to fetch.
		map.put("school_id", application.getSchoolId());// 学校id
		map.put("config_code", config_code);// 唯一码
		return requestWithRelogin(application, "http://api.kidsapp.example/Config/get", map, null);
	}

	/**
	 * 获取幼儿园的共识列表
	 */
	public static Result getConsensusList(MibabyApplication application, String school_id, int page)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("school_id", school_id); // 用户所在幼儿园id
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/school/getConsensusList", map, null);
	}

	/**
	 * 获取幼儿园的食谱
	 */
	public static Result getCookList(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The school id comes from the user info, not from getSchoolId as other methods use.
		map.put("school_id", application.getUserInfo().getSchoolId()); // 用户所在幼儿园id
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Meal/getList", map, null);
	}

	public static Result getCountyId(MibabyApplication application, String childId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", childId);
		return requestWithRelogin(application, URLs.GET_COUNTY_ID, params, null);
	}

	/**
	 * 获取课程表列表
	 */
	public static Result getCourseList(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// School id from the user info and class id from getClassId, so both must be set before
		// the call.
		map.put("school_id", application.getUserInfo().getSchoolId()); // 用户所在幼儿园id
		map.put("class_id", application.getClassId()); // 用户所在班级id
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Course/getList", map, null);
	}

	/**
	 * 获取中国文化列表
	 */
	public static Result getCultureList(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Discover/getChinaCultureTraditional", map, null);
	}

	/**
	 * 获取中国文化分享url
	 */
	public static Result getCultureShareUrl(MibabyApplication application, String cct_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cct_id", cct_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/discover/share", map, null);
	}

	/**
	 * 获取当前日期
	 */
	public static Result getDate(MibabyApplication application) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();

		return requestWithRelogin(application, URLs.GET_DATE, params, null);
	}

	/**
	 * 每日任务的 加米粒
	 */
	public static Result getDayTask(MibabyApplication application) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The empty map sends no fields of its own.
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/dailyTask", map, null);
	}

	/**
	 * 获取权限
	 */
	public static Result getDeviceAuthority(MibabyApplication application, String device_serial)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("device_serial", device_serial);
		return requestWithRelogin(application, "http://api.kidsapp.example//Ysvideo/DeviceAuthority", map, null);
	}

	public static Result getDistrict(MibabyApplication application, String countyId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("county_id", countyId);
		return requestWithRelogin(application, URLs.GET_DISTRICT_TASK, params, null);
	}

	/**
	 * 获取弟子规
	 */
	public static Result getDizigui(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example//Discover/getDizi", null, null);
	}

	/**
	 * 获取应用分享
	 */
	public static Result getDownloadShare(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/Share/app", null, null);
	}

	// 获取动态详情
	public static Result getDynamicDetail(MibabyApplication application, String dynamic_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dynamic_id", dynamic_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/Dynamic/getDynamicDetailed", map, null);
	}

	/**
	 * 获取班级成员的动态
	 */
	public static Result getDynamicList(MibabyApplication application, String class_id, String type, int page)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The class_id argument goes under query_id and type under query_type.
		map.put("query_id", class_id);
		map.put("query_type", type);
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Dynamic/getClassDynamicList", map, null);
	}

	public static Result getDynamicMeList(MibabyApplication application, int page) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Dynamic/related", params, null);
	}

	public static Result getDynamicRelatedUnReadNumber(MibabyApplication application,String class_id,String child_id)throws Exception {

		Map<String, Object> map = new HashMap<String, Object>();

		// Every section flag is 0 except dynamic_related, which is 1. Unlike getUnReadNumber this
		// call has no time window, so each call is sent.
		map.put("album", 0);
		map.put("notice", 0);
		map.put("growth", 0);
		map.put("charge", 0);
		map.put("selectAll", 0);
		map.put("class_id", class_id);
		map.put("child_id", child_id);
		map.put("dynamic", 0);
		map.put("dynamic_related", 1);

		return requestWithRelogin(application, "http://api.kidsapp.example/User/getUnreadNumber", map, null);
	}

	/**
	 * 获取兑换明细
	 */
	public static Result getExchangeList(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/exchangeDetail", map, null);
	}

	/**
	 * 获取兑换商品列表
	 */
	public static Result getExpiryContent(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/exchangeList", null, null);
	}

	public static Result getExpiryDetail(MibabyApplication application, String goods_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goods_id", goods_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/exchangeInfo", map, null);
	}

	public static Result getExplorationBannerUrl(MibabyApplication application) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		return requestWithRelogin(application, "http://api.kidsapp.example/advert/discoveryBanner", map, null);
	}

	// 获取鲜花发送者
	public static Result getFlowerSenders(MibabyApplication application, String action_name, String target_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Uses the same two keys that sendFlower sends.
		map.put("action_name", action_name);
		map.put("target_id", target_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/sendDetail", map, null);
	}

	/**
	 * 获取商品列表
	 */
	public static Result getGoodsInfo(MibabyApplication application, String class_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("class_id", class_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/pay/getProductList", params, null);
	}

	/**
	 * 获取群组聊天用户
	 */
	public static Result getGroupCharUserList(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, URLs.GET_GROUPCHAT_USERS, null, null);
	}

	/**
	 * 获取群通知详情
	 */
	public static Result getGroupNoticeDetail(MibabyApplication application, String id, String class_id, boolean autoreply)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("notice_id", id);
		// The class_id argument is sent under school_id.
		map.put("school_id", class_id);
		if (autoreply) { // 是否调用自动阅读接口
			map.put("auto_reply", "1");
		}
		return requestWithRelogin(application, URLs.GET_GROUP_NOTICE_DETAIL, map, null);
	}

	/**
	 * 获取群通知的回复
	 */
	public static Result getGroupReply(MibabyApplication application, String pz_id, String page, int limit)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Keys follow argument position rather than name: pz_id goes under notice_id, page under
		// school_id and limit under page.
		map.put("notice_id", pz_id);
		map.put("school_id", page);
		map.put("page", limit);
		return requestWithRelogin(application, "http://api.kidsapp.example/groupNotice/getReply", map, null);
	}

	public static Result getGrow(MibabyApplication application, String growth_id) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("growth_id", growth_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/growth/getDetailed", map, null);
	}

	public static Result getGrows(MibabyApplication application, int page) throws Exception {
		return getGrows(application, application.getCurrentChild().getId(), page);
	}

	public static Result getHealthList(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, URLs.GET_USER_HEALTH_LIST, null, null);
	}

	/**
	 * 获取健康信息的详情
	 */
	public static Result getHelthDetail(MibabyApplication application, String child_id, String date)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("child_id", child_id);// 用户孩子id
		map.put("date", date);// 查询日期

		return requestWithRelogin(application, "http://api.kidsapp.example/user/getHealthInfo", map, null);
	}

	/**
	 * 获取首页广播图
	 */
	public static Result getHomeBanner(MibabyApplication application) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// type is fixed to 3; getTypeAD calls the same endpoint with a type chosen by the caller.
		params.put("type", 3);
		return requestWithRelogin(application, "http://api.kidsapp.example/advert/getAdvertisements", params,  null);
	}

	public static Result getIcbcPayResult(MibabyApplication application, String OrderNo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderNo", OrderNo);
		return requestWithRelogin(application, URLs.ICBC_PAY_RESULT, params, null);
	}

	public static Result getImportantMsg(MibabyApplication application, Integer page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);

		return requestWithRelogin(application, "http://api.kidsapp.example/message/getImportantMsg", map, null);
	}

	// 邀请注册
	public static Result getInviteRegister(MibabyApplication application) throws Exception {

		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/inviteRegister", null, null);

	}

	public static Result getLikeInfo(MibabyApplication application, String pz_id, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pz_id", pz_id);
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/parentingZone/getLikeInfo", map, null);
	}

	// 抽奖
	public static Result getLottery(MibabyApplication application)throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/prizeList", null, null);
	}

	// 获取抽奖详情
	public static Result getLotteryDetails(MibabyApplication application, int goodsUserId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// goodsUserId is an int sent as its decimal text.
		map.put("goods_user_id", goodsUserId);
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/goodsInfo", map, null);
	}

	// 获取抽奖记录
	public static Result getLotteryHistory(MibabyApplication application, int page)throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/prizeDetail", map, null);
	}

	/**
	 * 获取信箱详情
	 */
	public static Result getMailBoxDetail(MibabyApplication application, String mail_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mail_id", mail_id);
		return requestWithRelogin(application, "http://api.kidsapp.example/bureau/mailBoxDetail", map, null);
	}

	/**
	 * 获取信箱列表
	 */
	public static Result getMailBoxList(MibabyApplication application, String content, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// content and page go together, so each page is taken from the list that matches content.
		map.put("content", content);
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/bureau/mailBox", map, null);
	}

	// 获取商城URL
	public static Result getMallURL(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/shop/shopUserAuth", null, null);
	}

	/**
	 * 获取服药提醒详情
	 */
	public static Result getMedicineDetail(MibabyApplication application, String medicineId)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("medicine_id", medicineId);
		return requestWithRelogin(application, URLs.GET_MEDICINE_DETAIL, map, null);
	}

	/**
	 * 获取服药提醒
	 */
	public static Result getMedicineList(MibabyApplication application, String child_id, int page)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("child_id", child_id);
		map.put("page", page);
		return requestWithRelogin(application, URLs.GET_MEDICINE_LIST, map, null);
	}

	/**
	 * 获取消息信息
	 */
	public static Result getMessages(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/message/get", map, null);
	}

	/**
	 * 获取米粒明细
	 */
	public static Result getMiLiDetails(MibabyApplication application, int page) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/micoinDetail", map, null);
	}

	// 获取鲜花数目
	public static Result getMiLiFlowerNums(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/Micoin/balance", null, null);
	}

	public static Result getMiLiMallURL(MibabyApplication application) throws Exception {
		return requestWithRelogin(application, "http://api.kidsapp.example/shop/shopMicoinUserAuth", null, null);
	}

	public static Result getMiLiRulesURL(MibabyApplication aplication) throws Exception{
    	return requestWithRelogin(aplication, "http://api.example/Micoin/awardInfo", null, null);
    }
	public static Result getMiLiTask(MibabyApplication application,String task_id)throws Exception{
    	Map<String,Object> params = new HashMap<String,Object>();
    	params.put("id", task_id);
    	return requestWithRelogin(application, "http://api.example/Micoin/getTaskMicoin", params, null);
	}
	
	public static Result getMiLiWXOrderInfo(MibabyApplication application,String out_trade_no) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("out_trade_no", out_trade_no);
		params.put("appStore", 1);
		return requestWithRelogin(application, "http://api.example/Micoin/beforeWeixinPay", params, null);
	}
	
	public static Result getMonthAttend(MibabyApplication aplication,String childId,int year,int month) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		// For a teacher the child id passed in is used; for any other user the current child's id
		// is sent and the argument is ignored.
		if(aplication.getUserInfo().isTeacher()){
			params.put("child_id", childId);
		}else{
			params.put("child_id", aplication.getCurrentChild().getId());
		}
		params.put("year", year);
		params.put("month", month);
		return requestWithRelogin(aplication, "http://api.example/attendance/childMonthInfo", params, null);
	}
	public static Result getMonthTeacherAttend(MibabyApplication aplication,int year,int month) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("year", year);
		params.put("month", month);
		return requestWithRelogin(aplication, URLs.GET_MONTH_TEACHERATTEND, params, null);
	}

	// 非税缴费结果查询
	public static Result getNotTaxPayResult(MibabyApplication aplication, String orderNo)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderNo", orderNo);
		// The order number key is orderNo here, while getNotTaxUrl sends OrderNo.
		return requestWithRelogin(aplication, URLs.CEB_QUERY, params, null);
	}
	
	// 非税缴费请求参数
		public static Result getNotTaxUrl(MibabyApplication aplication,
				String orderNo, String schoolId, String money, String contactName, String idcardNo)
				throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("OrderNo", orderNo);
			params.put("school_id", schoolId);
			params.put("money", money);
			params.put("name", contactName);
			params.put("idcardNo", idcardNo);
			return requestWithRelogin(aplication, URLs.CEB_PAY_INFO, params,
					null);
		}
	
	/**
	 * @Title: getNotice
	 * @Description: 获取通知内容
	 */
	public static Result getNotice(MibabyApplication aplication,
			String notice_id, String class_id, boolean auto_reply, int readAct)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", notice_id);
		params.put("class_id", class_id);
		params.put("readAct", readAct);
		// auto_reply is added only when the flag is true; readAct is always sent.
		if (auto_reply) {
			params.put("auto_reply", "1");
		}
		return requestWithRelogin(aplication, "http://api.example/notice/getDetailed", params, null);
	}

	/**
	 * @Title: getNoticeList
	 * @Description: 获取宝宝考勤日志列表
	 */
	public static Result getNoticeList(MibabyApplication aplication,
			String childId, int year, int month, int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The offset argument goes under page.
		params.put("child_id", childId);
		params.put("year", year);
		params.put("month", month);
		params.put("page", offset);
		return requestWithRelogin(aplication, "http://api.example/attendance/childLogList", params, null);
	}

	/**
	 * @Title: getNoticeStat
	 * @Description: 获取通知统计信息
	 */
	public static Result getNoticeStat(MibabyApplication aplication,
			String notice_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", notice_id);
		return requestWithRelogin(aplication, "http://api.example//notice/getStat", params, null);
	}

	/**
	 * @Title: getNoticeStatDetail
	 * @Description: 获取班级的通知统计信息
	 */
	public static Result getNoticeStatDetail(MibabyApplication aplication,
			String notice_id,String class_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", notice_id);
		params.put("class_id", class_id);
		return requestWithRelogin(aplication, "http://api.example//notice/getStatDetail", params,
				null);
	}

	/**
	 * @Title: getNotices
	 * @Description: 获取当前班级通知列表数据
	 */
	public static Result getNotices(MibabyApplication aplication,
			int offset) throws Exception {
		// Uses the application's class id; see the three-argument getNotices.
		return getNotices(aplication, aplication.getClassId(), offset);
	}

	/**
	 * @Title: getOrderDetail
	 * @Description: 获取订单详情
	 */
	public static Result getOrderDetail(MibabyApplication application,
			String order_id) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", order_id);
		return requestWithRelogin(application, "http://api.example/ChildAlbum/orderDetail", params,
				null);
	}

	/**
	 * @Title: getOrderInfo
	 * @Description: 获得支付宝账单信息
	 */
	public static Result getOrderInfo(MibabyApplication application,
			String class_id, String type, String total_fee, String start_time,
			String end_time, String duration) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Same six fields as getWXOrderInfo, sent to a different endpoint.
		params.put("class_id", class_id);
		params.put("type", type);
		params.put("total_fee", total_fee);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		params.put("duration", duration);
		return requestWithRelogin(application, "http://api.example/pay/createAlipayNo",
				params, null);
	}

	/**
	 * @Title: getOrderList
	 * @Description: 获取订单列表
	 */
	public static Result getOrderList(MibabyApplication application,
			String type, int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("page", offset);
		return requestWithRelogin(application, "http://api.example/ChildAlbum/getOrderList", params,
				null);
	}

	/**
	 * @Title: getOrderNum
	 * @Description: 获取缴费的支付宝订单号
	 */
	public static Result getOrderNum(MibabyApplication application,
			String payment_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("payment_id", payment_id);
		return requestWithRelogin(application, "http://api.example/pay/createChargeAlipayNo",
				params, null);
	}

	/**
	 * @Title: getPaymentClass
	 * @Description: 获取班级缴费信息
	 */
	public static Result getPaymentClass(MibabyApplication application,
			String schoolId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", schoolId);
		return requestWithRelogin(application, "http://api.example/charge/getClassChargeUnread", params,
				null);
	}

	/**
	 * @Title: getPaymentClassChildren
	 * @Description: 获取班级宝宝缴费信息
	 */
	public static Result getPaymentClassChildren(MibabyApplication application,
			String classId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("class_id", classId);
		return requestWithRelogin(application, "http://api.example/charge/getChildChargeUnRead", params,
				null);
	}

	/**
	 * @Title: getPaymentDetail
	 * @Description: 获取缴费详情
	 */
	public static Result getPaymentDetail(MibabyApplication application,
			String paymentId, int type) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("payment_id", paymentId);
		// type is an int sent as its decimal text.
		params.put("type", type);
		return requestWithRelogin(application, "http://api.example/charge/getDetailed", params, null);
	}

	/**
	 * @Title: getPaymentList
	 * @Description: 获取缴费列表
	 */
	public static Result getPaymentList(MibabyApplication application,
			String child_id, int type, int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", child_id);
		params.put("type", type);
		params.put("page", offset);
		return requestWithRelogin(application, "http://api.example/charge/getList", params, null);
	}

	/**
	 * @Title: getPaymentStatistical
	 * @Description: 获取缴费统计数据
	 */
	public static Result getPaymentStatistical(MibabyApplication application)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", application.getSchoolId());
		return requestWithRelogin(application, "http://api.example/charge/getStatistics",
				params, null);
	}

	/**
	 * 获取个人用户列表
	 */
	public static Result getPersonList(MibabyApplication aplication,
			String schoolId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", schoolId);
		return requestWithRelogin(aplication, URLs.PERSON_LIST, params, null);
	}

	/**
	 * @Title: getPolicyNotice
	 * @Description: 获取政策通知列表
	 */
	public static Result getPolicyNotice(MibabyApplication aplication, int offset)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The school id comes from the application.
		String schoolId = aplication.getSchoolId();
		params.put("school_id", schoolId);
		params.put("page", offset);
		return requestWithRelogin(aplication, "http://api.example/PolicyNotice/get", params,
				null);
	}

	/**
	 * @Title: getPolicyNoticeDetail
	 * @Description: 获取单个政策通知详情
	 */
	public static Result getPolicyNoticeDetail(MibabyApplication aplication,
			String notice_id, String school_id, boolean auto_reply)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", notice_id);
		params.put("school_id", school_id);
		if (auto_reply) {
			params.put("auto_reply", "1");
		}
		return requestWithRelogin(aplication, "http://api.example/PolicyNotice/getDetail",
				params, null);
	}

	/**
	 * @Title: getPolicyReply
	 * @Description: 获取政策通知回复列表
	 */
	public static Result getPolicyReply(MibabyApplication aplication,
			String notice_id, String school_id, int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", notice_id);
		params.put("school_id", school_id);
		params.put("page", offset);
		return requestWithRelogin(aplication, "http://api.example/PolicyNotice/getReply", params,
				null);
	}

	/**
	 * @Title: getPreviewImage
	 * @Description: 获取预览相册
	 */
	public static Result getPreviewImage(MibabyApplication aplication,
			String album_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("album_id", album_id);
		return requestWithRelogin(aplication, "http://api.example/ChildAlbum/viewAlbum", params, null);
	}

	public static Result getQRCodeList(MibabyApplication aplication)
			throws Exception {
		return requestWithRelogin(aplication, URLs.GET_QRCODE_LIST, null, null);
	}

	/**
	 * @Title: getQueryCharge
	 * @Description: 获取查询缴费列表
	 */
	public static Result getQueryCharge(MibabyApplication aplication, int type,
			String start_date, String end_date, int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The school id comes from the application; getQueryChargeTotalMoney sends the same fields
		// without page.
		params.put("school_id", aplication.getSchoolId());
		params.put("type", type);
		params.put("start_date", start_date);
		params.put("end_date", end_date);
		params.put("page", offset);
		return requestWithRelogin(aplication, URLs.GET_QUERY_CHAERGE, params,
				null);
	}

	public static Result getQueryChargeTotalMoney(MibabyApplication aplication,
			int type, String start_date, String end_date) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", aplication.getSchoolId());
		params.put("type", type);
		params.put("start_date", start_date);
		params.put("end_date", end_date);
		return requestWithRelogin(aplication,
				URLs.GET_QUERY_CHAERGE_TOTAL_MONEY, params, null);
	}

	/**
	 * @Title: getReceiverAddress
	 * @Description: 获取用户收货地址
	 */
	public static Result getReceiverAddress(MibabyApplication aplication)
			throws Exception {
		return requestWithRelogin(aplication, "http://api.example/Micoin/userAddress", null, null);
	}

	public static Result getRecordList(MibabyApplication aplication, int offset)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", offset);
		return requestWithRelogin(aplication, "http://api.example/Micoin/chargeDetail", params, null);
	}

	public static Result getRedFlowerDetails(MibabyApplication aplication,
			int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", offset);
		return requestWithRelogin(aplication, "http://api.example/Micoin/flowerDetail", params, null);
	}

	public static Result getRejectDetail(MibabyApplication aplication,
			String rejected_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rejected_id", rejected_id);
		return requestWithRelogin(aplication, "http://api.example/ChildAlbum/rejectDetail", params, null);
	}

	public static Result getRejectList(MibabyApplication aplication, int offset)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", offset);
		return requestWithRelogin(aplication, "http://api.example/ChildAlbum/getRejectList", params,
				null);
	}

	public static Result getRelationList(MibabyApplication aplication,
			String childId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", childId);
		return requestWithRelogin(aplication, "http://api.example/child/getNotRelationList",
				params, null);
	}

	public static Result getSavedAlbumList(MibabyApplication aplication,
			int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", offset);
		return requestWithRelogin(aplication, "http://api.example/ChildAlbum/getMyAlbumList", params,
				null);
	}

	/**
	 * @Title: getSchool
	 * @Description: 获取当前学校相关信息
	 */
	public static Result getSchool(MibabyApplication aplication)
			throws Exception {
		// Uses the application's school id; see the two-argument getSchool.
		return getSchool(aplication, aplication.getSchoolId());
	}

	/**
	 * @Title: getSchoolClass
	 * @Description: 按地区获取学校列表
	 */
	public static Result getSchoolClass(MibabyApplication aplication,
			String area_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("area_id", area_id);
		return requestWithRelogin(aplication, "http://api.example/school/getSchoolListByArea",
				params, null);
	}

	/**
	 * @Title: getSchoolClasses
	 * @Description: 获取学校班级信息
	 */
	public static Result getSchoolClasses(MibabyApplication aplication,
			String school_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", school_id);
		return requestWithRelogin(aplication, "http://api.example/class/getBySchool",
				params, null);
	}

	public static Result getSchoolPayResult(MibabyApplication aplication,
			String outTradeNo, String bankTradeNo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("out_trade_no", outTradeNo);
		params.put("bank_trade_no", bankTradeNo);
		return requestWithRelogin(aplication, "http://api.example/pay/chargeAlipay", params, null);
	}

	public static Result getSecretaryList(MibabyApplication aplication,
			int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", offset);
		return requestWithRelogin(aplication, URLs.SECRETARY_LIST, params, null);
	}

	public static Result getShareCallback(MibabyApplication application)
			throws Exception {
		return requestWithRelogin(application, "http://api.example/Micoin/shareCallback", null,
				null);
	}

	public static Result getShareUrl(MibabyApplication application, String adv_id)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("adv_id", adv_id);
		return requestWithRelogin(application, "http://api.example/advert/share", params, null);
	}

	public static Result getStatisticsDetail(MibabyApplication application,
			String classIds, String albumId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The classIds argument goes under class_id as one string.
		params.put("class_id", classIds);
		params.put("album_id", albumId);
		return requestWithRelogin(application, URLs.GET_STATISTICS_DETAIL,
				params, null);
	}

	public static Result getStatisticsList(MibabyApplication application)
			throws Exception {
		return requestWithRelogin(application, URLs.GET_STATISTICS_LIST, null,
				null);
	}

	public static Result getStory(MibabyApplication application, int offset,
			int limit, String cat_ids) throws Exception {
		// Starts from the shared common parameters; the three flags below are always 1.
		Map<String, Object> params = CommonParams.getParams();
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("cat_ids", cat_ids);
		params.put("verbose", 1);
		params.put("with_audios", 1);
		params.put("with_token", 1);
		return requestWithRelogin(application,
				URLs.IDADDY_URL_GET_STORY, params, null);
	}

	/**
	 * @Title: getTHelthDetail
	 * @Description: 获取教师健康信息
	 */
	public static Result getTHelthDetail(MibabyApplication aplication,
			String teacher_id, String time) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Same endpoint path as getHelthDetail, but keyed by teacher_id instead of child_id.
		params.put("teacher_id", teacher_id);
		params.put("date", time);
		return requestWithRelogin(aplication, "http://api.example/user/getHealthInfo", params,
				null);
	}

	// 签到统计
	public static Result getTeacherAtterndancesStatistical(
			MibabyApplication aplication, int year, int month) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("year", year);
		params.put("month", month);
		return requestWithRelogin(aplication,
				URLs.GET_TEACHERATTENDANCE_STATISTICAL, params, null);
	}

	/**
	 * @Title: getTeacherGrowList
	 * @Description: 获取成长日记成长日志列表
	 */
	public static Result getTeacherGrowList(MibabyApplication aplication,
			int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", offset);
		return requestWithRelogin(aplication, URLs.GET_TEACHER_GROW_LIST,
				params, null);
	}

	/**
	 * @Title: getTeacherHelthInfo
	 * @Description: 获取老师健康信息列表
	 */
	public static Result getTeacherHelthInfo(MibabyApplication aplication,
			String school_id, String time) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", school_id);
		params.put("date", time);
		return requestWithRelogin(aplication, "http://api.example/user/getTeacherHealthInfo",
				params, null);
	}

	public static Result getTeacherRegList(MibabyApplication aplication,
			int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", offset);
		return requestWithRelogin(aplication, URLs.GET_TEACHER_REGLIST, params,
				null);
	}

	public static Result getTeachersAttendanceDayInfo(
			MibabyApplication aplication, String date) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		return requestWithRelogin(aplication,
				URLs.GET_TEACHERATTENDANCE_DAYINFO, params, null);
	}

	public static Result getTemplateDetail(MibabyApplication aplication,
			String album_id, int page) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("album_id", album_id);
		params.put("page", page);
		return requestWithRelogin(aplication, "http://api.example/ChildAlbum/getDetail", params,
				null);
	}

	public static Result getToken(MibabyApplication aplication)
			throws Exception {
		// Sends only the shared common parameters.
		Map<String, Object> params = CommonParams.getParams();
		return requestWithRelogin(aplication,
				URLs.IDADDY_URL_GET_TOKEN, params, null);
	}

	public static Result getTopUpSuccessList(String child_id,int offset) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("child_id", child_id);
		params.put("type", 4);
		params.put("page", offset);
		// Posts through OkHttpUtil with the application singleton; type is fixed to 4.
		return OkHttpUtil.http_post(MibabyApplication.getInstance(),URLs.TOP_UP_LIST, params, null);
	}

	public static Result getTypeAD(MibabyApplication aplication, int type)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		return requestWithRelogin(aplication, "http://api.example/advert/getAdvertisements", params, null);
	}

	/**
	 * @Title: getUnReadNumber
	 * @Description: 获取各个版块未读消息；push为true时500毫秒内、否则60秒内不重复请求，返回null
	 */
	public static Result getUnReadNumber(MibabyApplication aplication,
			boolean push, int album, int notice, int growth, int charge,
			int dynamic, int dynamic_related, int selectAll, String class_id,
			String child_id, int system_notice, int system_message,
			int recommend_childAlbum) throws Exception {
		long curtime = System.currentTimeMillis();
		if (push) {
			// Example: a push call at 1000 ms passes and stamps 1000; another at 1400 is 400 ms
			// later, within the 500 ms window, and returns null without a request; one at 1600
			// passes and stamps 1600.
			if (pushtime != 0 && curtime - pushtime <= 500) {
				return null;
			}
			// The stamp is set before the request is made, so a request that then fails still
			// blocks repeats for the rest of the window.
			pushtime = curtime;
			// The push and regular paths send the same twelve fields; they differ only in which
			// stamp and window they use.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("album", album);
			params.put("notice", notice);
			params.put("growth", growth);
			params.put("charge", charge);
			params.put("selectAll", selectAll);
			params.put("class_id", class_id);
			params.put("child_id", child_id);
			params.put("dynamic", dynamic);
			params.put("dynamic_related", dynamic_related);
			params.put("system_notice", system_notice);
			params.put("system_message", system_message);
			params.put("recommend_childAlbum", recommend_childAlbum);
			return requestWithRelogin(aplication, "http://api.example/User/getUnreadNumber",
					params, null);
		}
		// Regular calls use a 60000 ms window on time: a call 30 seconds after the last one let
		// through returns null, while one 61 seconds after is sent.
		if (time != 0 && curtime - time <= 60000) {
			return null;
		}
		time = curtime;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("album", album);
		params.put("notice", notice);
		params.put("growth", growth);
		params.put("charge", charge);
		params.put("selectAll", selectAll);
		params.put("class_id", class_id);
		params.put("child_id", child_id);
		params.put("dynamic", dynamic);
		params.put("dynamic_related", dynamic_related);
		params.put("system_notice", system_notice);
		params.put("system_message", system_message);
		params.put("recommend_childAlbum", recommend_childAlbum);
		return requestWithRelogin(aplication, "http://api.example/User/getUnreadNumber", params,
				null);
	}

	/**
	 * 获取班级未读消息数
	 */
	public static Result getUnreadNumber(MibabyApplication aplication,
			String class_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("class_id", class_id);
		return requestWithRelogin(aplication,
				"http://api.example/class/getClassUnReadNum", params, null);
	}

	/**
	 * Builds an upload client with its own simple connection manager and the same cookie policy,
	 * retry handler, timeouts and charset as getHttpClient.
	 */
	public static HttpClient getUpLoadHttpClient() {
		HttpClientParams httpparams = new HttpClientParams();
		// With alwaysClose set to true the manager closes the connection each time it is released
		// instead of keeping it for reuse.
		HttpConnectionManager conn = new SimpleHttpConnectionManager(true);
		HttpClient httpClient = new HttpClient(httpparams, conn);
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		httpClient
				.getParams()
				.setParameter(
						HttpMethodParams.RETRY_HANDLER,
						new DefaultHttpMethodRetryHandler());
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(5000);

		httpClient.getHttpConnectionManager().getParams().setSoTimeout(120000);
		httpClient.getParams().setSoTimeout(120000);
		httpClient.getParams().setContentCharset(UTF_8);
		return httpClient;
	}

	public static String getUserAgent(MibabyApplication appContext) {
		if (userAgent == null || userAgent == "") {
			// Built once and then kept in the static field.
			StringBuilder ua = new StringBuilder("mibaby");
			// The format is mibaby/name_code/Android/release/model/app id. Example: version name
			// 2.1, version code 21 and system release 10 give mibaby/2.1_21/Android/10/ followed
			// by the model and the app id.
			ua.append('/' + appContext.getPackageInfo().versionName + '_'
					+ appContext.getPackageInfo().versionCode);// 客户端版本信息
			ua.append("/Android");// 客户端平台
			ua.append("/" + Build.VERSION.RELEASE);// 系统版本
			ua.append("/" + android.os.Build.MODEL); // 手机型号
			ua.append("/" + appContext.getAppId());// 客户端唯一标识
			userAgent = ua.toString();
		}
		return userAgent;
	}

	/**
	 * @Title: getUserGroupList
	 * @Description: 获取当前班级的用户分组列表
	 */
	public static Result getUserGroupList(MibabyApplication aplication)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The class id comes from the application.
		params.put("class_id", aplication.getClassId());
		return requestWithRelogin(aplication, URLs.GET_USERGROU_LIST, params,
				null);
	}

	/**
	 * @Title: getUserInfo
	 * @Description: 获取用户信息
	 */
	public static Result getUserInfo(MibabyApplication aplication,
			String user_no) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_no", user_no);
		return requestWithRelogin(aplication, "http://api.example/user/getUserInfo", params, null);
	}

	/**
	 * @Title: getWXOrderInfo
	 * @Description: 获取微信支付预订单
	 */
	public static Result getWXOrderInfo(MibabyApplication application,
			String class_id, String type, String total_fee, String start_time,
			String end_time, String duration) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Same six fields as getOrderInfo, sent to a different endpoint.
		params.put("class_id", class_id);
		params.put("type", type);
		params.put("total_fee", total_fee);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		params.put("duration", duration);
		return requestWithRelogin(application, "http://api.example/pay/wxCreateOrderNo", params,
				null);
	}

	/**
	 * @Title: getWatchDogAlbumDetail
	 * @Description: 获取学校相册详细内容
	 */
	public static Result getWatchDogAlbumDetail(MibabyApplication application,
			String album_id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("album_id", album_id);
		return requestWithRelogin(application, "http://api.example/school/getAlbumInfo",
				params, null);
	}

	/**
	 * @Title: getWatchDogDynamicDetail
	 * @Description: 获取学校动态详情
	 */
	public static Result getWatchDogDynamicDetail(MibabyApplication application,
			String dynamicId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dynamic_id", dynamicId);
		return requestWithRelogin(application, "http://api.example/school/getDynamicInfo",
				params, null);
	}

	public static Result getWatchDogNotice(MibabyApplication application,
			String noticeId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", noticeId);
		return requestWithRelogin(application, "http://api.example/bureau/getPolicyNoticeInfo", params,
				null);
	}

	/**
	 * @Title: getWatchDogSchoolNoticeDetail
	 * @Description: 获取学校通知详细内容
	 */
	public static Result getWatchDogSchoolNoticeDetail(
			MibabyApplication application, String noticeId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", noticeId);
		return requestWithRelogin(application,
				"http://api.example/school/getNoticeInfo", params, null);
	}

	public static Result getWorkInfo(MibabyApplication application,
			int offset, int limit, String workId) throws Exception {
		Map<String, Object> params = CommonParams.getParams();
		// Same shared common parameters and fixed flags as getStory, with work_ids in place of
		// cat_ids.
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("work_ids", workId);
		params.put("verbose", 1);
		params.put("with_audios", 1);
		params.put("with_token", 1);
		return requestWithRelogin(application,
				URLs.IDADDY_URL_GET_WORKINFO, params, null);
	}

	/**
	 * @Title: growthGetReply
	 * @Description: 获取成长日记成长日志评论列表
	 */
	public static Result growthGetReply(MibabyApplication aplication,
			String growth_id, int offset) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("growth_id", growth_id);
		params.put("page", offset);
		return requestWithRelogin(aplication, "http://api.example/growth/getReply", params,
				null);
	}

	// 工行接口
	public static Result icbc(MibabyApplication aplication, String orderNo,
			String schoolId, String money) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The order number key is OrderNo, as in cmb.
		params.put("OrderNo", orderNo);
		params.put("school_id", schoolId);
		params.put("money", money);
		return requestWithRelogin(aplication, URLs.ICBC_PAY_INFO, params, null);
	}

	public static Result isPhoneRegist(MibabyApplication aplication,
			String phoneNo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone_no", phoneNo);
		return requestWithRelogin(aplication, "http://api.example/user/isExistUser", params, null);
	}

	public static Result leaveSchool(MibabyApplication aplication, String child_id)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", child_id);
		return requestWithRelogin(aplication, URLs.LEAVE_SCHOOL, params, null);
	}

	public static Result likeCircle(MibabyApplication aplication, String pzId,
			int param) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pz_id", pzId);
		// param is an int sent as its decimal text; unLikeCircle sends 0 to a separate cancel
		// endpoint.
		params.put("param", param);
		return requestWithRelogin(aplication, "http://api.example/parentingZone/like", params,
				null);
	}

	

	public static Result likeCook(MibabyApplication appContext, String mealId, int flag) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("meal_id", mealId);
		// flag goes under status.
		params.put("status", flag);
		return requestWithRelogin(appContext, "http://api.example/Meal/addLike", params, null);
	}

	public static Result likeCourse(MibabyApplication appContext, String courseId, int flag) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("course_id", courseId);
		params.put("status", flag);
		return requestWithRelogin(appContext, "http://api.example/Course/addLike", params, null);
	}

	public static Result likeGrow(MibabyApplication appContext, GrowDetail growDetail) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Same endpoint as likeGrows, but without the param field.
		params.put("growth_id", growDetail.getId());
		return requestWithRelogin(appContext, "http://api.example/growth/like", params, null);
	}

	public static Result likeGrows(MibabyApplication appContext, String growth_id, String param) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("growth_id", growth_id);
		params.put("param", param);
		return requestWithRelogin(appContext, "http://api.example/growth/like", params, null);
	}


	/**
	 * Unlike the automatic login inside requestWithRelogin, this login goes through
	 * requestWithRelogin itself, and the caller supplies einfo.
	 */
	public static Result login(MibabyApplication appContext, String userName, String password, String einfo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone_no", userName);
		params.put("password", password);
		params.put("einfo", einfo);

		 return requestWithRelogin(appContext, "http://api.example/user/login", params, null);


	}

	public static Result logout(MibabyApplication appContext) throws Exception{
		// Sends no fields; the sid part added by httpPost is the only content for a logged-in
		// user.
		return requestWithRelogin(appContext, "http://api.example/user/logout", null, null);
	}

	public static Result noticeGetReply(MibabyApplication appContext, String noticeId, int page) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", noticeId);
		params.put("page", page);
		return requestWithRelogin(appContext, "http://api.example/notice/getReply", params, null);
	}
	
	public static Result oneKeyHelpCancel(MibabyApplication appContext, String helpId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("help_id", helpId);
		return requestWithRelogin(appContext, "http://api.example/OneKeyHelp/cancel", params, null);
	}

	public static Result oneKeyHelpFinish(MibabyApplication appContext, String helpId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("help_id", helpId);
		return requestWithRelogin(appContext, "http://api.example/OneKeyHelp/finish", params, null);
	}

	public static Result oneKeyHelpGetDetail(MibabyApplication appContext, String helpId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("help_id", helpId);
		return requestWithRelogin(appContext, "http://api.example/OneKeyHelp/getDetail", params, null);
	}

	public static Result oneKeyHelpGetList(MibabyApplication appContext, int page) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		return requestWithRelogin(appContext, "http://api.example/OneKeyHelp/getList", params, null);
	}

	public static Result oneKeyHelpPostEnd(MibabyApplication appContext, String helpId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("help_id", helpId);
		return requestWithRelogin(appContext, "http://api.example/OneKeyHelp/postEnd", params, null);
	}

	public static Result oneKeyHelpPostStart(MibabyApplication appContext, UploadBatch uploadBatch) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_name", uploadBatch.getChild_name());
		params.put("lost_time", uploadBatch.getLost_time());
		params.put("location", uploadBatch.getPosition());
		params.put("content", uploadBatch.getContent());
		params.put("contact_1", uploadBatch.getContact_1());
		params.put("contact_phone_1", uploadBatch.getContact_phone_1());
		params.put("contact_2", uploadBatch.getContact_2());
		params.put("contact_phone_2", uploadBatch.getContact_phone_2());
		params.put("child_id", uploadBatch.getChild_id());
		// use_portrait is always 0.
		params.put("use_portrait", 0);
		JSONArray array = new JSONArray();
		// Images are listed by id and compressed md5 only, and no files are attached; a null list
		// sends "[]".
		if(uploadBatch.getNeedUploadImgs() != null){
			for(int i=0; i<uploadBatch.getNeedUploadImgs().size(); i++){
        		ImageInfo imageInfo = uploadBatch.getNeedUploadImgs().get(i);

        		JSONObject object = new JSONObject();
        		object.put("id", imageInfo.getId());
        		object.put("md5", imageInfo.getCompressedMd5());
        		array.put(i, object);
        	}
		}
		params.put("image", array.toString());

		return requestWithRelogin(appContext, "http://api.example/OneKeyHelp/postStart", params, null);
	}

	public static Result oneKeyHelpShare(MibabyApplication appContext, String helpId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("help_id", helpId);
		return requestWithRelogin(appContext, "http://api.example/OneKeyHelp/share", params, null);
	}
	public static Result payResult(MibabyApplication appContext, String outTradeNo) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("out_trade_no", outTradeNo);
		return requestWithRelogin(appContext, "http://api.example/pay/alipay", params, null);
	}

	public static Result postAbcPay(MibabyApplication appContext, String schoolId, String orderNo, String money) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", schoolId);
		params.put("orderNo", orderNo);
		params.put("money", money);

		return requestWithRelogin(appContext, "http://api.example//BankPay/AbcPay", params, null);
	}

	public static Result postAlbumAddImage(MibabyApplication appContext, ImageInfo imageInfo) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, File> files = new HashMap<String, File>();

		// Uploads one compressed image per request, tied to its album and batch.
		params.put("album_id", imageInfo.getEntityId());
		params.put("batch_id", imageInfo.getBatchId());
		params.put("name", imageInfo.getName());
		params.put("client_image_id", imageInfo.getId());
		params.put("size", imageInfo.getSize());
		params.put("md5", imageInfo.getCompressedMd5());
		params.put("image_width", imageInfo.getWidth());
		params.put("image_height", imageInfo.getHeight());

		// The file part is keyed by the image's name, the same value sent in name, and the
		// compressed copy is the file uploaded.
		files.put(imageInfo.getName(), new File(imageInfo.getCompressPath()));
		Result result = requestWithRelogin(appContext, URLs.POST_ALBUM_ADD, params, files);
		Loger.e("addImage------RESULT",result.getMessage().toString());
		Loger.e("addImg++++++++++++++++",result.getCode());

		return result;
	}

	public static Result postAlbumAddVideo(MibabyApplication appContext, UploadBatch uploadBatch) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, File> files = new HashMap<String, File>();
        VideoInfo videoInfo = uploadBatch.getVideoInfo();

		params.put("album_id", uploadBatch.getEntityId());
		params.put("batch_id", uploadBatch.getId());
		// images and name hold the part names of the two files below: image1 for the file at
		// getImagePath and video1 for the video.
		params.put("images", "image1");
		params.put("name", "video1");
		params.put("client_video_id", videoInfo.getVideoId());
		params.put("size", videoInfo.getSize());
		// md5 is computed from the local video file at call time, which reads the whole file.
		params.put("md5", MD5.getFileMD5(videoInfo.getLocalPath()));
        params.put("length", videoInfo.getLength());

        files.put("video1", new File(videoInfo.getLocalPath()));
        files.put("image1", new File(videoInfo.getImagePath()));

        Result result = requestWithRelogin(appContext, URLs.POST_ALBUM_ADD_VIDEO, params, files);
        Loger.e("addAlbumVideo-ESULT",result.getMessage().toString());
        Loger.e("addAlbumVideo++++",result.getCode());
        return result;
	}

	public static Result postAlbumEndNew(MibabyApplication appContext,String bach_id , String albumId) throws Exception{
		Loger.e("开始调用相册end", "开始调用相册end");
		Map<String, Object> params = new HashMap<String, Object>();
		// finish is always "1".
		params.put("finish", "1");
		params.put("batch_id", bach_id);
		params.put("album_id", albumId);
		Result result = requestWithRelogin(appContext, URLs.POST_ALBUM_END, params, null);
		Loger.e("相册end", ""+result.getCode());
		return result;
	}
	public static Result postAlbumImage(MibabyApplication appContext, String elementId, String albumId, String imageUrl) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("element_id", elementId);
		params.put("album_id", albumId);

		File image = new File(imageUrl);
        Map<String, File> files = new HashMap<String, File>();
        // An empty path sends the request without a file part; the File object is built either
        // way.
        if(!imageUrl.equals("")){
        	files.put("image", image);
        }

		return requestWithRelogin(appContext, "http://api.example/ChildAlbum/createElementImage", params, files);
	}

	public static Result postAlbumNew(MibabyApplication appContext, UploadBatch uploadBatch) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		HashMap<String, File> files = new HashMap<String, File>();
		params.put("title", uploadBatch.getTitle());
		params.put("content", uploadBatch.getContent());
		params.put("class_id", appContext.getClassId());
		params.put("is_video", uploadBatch.getIsVideo());

		JSONArray jSONImgArray = new JSONArray();//放数组

			// A null image list sends one entry with every field empty; an empty list sends "[]".
			if (uploadBatch.getNeedUploadImgs() != null){
				for (int i = 0; i < uploadBatch.getNeedUploadImgs().size(); i++)

				{
					ImageInfo imgInfo = uploadBatch.getNeedUploadImgs().get(i);
					JSONObject jSONImg = new JSONObject();//放数组的每个元素
					jSONImg.put("name", imgInfo.getName());
					jSONImg.put("size", imgInfo.getSize());
					jSONImg.put("md5", imgInfo.getCompressedMd5());
					jSONImg.put("client_image_id", imgInfo.getId());
					jSONImg.put("image_width",imgInfo.getWidth());
					jSONImg.put("image_height",imgInfo.getHeight());
					jSONImgArray.put(i, jSONImg);

				}
			}else {
				JSONObject jSONImg = new JSONObject();//放数组的每个元素
				jSONImg.put("name", "");
				jSONImg.put("size","");
				jSONImg.put("md5", "");
				jSONImg.put("client_image_id", "");
				jSONImg.put("image_width","");
				jSONImg.put("image_height","");
				jSONImgArray.put(0, jSONImg);
			}

		Loger.e("Album_upload",jSONImgArray.toString());
		params.put("images",jSONImgArray.toString());


		JSONArray jSONArray2 = new JSONArray();

			// A batch with is_video "0" gets one video entry with empty fields; any other value
			// reads the batch's VideoInfo and sends one real entry.
			if (uploadBatch.getIsVideo().equals("0")){
				for (int i = 0; i <1; i++) {
					JSONObject jSONVideo = new JSONObject();//放数组的每个元素
					//假定有一条数据
					jSONVideo.put("name", "");
					jSONVideo.put("size", "");
					jSONVideo.put("md5", "");
					jSONVideo.put("client_video_id", "");
					jSONVideo.put("length", "");
					jSONArray2.put(i, jSONVideo);
				}
			}else{
				for (int i = 0; i <1; i++) {
					VideoInfo videoInfo = uploadBatch.getVideoInfo();
					JSONObject jSONVideo = new JSONObject();//放数组的每个元素
					//假定有一条数据
					jSONVideo.put("name", FileUtils.getFileName(videoInfo.getLocalPath()));
					jSONVideo.put("size", videoInfo.getSize());
					jSONVideo.put("md5", MD5.getFileMD5(videoInfo.getLocalPath()));
					jSONVideo.put("client_video_id", videoInfo.getVideoId());
					jSONVideo.put("length", videoInfo.getLength());
					jSONArray2.put(i, jSONVideo);
					jSONArray2.put(i, jSONVideo);
				}
			}

		// The array object goes in as is; String.valueOf in httpPost gives its JSON text.
		params.put("videos",jSONArray2);




		// files is never filled here, so this request carries only metadata.
		return requestWithRelogin(appContext, "http://api.example/album/new", params, files);

	}

	public static Result postCCBPay(MibabyApplication appContext, String schoolId, String orderNo, String money) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", schoolId);
		params.put("orderNo", orderNo);
		params.put("money", money);

		return requestWithRelogin(appContext, URLs.PAYMENT_CCB_PAY, params, null);
	}
	public static Result postCircleEnd(MibabyApplication appContext,String ids ,String batch_id,String item_id) throws Exception{
		Loger.e("开始调用成长记end", "开始调用成长记end");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("batch_id",batch_id);
		params.put("item_id",item_id);
		Loger.e("亲子圈end", params.toString());
		Result result = requestWithRelogin(appContext, "http://api.example/parentingZone/end", params, null);
		Loger.e("亲子圈end", ""+result.getCode());
		return result;
	}


	public static Result postCircleNew(MibabyApplication appContext, UploadBatch uploadBatch) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		HashMap<String, File> files = new HashMap<String, File>();
		params.put("children_ids", uploadBatch.getChildrenIds());
		 // A null title is sent as an empty string.
		 if(uploadBatch.getTitle() == null) {
             Loger.e("title","1");
		     params.put("title", "");
         } else{
             Loger.e("title","2");
             params.put("title", uploadBatch.getTitle());
         }
		params.put("is_open", uploadBatch.getIsOpen());
		params.put("position", uploadBatch.getPosition());
		params.put("is_video", uploadBatch.getIsVideo());
		JSONArray jSONImgArray = new JSONArray();//放数组
		// images is sent only for is_video "0"; other batches leave the key out.
		if (uploadBatch.getIsVideo().equals("0")){
			Loger.e("new公告接口传入image数组",""+uploadBatch.getNeedUploadImgs().size());
			for (int i = 0; i < uploadBatch.getNeedUploadImgs().size(); i++) {
				ImageInfo imgInfo = uploadBatch.getNeedUploadImgs().get(i);
				JSONObject jSONImg = new JSONObject();//放数组的每个元素

				jSONImg.put("name", imgInfo.getName());
				jSONImg.put("size", imgInfo.getSize());
				jSONImg.put("md5", imgInfo.getCompressedMd5());
				jSONImg.put("client_image_id", imgInfo.getId());
				jSONImg.put("image_width",imgInfo.getWidth());
				jSONImg.put("image_height",imgInfo.getHeight());
				jSONImgArray.put(i, jSONImg);

			}
			params.put("images", jSONImgArray.toString());
		}

        VideoInfo videoInfo = new VideoInfo();

		JSONArray jSONArray2 = new JSONArray();
		// A real video entry needs both a VideoInfo and is_video "1"; otherwise a single entry
		// with empty fields goes out.
		if (uploadBatch.getVideoInfo() != null && uploadBatch.getIsVideo().equals("1")){
			videoInfo = uploadBatch.getVideoInfo();
			for (int i = 0; i <1; i++) {
			JSONObject jSONVideo = new JSONObject();//放数组的每个元素
			//假定有一条数据
			jSONVideo.put("name", FileUtils.getFileName(videoInfo.getLocalPath()));
			jSONVideo.put("size", videoInfo.getSize());
			jSONVideo.put("md5", MD5.getFileMD5(videoInfo.getLocalPath()));
			jSONVideo.put("client_video_id", videoInfo.getVideoId());
			jSONVideo.put("length", videoInfo.getLength());
			jSONArray2.put(i, jSONVideo);}
			params.put("videos", jSONArray2.toString());
			Loger.e("videos", jSONArray2.toString());
		}else{
			for (int i = 0; i <1; i++) {
				JSONObject jSONVideo = new JSONObject();//放数组的每个元素
				//假定有一条数据
				jSONVideo.put("name", "");
				jSONVideo.put("size", "");
				jSONVideo.put("md5", "");
				jSONVideo.put("client_video_id", "");
				jSONVideo.put("length", "");
				jSONArray2.put(i, jSONVideo);}
			params.put("videos", jSONArray2.toString());
			}

		Result result = requestWithRelogin(appContext, "http://api.example/parentingZone/post", params, files);
		Loger.e("发布new接口circle", result.getCode()+":"+result.getMessage());
		return result;
	}



	public static Result postCook(MibabyApplication appContext, UploadBatch uploadBatch) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", uploadBatch.getTitle());
		params.put("content", uploadBatch.getContent());
		// type comes from the batch's eat type, week from its public time and mtime from getmTime.
		params.put("type", uploadBatch.getEatType());
		params.put("week", uploadBatch.getPublicTime());
		params.put("mtime", uploadBatch.getmTime());

		JSONArray array = new JSONArray();
		// No image files are attached; each image is listed by compressed md5 and client id, and a
		// null list sends "[]".
		if(uploadBatch.getNeedUploadImgs() != null){

			for(int i=0; i<uploadBatch.getNeedUploadImgs().size(); i++){
        		ImageInfo imageInfo = uploadBatch.getNeedUploadImgs().get(i);

        		JSONObject object = new JSONObject();
        		object.put("md5", imageInfo.getCompressedMd5());
        		object.put("client_image_id", imageInfo.getId());
        		array.put(i, object);
        	}

		}
		params.put("image", array.toString());

		return requestWithRelogin(appContext, "http://api.example/Meal/postStart", params, null);
	}

	public static Result postCookEnd(MibabyApplication appContext, String mealId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("meal_id", mealId);

		return requestWithRelogin(appContext, URLs.POST_COOK_END, params, null);
	}
	
	public static Result postCourse(MibabyApplication appContext, UploadBatch uploadBatch) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", uploadBatch.getTitle());
		params.put("content", uploadBatch.getContent());
		// type is fixed to "1" and the class comes from the application.
		params.put("type", "1");
		params.put("class_id", appContext.getClassId());
		params.put("mtime", uploadBatch.getmTime());
		params.put("week", uploadBatch.getPublicTime());

		JSONArray array = new JSONArray();
		if(uploadBatch.getNeedUploadImgs() != null){

			for(int i=0; i<uploadBatch.getNeedUploadImgs().size(); i++){
        		ImageInfo imageInfo = uploadBatch.getNeedUploadImgs().get(i);

        		JSONObject object = new JSONObject();
        		object.put("md5", imageInfo.getCompressedMd5());
        		object.put("client_image_id", imageInfo.getId());
        		array.put(i, object);
        	}

		}
		params.put("image", array.toString());

		return requestWithRelogin(appContext, "http://api.example/Course/postStart", params, null);
	}

	public static Result postCourseEnd(MibabyApplication appContext, String courseId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("course_id", courseId);

		return requestWithRelogin(appContext, URLs.POST_COURSE_END, params, null);
	}

	public static Result postDynamic(MibabyApplication appContext, UploadBatch uploadBatch) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// The class ids come from the batch, not from the application.
		params.put("class_ids", uploadBatch.getClassId());
		params.put("child_id", uploadBatch.getChild_id());
		 if(uploadBatch.getTitle() == null) {
		     params.put("title", "");
         } else{
             params.put("title", uploadBatch.getTitle());
         }

		JSONArray jSONImgArray = new JSONArray();//放数组
		if (uploadBatch.getIsVideo().equals("0")){
			Loger.e("new公告接口传入image数组",""+uploadBatch.getNeedUploadImgs().size());
			for (int i = 0; i < uploadBatch.getNeedUploadImgs().size(); i++) {
				ImageInfo imgInfo = uploadBatch.getNeedUploadImgs().get(i);
				JSONObject jSONImg = new JSONObject();//放数组的每个元素

				jSONImg.put("name", imgInfo.getName());
				jSONImg.put("size", imgInfo.getSize());
				jSONImg.put("md5", imgInfo.getCompressedMd5());
				jSONImg.put("client_image_id", imgInfo.getId());
				jSONImg.put("image_width",imgInfo.getWidth());
				jSONImg.put("image_height",imgInfo.getHeight());
				jSONImgArray.put(i, jSONImg);

			}
			params.put("images", jSONImgArray.toString());
		}

        VideoInfo videoInfo = new VideoInfo();

		JSONArray jSONArray2 = new JSONArray();
		if (uploadBatch.getVideoInfo() != null && uploadBatch.getIsVideo().equals("1")){
			videoInfo = uploadBatch.getVideoInfo();
			for (int i = 0; i <1; i++) {
			JSONObject jSONVideo = new JSONObject();//放数组的每个元素
			//假定有一条数据
			jSONVideo.put("name", FileUtils.getFileName(videoInfo.getLocalPath()));
			jSONVideo.put("size", videoInfo.getSize());
			jSONVideo.put("md5", MD5.getFileMD5(videoInfo.getLocalPath()));
			jSONVideo.put("client_video_id", videoInfo.getVideoId());
			jSONVideo.put("length", videoInfo.getLength());
			jSONArray2.put(i, jSONVideo);}
			params.put("videos", jSONArray2.toString());
			// media_type shows which branch ran: video when a real video entry was built, image
			// otherwise.
			params.put("media_type", "video");
			Loger.e("videos", jSONArray2.toString());
		}else{
			for (int i = 0; i <1; i++) {
				JSONObject jSONVideo = new JSONObject();//放数组的每个元素
				//假定有一条数据
				jSONVideo.put("name", "");
				jSONVideo.put("size", "");
				jSONVideo.put("md5", "");
				jSONVideo.put("client_video_id", "");
				jSONVideo.put("length", "");
				jSONArray2.put(i, jSONVideo);}
			params.put("videos", jSONArray2.toString());
			params.put("media_type", "image");

			}
		Result result = requestWithRelogin(appContext, "http://api.example/Dynamic/new", params, null);
		Loger.e("发布new接口成长记返回", result.getCode()+":"+result.getMessage());
		return result;
	}

	public static Result postDynamicEnd(MibabyApplication appContext, String dynamicId,String batchId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dynamic_id", dynamicId);
		params.put("batch_id", batchId);
		return requestWithRelogin(appContext, "http://api.example/Dynamic/end", params, null);

	}

	public static Result postGroupNoticeStat(MibabyApplication appContext,String noticeId) throws Exception{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("notice_id",noticeId);
		// status is always "4", as in postPolicyNoticeStat.
		params.put("status","4");
		return requestWithRelogin(appContext,"http://api.example/groupNotice/postStat",params,null);
	}
	
	public static Result postGrowAdd(MibabyApplication appContext, ImageInfo imageInfo, String childre_ids) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, File> files = new HashMap<String, File>();

		// Uploads one compressed image per request; the part key is the image's name, which is
		// also sent in name.
		params.put("children_ids", childre_ids);
		params.put("item_id", imageInfo.getEntityId());
		params.put("batch_id", imageInfo.getBatchId());
		Loger.e("上传图片的name",imageInfo.getName());
		params.put("name", imageInfo.getName());
		params.put("client_image_id", imageInfo.getId());
		params.put("size", imageInfo.getSize());
		params.put("md5", imageInfo.getCompressedMd5());
		params.put("image_width", imageInfo.getWidth());
		params.put("image_height", imageInfo.getHeight());

		files.put(imageInfo.getName(), new File(imageInfo.getCompressPath()));
		Result result = requestWithRelogin(appContext, URLs.POST_GROW_ADD, params, files);
		Loger.e("addImage------RESULT",result.getMessage().toString());
		Loger.e("addImg++++++++++++++++",result.getCode());

		return result;
	}

	public static Result postGrowAddVideo(MibabyApplication appContext, UploadBatch uploadBatch,String childre_ids) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, File> files = new HashMap<String, File>();
        VideoInfo videoInfo = uploadBatch.getVideoInfo();
        params.put("children_ids", childre_ids);
		params.put("item_id", uploadBatch.getEntityId());
		params.put("batch_id", uploadBatch.getId());
		// images and name give the part names of the preview file and the video, as in
		// postAlbumAddVideo.
		params.put("images", "image1");
		params.put("name", "video1");
		Loger.e("client_video_id",videoInfo.getVideoId());
		params.put("client_video_id", videoInfo.getVideoId());
		Loger.e("size",videoInfo.getSize());
		params.put("size", videoInfo.getSize());
		Loger.e("md5", MD5.getFileMD5(videoInfo.getLocalPath()));
		params.put("md5", MD5.getFileMD5(videoInfo.getLocalPath()));
		Loger.e("length",videoInfo.getLength());
        params.put("length", videoInfo.getLength());

        files.put("video1", new File(videoInfo.getLocalPath()));
        files.put("image1", new File(videoInfo.getImagePath()));
        Loger.e("小视频上传设置完参数","小视频上传设置完参数");
        Result result = requestWithRelogin(appContext, URLs.POST_GROW_ADD_VIDEO, params, files);
        Loger.e("addImage------RESULT",result.getMessage().toString());
        Loger.e("addImg++++++++++++++++",result.getCode());

        return result;
        }

    //意见反馈
    public static Result sendFeedBack(MibabyApplication application, FeedBack back) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("contact", back.getContact());
        params.put("content", back.getContent());

        JSONArray array = new JSONArray();
        // The loop counts from 1 so the part names start at image1, and the array index is i - 1.
        // For example, 3 images give ["image1","image2","image3"].
        for (int i = 1; i <= back.mImgs.size(); i++) {
            array.put(i - 1, "image" + i);
        }
        params.put("images", array.toString());

        Map<String, File> files = new HashMap<String, File>();
        ArrayList<File> toDelFiles = new ArrayList<>();
        File scaledFile;
        for (int i = 1; i <= back.mImgs.size(); i++) {
            File file = new File(back.mImgs.get(i - 1).getLocalPath());
            scaledFile = ImageUtils.getScaleImage(application, file.getAbsolutePath());
            // A null, missing or empty scaled file is logged and left out of the upload rather
            // than sent as a zero-length part.
            if (scaledFile == null || !scaledFile.exists() || scaledFile.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", null == scaledFile ? file.getAbsoluteFile() : scaledFile.getAbsoluteFile()));
                continue;
            }
            // The key must equal the name placed in the "images" array for the same position.
            files.put("image" + i, scaledFile);
            // 缩放后生成的临时文件在上传后删除
            if (!file.equals(scaledFile)) {
                toDelFiles.add(scaledFile);
            }
        }
        String url = "https://l.kinder.example/feedback/post";
        // This call posts straight through OkHttpUtil with the application singleton, not through
        // requestWithRelogin with the passed application as the other methods do.
        Result result = OkHttpUtil.http_post_file(MibabyApplication.getInstance(), url, params, files);
        // Runs only after the post returns, so the scaled copies exist for the whole upload.
        for (File file : toDelFiles) {
            if (null != file) {
                file.delete();
            }
        }
        return result;
    }

    public static Result queryStroy(MibabyApplication application, int offset, int limit, String content, String catIds) throws Exception {
        // Starts from CommonParams.getParams() rather than an empty map, so the shared common
        // parameters go along with the query fields below.
        Map<String, Object> params = CommonParams.getParams();

        JSONObject objs = new JSONObject();
        // The put of a constant is not expected to fail. The catch only satisfies the checked
        // JSONException, and the query still goes out with whatever fields were set.
        try {
            objs.put("work_name", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("content", content);
        // fields carries the JSON text of objs, {"work_name":2}.
        params.put("fields", objs.toString());
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("cat_ids", catIds);
        params.put("verbose", 1);
        params.put("with_audios", 1);
        params.put("with_token", 1);
        String url = URLs.IDADDY_URL_GET_STORY_QUERY;
        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    /**
     * The ids are passed through as given. For example, children_ids is sent as the caller's
     * string, not built into a JSON array here.
     */
    public static Result postGrowEnd(MibabyApplication application, String children_ids, String batchId, String item_id) throws Exception {
        Loger.e("开始调用成长记end", "开始调用成长记end");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("children_ids", children_ids);
        params.put("batch_id", batchId);
        params.put("item_id", item_id);
        Loger.e("成长记end", params.toString());
        Result result = requestWithRelogin(application, URLs.POST_GROW_END, params, null);
        Loger.e("成长记end", result.getCode() + "");
        return result;
    }

    public static Result postGrowNew(MibabyApplication application, UploadBatch batch) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, File> files = new HashMap<String, File>();

        params.put("children_ids", batch.getChildrenIds());

        // A null title is sent as an empty string, so the title parameter is always present.
        if (batch.getTitle() == null) {
            Loger.e("title", "1");
            params.put("title", "");
        } else {
            Loger.e("title", "2");
            params.put("title", batch.getTitle());
        }
        Loger.e("title", "3");

        // Height, weight, public time, visibility and position pass through as the batch holds
        // them.
        params.put("height", batch.getHeight());
        params.put("weight", batch.getWeight());
        params.put("public_time", batch.getPublicTime());
        params.put("is_open", batch.getIsOpen());
        params.put("position", batch.getPosition());
        params.put("is_video", batch.getIsVideo());
        //音频
        JSONArray audios = new JSONArray();
        // Each audio gets the name audioN in the metadata. The same name is used as its multipart
        // key below, so the two loops must number audios the same way.
        for (int i = 1; i <= batch.getAudioInfos().size(); i++) {
            AudioInfo audioInfo = batch.getAudioInfos().get(i - 1);
            JSONObject obj = new JSONObject();
            obj.put("name", "audio" + i);//用来做key使用
            obj.put("length", audioInfo.getLength());
            audios.put(i - 1, obj);//putjsonobject
        }
        params.put("audios", audios.toString());
        //添加音频
        for (int i = 1; i <= batch.getAudioInfos().size(); i++) {
            File file = new File(batch.getAudioInfos().get(i - 1).getFile());
            files.put("audio" + i, file);
        }

        //仅图片类型，将图片信息轉化成json
        if (batch.getIsVideo().equals("0")) {
            JSONArray imgs = new JSONArray();
            Loger.e("new公告接口传入image数组", "" + batch.getNeedUploadImgs().size());
            for (int i = 0; i < batch.getNeedUploadImgs().size(); i++) {
                ImageInfo imageInfo = batch.getNeedUploadImgs().get(i);
                JSONObject obj = new JSONObject();
                obj.put("name", imageInfo.getName());
                obj.put("size", imageInfo.getSize());
                obj.put("md5", imageInfo.getCompressedMd5());
                obj.put("client_image_id", imageInfo.getId());
                obj.put("image_width", imageInfo.getWidth());
                obj.put("image_height", imageInfo.getHeight());
                imgs.put(i, obj);//putjsonobject
            }
            params.put("images", imgs.toString());
        }
        VideoInfo videoInfo = new VideoInfo();
        //视频
        JSONArray videos = new JSONArray();
        // A video entry is built only when the batch has a VideoInfo and is_video is "1". Any
        // other combination falls through to the placeholder branch.
        if (batch.getVideoInfo() != null && batch.getIsVideo().equals("1")) {
            videoInfo = batch.getVideoInfo();
            // This loop runs exactly once, so "videos" holds a single element at index 0.
            for (int i = 0; i < 1; i++) {
                JSONObject obj = new JSONObject();
                obj.put("name", FileUtils.getFileName(videoInfo.getLocalPath()));
                obj.put("size", videoInfo.getSize());
                // The md5 here is computed from the local video file at call time, unlike images,
                // whose md5 comes from the stored compressed value.
                obj.put("md5", MD5.getFileMD5(videoInfo.getLocalPath()));
                obj.put("client_video_id", videoInfo.getVideoId());
                obj.put("length", videoInfo.getLength());
                videos.put(i, obj);//putjsonobject

            }
            Loger.e("videos", videos.toString());
            params.put("videos", videos.toString());
        } else {
            // Without a video, one entry with all fields empty is still sent, so the "videos"
            // field always carries a one-element array.
            for (int i = 0; i < 1; i++) {
                JSONObject obj = new JSONObject();
                obj.put("name", "");
                obj.put("size", "");
                obj.put("md5", "");
                obj.put("client_video_id", "");
                obj.put("length", "");
                videos.put(i, obj);//putjsonobject
            }
            params.put("videos", videos.toString());
        }

        String url = "https://l.kinder.example/growth/new";
        Result result = requestWithRelogin(application, url, params, files);
        Loger.e("发布new接口成长记返回", result.getCode() + ":" + result.getMessage());
        return result;
    }

    public static Result postInvite(MibabyApplication application, String user_id, String friend_id, String child_id, String relation, String relation_name, String comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("user_id", user_id);
        params.put("friend_id", friend_id);
        params.put("child_id", child_id);
        params.put("relation", relation);
        params.put("relation_name", relation_name);
        params.put("comment", comment);
        return requestWithRelogin(application, "https://l.kinder.example/apply/applyRelation", params, null);

    }

    /**
     * Uses the application's current class id. Use the four-argument overload to post to another
     * class.
     */
    public static Result postNotice(MibabyApplication application, ClassNotice notice, int publish) throws Exception {
        return postNotice(application, application.getClassId(), notice, publish);
    }

    /**
     * Uploads one image as its own request. The part key is the image name, which is also the name
     * listed for it in postNoticeNew's addImages. notice_id comes from the image's entity id.
     */
    public static Result postNoticeAdd(MibabyApplication application, ImageInfo info) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, File> files = new HashMap<String, File>();

        //直接获得图片信息
        params.put("notice_id", info.getEntityId());
        params.put("batch_id", info.getBatchId());
        params.put("name", info.getName());
        params.put("client_image_id", info.getId());
        params.put("size", info.getSize());
        params.put("md5", info.getCompressedMd5());
        params.put("image_width", info.getWidth());
        params.put("image_height", info.getHeight());
        //直接获得图片的文件
        File file = new File(info.getCompressPath());
        // Keyed by name, not imageN: the server matches the file to the entry announced earlier by
        // name.
        files.put(info.getName(), file);
        String url = URLs.POST_NOTICE_ADD;
        Result result = requestWithRelogin(application, url, params, files);

        Loger.e("addImage------RESULT", result.getMessage().toString());

        Loger.e("addImg++++++++++++++++", result.getCode());
        return result;
    }

    /**
     * Sends only the notice id and batch id, with no files. The parameter baych is the batch id.
     */
    public static Result postNoticeEnd(MibabyApplication application, String notice_id, String baych) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("notice_id", notice_id);
        params.put("batch_id", baych);

        String url = URLs.POST_NOTICE_END;
        Result result = requestWithRelogin(application, url, params, null);

        return result;
    }

    public static Result postNoticeNew(MibabyApplication application, UploadBatch batch) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, File> files = new HashMap<String, File>();
        // The class id always comes from the application, not from the batch.
        params.put("type", batch.getNoticeType());
        params.put("class_id", application.getClassId());
        params.put("title", batch.getTitle());
        params.put("content", batch.getContent());
        params.put("replyType", batch.getReplyType());

        // A missing alarm time is sent as 0, so alarmTime is always present.
        if (batch.getAlarmTime() != null) {
            params.put("alarmTime", batch.getAlarmTime());
        } else {
            params.put("alarmTime", 0);
        }

        //音频
        JSONArray audios = new JSONArray();
        for (int i = 1; i <= batch.getAudioInfos().size(); i++) {
            AudioInfo audioInfo = batch.getAudioInfos().get(i - 1);
            JSONObject obj = new JSONObject();
            obj.put("name", "audio" + i);//用来做key使用
            obj.put("length", audioInfo.getLength());
            audios.put(i - 1, obj);
        }
        // This endpoint takes the audio list under "audio". The growth endpoint uses "audios", so
        // the keys are not interchangeable.
        params.put("audio", audios.toString());
        //添加音频
        for (int i = 1; i <= batch.getAudioInfos().size(); i++) {
            File file = new File(batch.getAudioInfos().get(i - 1).getFile());
            files.put("audio" + i, file);
        }

        // Only image metadata goes out under "addImages", and no image file is attached here. Each
        // file goes separately through postNoticeAdd under the same name.
        JSONArray imgs = new JSONArray();
        for (int i = 0; i < batch.getNeedUploadImgs().size(); i++) {
            ImageInfo imageInfo = batch.getNeedUploadImgs().get(i);
            JSONObject obj = new JSONObject();
            obj.put("name", imageInfo.getName());
            obj.put("size", imageInfo.getSize());
            obj.put("md5", imageInfo.getCompressedMd5());
            obj.put("client_image_id", imageInfo.getId());
            obj.put("image_width", imageInfo.getWidth());
            obj.put("image_height", imageInfo.getHeight());
            imgs.put(i, obj);
        }
        // An empty image list is sent as "[]", not left out.
        params.put("addImages", imgs.toString());

        String url = URLs.POST_NOTICE_NEW;
        Result result = requestWithRelogin(application, url, params, files);
        return result;
    }

    /**
     * The class comes from the application; stat is an int sent as its decimal text.
     */
    public static Result postNoticeStat(MibabyApplication application, String notice_id, int stat) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice_id", notice_id);
        params.put("status", stat);
        params.put("class_id", application.getClassId());
        String url = "https://l.kinder.example/notice/postStat";
        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    public static Result postPolicyNoticeStat(MibabyApplication application, String notice_id) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice_id", notice_id);
        params.put("status", "4");
        String url = "https://l.kinder.example/policyNotice/postStat";
        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    public static Result registerNewUser(MibabyApplication application, String phone_no, String child_id, String relation, String relation_name) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the invited phone number with the child and the relation fields.
        params.put("phone_no", phone_no);
        params.put("child_id", child_id);
        params.put("relation", relation);
        params.put("relation_name", relation_name);
        Result result = requestWithRelogin(application, "https://l.kinder.example/user/inviteUser", params, null);
        return result;
    }

    public static Result registerUser(MibabyApplication application, String phone_no, String password, String verify_code, String nick) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone_no", phone_no);
        params.put("password", password);
        params.put("verify_code", verify_code);
        params.put("nick", nick);
        // Device information from GetEinfo goes along with the registration fields.
        params.put("einfo", GetEinfo.getEinfo(application));
        Result result = requestWithRelogin(application, "https://l.kinder.example/user/register", params, null);
        return result;
    }

    public static Result refreshChildlist(MibabyApplication application) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        // sid goes in as an explicit field as well.
        params.put("sid", application.getSid());

        Result result = requestWithRelogin(application, "https://l.kinder.example/child/get", params, null);
        return result;
    }

    public static Result relyAddress(MibabyApplication application, int id, String address_id) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        // id is an int sent under goods_user_id.
        params.put("goods_user_id", id);
        params.put("address_id", address_id);

        Result result = requestWithRelogin(application, "https://l.kinder.example/Micoin/deliveryGoods", params, null);
        return result;
    }

    // 重发邀請
    public static Result reinviteUser(MibabyApplication application, String phone_no, String child_id) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the phone number and child id again.
        params.put("phone_no", phone_no);
        params.put("child_id", child_id);

        Result result = requestWithRelogin(application, "https://l.kinder.example/user/resendInvite", params, null);
        return result;
    }

    public static Result rejectMedicineTask(MibabyApplication application, String medicineId, String content) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // content goes along with the medicine id.
        params.put("medicine_id", medicineId);
        params.put("content", content);

        Result result = requestWithRelogin(application, URLs.REJECT_MEDICINE_TASK, params, null);
        return result;
    }

    // 忘记密码发验证码
    public static Result resetPWDSendVerifyCode(MibabyApplication application, String phone_no) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone_no", phone_no);
        // resetpwd "1" is what separates this verify-code request from the plain /user/verify
        // call.
        params.put("resetpwd", "1");

        Result result = requestWithRelogin(application, "https://l.kinder.example/user/verify", params, null);
        return result;
    }

    // 忘记密码提交
    public static Result resetPwd(MibabyApplication application, String phone, String code, String pwd) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // The verify code goes under verify_code, as in registerUser.
        params.put("phone_no", phone);
        params.put("verify_code", code);
        params.put("password", pwd);

        Result result = requestWithRelogin(application, "https://l.kinder.example/user/find_reset_pwd", params, null);
        return result;
    }

    public static Result schoolNoticeGetReply(MibabyApplication application, String notice_id, int mPage) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("notice_id", notice_id);

        params.put("page", mPage);

        Result result = requestWithRelogin(application, "https://l.kinder.example/notice/getReply", params, null);
        return result;
    }

    /**
     * The argument is sent under the key user_id.
     */
    public static Result recoverUserAction(MibabyApplication application, String action_id) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        String url = URLs.RECOVER_USER_ACTION;
        params.put("user_id", action_id);

        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    /**
     * The ids are sent as a JSON array string under children_ids. An empty list sends "[]".
     */
    public static Result remindParent(MibabyApplication application, List<String> courseids) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        JSONArray courseArray = new JSONArray();
        for (int i = 0; i < courseids.size(); i++) {
            String course = courseids.get(i);
            // put(i, ...) with increasing i fills the array in list order.
            courseArray.put(i, course);//putjsonobject

        }
        params.put("children_ids", courseArray.toString());

        Result result = requestWithRelogin(application, "https://l.kinder.example/attendance/remind", params, null);
        return result;
    }

    /**
     * Each string is sent as given inside a JSON array under paymentStr. An empty list sends "[]".
     */
    public static Result remindPay(MibabyApplication application, List<String> paymentStr) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        JSONArray contarientArray = new JSONArray();
        for (int i = 0; i < paymentStr.size(); i++) {
            String cont = paymentStr.get(i);
            contarientArray.put(i, cont);//putjsonobject
        }
        params.put("paymentStr", contarientArray.toString());

        Result result = requestWithRelogin(application, "https://l.kinder.example/charge/remindPay", params, null);
        return result;
    }

    //提醒上传健康信息
    public static Result remindSubmit(MibabyApplication application, String child_id, String date) throws Exception {

        // Shares its endpoint with remindSubmitTeacher. The child variant sends an empty
        // teacher_id, and the teacher variant sends an empty child_id, so both keys are always
        // present.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("teacher_id", "");
        params.put("child_id", child_id);
        params.put("date", date);
        Result result = requestWithRelogin(application, "https://l.kinder.example//user/remindSubmitHealthInfo", params, null);
        return result;
    }

    public static Result remindSubmitTeacher(MibabyApplication application, String teacher_id, String date) throws Exception {
        // Same endpoint as remindSubmit, with the roles swapped: teacher_id is filled and child_id
        // is empty.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("teacher_id", teacher_id);
        params.put("date", date);
        params.put("child_id", "");


        Result result = requestWithRelogin(application, "https://l.kinder.example//user/remindSubmitHealthInfo", params, null);
        return result;
    }

    /************** 园所宝贝 **********************/
    public static Result remindPatriarch(MibabyApplication application, String albumId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the album id is sent.
        params.put("album_id", albumId);
        String url = URLs.REMIND_PATRIARCH;
        Result result = requestWithRelogin(application, url, params, null);

        return result;
    }

    public static Result recommendPatriarch(MibabyApplication application, String class_id, String albumId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the class id with the album id.
        params.put("class_id", class_id);
        params.put("album_id", albumId);
        String url = URLs.RECOMMEND_PATRIARCH;

        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    public static Result replyAlbum(MibabyApplication application, ClassAlbum.AlbumComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // The comment's target goes under user_id_reply, as in the other reply calls.
        params.put("album_id", comment.getmAlbumId());
        params.put("content", comment.getContent());
        params.put("user_id_reply", comment.getTarget());


        Result result = requestWithRelogin(application, "https://l.kinder.example/album/reply", params, null);
        return result;
    }

    public static Result replyCircle(MibabyApplication application, CircleModel.CircleComment comment, CircleModel.PzlistBean circleBean) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // The circle id comes from the list bean, the text and target from the comment.
        params.put("content", comment.getContent());
        params.put("pz_id", circleBean.getPz_id());
        params.put("user_id_reply", comment.getTarget());

        Result result = requestWithRelogin(application, "https://l.kinder.example/parentingZone/reply", params, null);
        return result;
    }

    public static Result replyGroup(MibabyApplication application, PolicyNotice.PolicyNoticeComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // Same three fields as replyPolicy, sent to the group notice endpoint.
        params.put("notice_id", comment.getPolicNotice().getNoticeId());
        params.put("content", comment.getReplyContent());
        params.put("user_id_reply", comment.getReplyerId());

        Result result = requestWithRelogin(application, "https://l.kinder.example/groupNotice/reply", params, null);
        return result;
    }

    public static Result replyGrow(MibabyApplication application, GrowDetail.GrowComment comment, GrowDetail growDetail) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // The growth id comes from the detail object, the target and text from the comment.
        params.put("growth_id", growDetail.getId());
        params.put("user_id_reply", comment.getTarget());
        params.put("content", comment.getContent());

        Result result = requestWithRelogin(application, "https://l.kinder.example/growth/reply", params, null);
        return result;
    }

    public static Result replyNotice(MibabyApplication application, ClassNotice.NoticeComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // The reply text is sent under the key "notice", not "content" as the other reply calls
        // use.
        params.put("notice_id", comment.getNotice().getId());
        params.put("user_id_reply", comment.getTarget());
        params.put("notice", comment.getContent());

        Result result = requestWithRelogin(application, "https://l.kinder.example/notice/reply", params, null);
        return result;
    }

    public static Result replyPolicy(MibabyApplication application, PolicyNotice.PolicyNoticeComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // The notice id comes through the comment's policy notice.
        params.put("notice_id", comment.getPolicNotice().getNoticeId());
        params.put("content", comment.getReplyContent());
        params.put("user_id_reply", comment.getReplyerId());

        Result result = requestWithRelogin(application, "https://l.kinder.example/PolicyNotice/reply", params, null);
        return result;
    }

    public static Result saveAlbum(MibabyApplication application, String albumId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // Only the album id is sent.
        params.put("album_id", albumId);

        String url = "https://l.kinder.example/ChildAlbum/saveAlbum";
        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    public static Result scanCodeAddClass(MibabyApplication application, String childId, String classId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the child and class ids to URLs.SCANCODE_ADD_CLASS.
        params.put("child_id", childId);
        params.put("class_id", classId);
        String url = URLs.SCANCODE_ADD_CLASS;

        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    public static Result sendFlower(MibabyApplication application, String action_name, String target_id) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Same two keys as getFlowerSenders.
        params.put("action_name", action_name);
        params.put("target_id", target_id);

        String url = "https://l.kinder.example/Micoin/sendFlower";
        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    /**
     * Images follow the same imageN naming, skipping and temp-file cleanup as sendFeedBack. Here
     * the images come as paths, and the request goes through requestWithRelogin.
     */
    public static Result sendPreviewTask(MibabyApplication application, String albumId, ArrayList<String> imagePaths) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", albumId);
        // is_ios is always 0 from this client.
        params.put("is_ios", 0);
        JSONArray array = new JSONArray();
        for (int i = 1; i <= imagePaths.size(); i++) {
            array.put(i - 1, "image" + i);
        }
        params.put("images", array.toString());

        Map<String, File> files = new HashMap<String, File>();
        ArrayList<File> toDelFiles = new ArrayList<>();
        File scaledFile;
        for (int i = 1; i <= imagePaths.size(); i++) {
            File file = new File(imagePaths.get(i - 1));
            scaledFile = ImageUtils.getScaleImage(application, file.getAbsolutePath());
            if (scaledFile == null || !scaledFile.exists() || scaledFile.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", null == scaledFile ? file.getAbsoluteFile() : scaledFile.getAbsoluteFile()));
                continue;
            }
            files.put("image" + i, scaledFile);
            if (!file.equals(scaledFile)) {
                toDelFiles.add(scaledFile);
            }
        }

        String url = "https://l.kinder.example/ChildAlbum/createPreviewImages";
        Result result = requestWithRelogin(application, url, params, files);
        for (File file : toDelFiles) {
            if (null != file) {
                file.delete();
            }
        }

        return result;
    }

    public static Result sendMail(MibabyApplication application, MailBean mailBean) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", mailBean.getContent());
        JSONArray array = new JSONArray();
        for (int i = 1; i <= mailBean.getImgage().size(); i++) {
            array.put(i - 1, "image" + i);
        }
        params.put("images", array.toString());

        // Parts are named imageN by position, matching the list built above.
        Map<String, File> files = new HashMap<String, File>();
        ArrayList<File> toDelFiles = new ArrayList<>();
        File scaledFile;

        for (int i = 1; i <= mailBean.getImgage().size(); i++) {
            File file = new File(mailBean.getImgage().get(i - 1).getLocalPath());
            scaledFile = ImageUtils.getScaleImage(application, file.getAbsolutePath());
            // A null, missing or empty scaled file is logged and skipped.
            if (scaledFile == null || !scaledFile.exists() || scaledFile.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", null == scaledFile ? file.getAbsoluteFile() : scaledFile.getAbsoluteFile()));
                continue;
            }
            files.put("image" + i, scaledFile);

            if (!file.equals(scaledFile)) {
                toDelFiles.add(scaledFile);
            }
        }

        String url = URLs.SEND_MAIL;
        Result result = requestWithRelogin(application, url, params, files);
        // Only scaled copies that differ from the source are deleted, after the request has
        // returned.
        for (File file : toDelFiles) {
            if (null != file) {
                file.delete();
            }
        }
        return result;
    }

	/**
	 * 上传多图
	 * @Title: sendReturnRequest 
	 * @param  appContext
	 * @param  albumProduct
	 * @param  orderId 			
	 * @return Result
	 * @throws Exception
	 */
	public static Result sendReturnRequest(MibabyApplication appContext, ReturnGoods albumProduct,String orderId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", orderId);
		params.put("phone", albumProduct.getContact());
		params.put("content", albumProduct.getContent());
		
		// The count is read once and used both for the name list and for the file loop.
		int imgCount = albumProduct.mImgs.size();
		JSONArray iary = new JSONArray();
		for(int i = 1; i <= imgCount; i ++)
			iary.put(i - 1, "image" + i);
		
		params.put("images", iary.toString());
		
		Map<String, File> files = new HashMap<String, File>();
		
		// 一轮循环用于存储刚刚生成的扩展图片, 上传后删除
		ArrayList<File> generatedExtPics = new ArrayList<File>();
		
		for(int i = 1; i <= imgCount; i ++) {
			 File f = new File(albumProduct.mImgs.get(i - 1).getLocalPath());
			 File tmpFile = ImageUtils.getScaleImage(appContext, f.getAbsolutePath());
			 // The check is written as the positive case: a valid scaled file is attached, and
			 // anything else is logged in the else branch.
			 if(tmpFile != null && tmpFile.exists() && tmpFile.length() > 0){
				 files.put("image" + i, tmpFile);
				 
				 // 缩放生成了新文件时, 上传后删除
				 if(!f.equals(tmpFile))
					 generatedExtPics.add(tmpFile);
			 }else{
				 Loger.e("file-invalid", String.format("%s is invalid", tmpFile == null ? f.getAbsoluteFile() : tmpFile.getAbsoluteFile()));
			 }
		}
		 
		Result result = requestWithRelogin(appContext, "http://api.example/ChildAlbum/reject", params, files);
		
		// 上传后删除临时图片
		for (File tmp : generatedExtPics) {
			if(tmp != null)
				tmp.delete();
		}
		 
		return result;
	}

	
	
	/**
	 * 推送消息接口
	 * @Title: sendTempMessage 
	 * @param  appContext
	 * @param  childId
	 * @param  temperature 			
	 * @return Result
	 * @throws Exception
	 */
	public static Result sendTempMessage(MibabyApplication appContext, String childId, String temperature) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// The temperature goes under child_temperature, as in uploadChildTemp.
		params.put("child_id", childId);
		params.put("child_temperature", temperature);
		return requestWithRelogin(appContext, URLs.PUSH_MESSAGE, params, null);
	}
	
	
	/**
	 * 请求验证码
	 * @Title: sendVerifyCode 
	 * @param  appContext
	 * @param  userPhone 			
	 * @return Result
	 * @throws Exception
	 */
	public static Result sendVerifyCode(MibabyApplication appContext, String userPhone) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Sends only the phone number; resetPWDSendVerifyCode adds resetpwd to a request with the
		// same key.
		params.put("phone_no", userPhone);
		return requestWithRelogin(appContext, "http://api.example/user/verify", params, null);
	}
	
	
	/**
	 * 设置默认收货地址
	 * @Title: setDefaultAddress 
	 * @param  appContext
	 * @param  id
	 * @return Result
	 * @throws Exception
	 */
	public static Result setDefaultAddress(MibabyApplication appContext, String id) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Only the address id is sent.
		params.put("address_id", id);
		return requestWithRelogin(appContext, "http://api.example/Micoin/setDefaultAddress", params, null);
	}
	
	
	/**
	 * 切换线上线下支付
	 * @Title: setOfflinePay 
	 * @param  appContext
	 * @param  paymentId
	 * @param  type
	 * @return Result
	 * @throws Exception
	 */
	public static Result setOfflinePay(MibabyApplication appContext, String paymentId, int type) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// type is an int sent under payoffline_type.
		params.put("payment_id", paymentId);
		params.put("payoffline_type", type);
		return requestWithRelogin(appContext, URLs.SET_OFFLINE_PAY, params, null);
	}
	
	
	/**
	 * 共享动态 接口
	 * @Title: shareDynamic 
	 * @param  appContext
	 * @param  id 			
	 * @return Result
	 * @throws Exception
	 */
	public static Result shareDynamic(MibabyApplication appContext, String id) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Only the dynamic id is sent.
		params.put("dynamic_id", id);
		return requestWithRelogin(appContext, "http://api.example/Dynamic/share", params, null);
	}
	
	
	/**
	 * 共享成长记录 接口
	 * @Title: shareGrow 
	 * @param  appContext
	 * @param  growDetail 
	 * @return Result
	 * @throws Exception
	 */
	public static Result shareGrow(MibabyApplication appContext, GrowDetail growDetail) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// The growth id comes from the detail object.
		params.put("growth_id", growDetail.getId());
		return requestWithRelogin(appContext, "http://api.example/growth/shareEx", params, null);
	}
	
	
	/**
	 * 屏蔽动态
	 * @Title: shieldDynamic 
	 * @param  appContext
	 * @param  kindredId 
	 * @return Result
	 * @throws Exception
	 */
	public static Result shieldDynamic(MibabyApplication appContext, String kindredId) throws Exception{
		Map<String,Object> params = new HashMap<String, Object>();
		// The kindredId argument is sent under dynamic_id.
		params.put("dynamic_id", kindredId);
		return requestWithRelogin(appContext, "http://api.example/Dynamic/shieldDynamic", params, null);
	}
	
	
	/**
	 * 电子钱包显示接口
	 * @Title: showEMoneyBag 
	 * @param  appContext
	 * @param  childId
	 * @return
	 * @throws Exception Result
	 */
	public static Result showEMoneyBag(MibabyApplication appContext, String childId) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Only the child id is sent.
		params.put("child_id", childId);
		return requestWithRelogin(appContext, "http://api.example/BankPay/icbcEaccountIcon", params, null);
	}
	
	
	/**
	 * 教师创建儿童 接口
	 * @Title: teacherCreateChild 
	 * @param  appContext
	 * @param  userId
	 * @param  children
	 * @return Result
	 * @throws Exception
	 */
	public static Result teacherCreateChild(MibabyApplication appContext,String userId,List<UserChild> children) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		JSONArray jarray = new JSONArray();
		for(int i=0;i<children.size();i++){
			JSONObject obj = new JSONObject();
			// Each child becomes one object; put without an index appends, so the array follows
			// list order.
			obj.put("nickName", children.get(i).getChildNickName());
			obj.put("realName", children.get(i).getChildRealName());
			obj.put("gender", children.get(i).getChildGender());
			obj.put("birthday", children.get(i).getChildBirthday());
			obj.put("attendanceNo", children.get(i).getChildAttendNo());
			obj.put("classId", children.get(i).getClassId());
			jarray.put(obj);
		}
		params.put("children", jarray.toString());
		return requestWithRelogin(appContext, URLs.TEACHER_REGISTER_CHILD, params, null);
	}
	
	
	/**
	 * 教师删除用户 接口
	 * @Title: teacherDeleteUser 
	 * @param  appContext
	 * @param  user_id 
	 * @return Result
	 * @throws Exception
	 */
	public static Result teacherDeleteUser(MibabyApplication appContext, String user_id) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Only the user id is sent.
		params.put("user_id", user_id);
		return requestWithRelogin(appContext, URLs.TEACHER_DELETE_USER, params, null);
	}
	
	
	/**
	 *  修改儿童姓名 儿童id 真名
	 * @Title: teacherEdtiChildName 
	 * @param  appContext
	 * @param  childId
	 * @param  realName
	 * @return 
	 * @throws Exception Result
	 */
	public static Result teacherEdtiChildName(MibabyApplication appContext, String childId, String realName) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Sends the child id and new real name; updateRealName sends the same change through the
		// child put endpoint.
		params.put("child_id", childId);
		params.put("real_name", realName);
		return requestWithRelogin(appContext, URLs.TEACHER_CHANGE_CHILDNAME, params, null);
	}
	
	
	/**
	 * 教师添加到校离校记录
	 * @Title: teacherLog 
	 * @param  appContext
	 * @param  childId
	 * @param  remarks
	 * @param  date
	 * @param  type
	 * @param  imgs 		图片路径，没有则为null
	 * @return Result
	 * @throws Exception
	 */
	public static Result teacherLog(MibabyApplication appContext,
			String childId,String remarks,String date,int type,String imgs) throws Exception {
		Map<String,Object>params = new HashMap<String, Object>();
		params.put("child_id", childId);
		params.put("remarks", remarks);
		params.put("date", date);
		params.put("type", type);
		
		Map<String, File> files = new HashMap<String, File>();
		
		// 一轮循环用于存储刚刚生成的扩展图片, 上传后删除
		ArrayList<File> generatedExtPics = new ArrayList<File>();
		// With no image path, neither the images field nor a file is sent; a path whose scaled
		// file is invalid also sends neither.
		if(imgs != null){
			File f = new File(imgs);
			File tmpFile = ImageUtils.getScaleImage(appContext, f.getAbsolutePath());
			
			 if(tmpFile != null && tmpFile.exists() && tmpFile.length() > 0){
				 params.put("images", "image1");
				 files.put("image1", tmpFile);
				 
				 // 缩放生成了新文件时, 上传后删除
				 if(!f.equals(tmpFile))
					 generatedExtPics.add(tmpFile);
			 }
		}

		 
		Result result = requestWithRelogin(appContext, "http://api.example/attendance/addTeacherLog", params, files);
		
		// 上传后删除临时图片
		for (File tmp : generatedExtPics) {
			if(tmp != null)
				tmp.delete();
		}
		
		return result;
	}
	
	
	/**
	 * 教师注册用户 接口
	 * @Title: teacherRegisterUser 
	 * @param  appContext
	 * @param  phone
	 * @param  name
	 * @param  gender
	 * @return Result
	 * @throws Exception
	 */
	public static Result teacherRegisterUser(MibabyApplication appContext,String phone,String name,String gender) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Sends phone, name and gender as given.
		params.put("phone", phone);
		params.put("name", name);
		params.put("gender", gender);
		return requestWithRelogin(appContext, URLs.TEACHER_REGISTER_USER, params, null);
	}
	
	
	/**
	 * 敏感词检查 接口
	 * @Title: toCheckSensitive 
	 * @param  appContext
	 * @param  content
	 * @param  schoolId
	 * @param  chatId
	 * @param  type
	 * @return Result
	 * @throws Exception
	 */
	public static Result toCheckSensitive(MibabyApplication appContext,String content,String schoolId,String chatId,int type) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// type is an int sent as its decimal text.
		params.put("content", content);
		params.put("school_id", schoolId);
		params.put("chat_id", chatId);
		params.put("type", type);
		return requestWithRelogin(appContext, "http://api.example/bureau/filter", params, null);
	}
	
	
	/**
	 * 取消点赞 接口
	 * @Title: unLikeCircle 
	 * @param  appContext
	 * @param  circleId
	 * @param  position
	 * @return Result
	 * @throws Exception
	 */
	public static Result unLikeCircle(MibabyApplication appContext, String circleId, int position) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("pz_id", circleId);
		// param is always 0; the position argument is not sent.
		params.put("param", 0);
		return requestWithRelogin(appContext, "http://api.example/parentingZone/cancelLike", params, null);
	}
	
	
	/**
	 * 修改用户背景图片接口
	 * @Title: upDateDynamicBgImage 
	 * @param  appContext
	 * @param  imgPath
	 * 			上传的图片路径
	 * @return Result
	 * @throws Exception
	 */
	public static Result upDateDynamicBgImage(MibabyApplication appContext, String imgPath) throws Exception {
		Map<String, File> files = new HashMap<String, File>();
		File f = new File(imgPath);
		files.put("background", f);
		// params is null, so the body holds the background file and, for a logged-in user, the
		// sid.
		return requestWithRelogin(appContext, "http://api.example/user/background", null, files);
	}
	
	
	/**
	 * 检查app是否有新版本
	 * @Title: updateApp 
	 * @param  appContext
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateApp(MibabyApplication appContext) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// type is always "0".
		params.put("type", "0");
		return requestWithRelogin(appContext, "http://api.example/version/get", params, null);
	}
	
	
	/**
	 * 解除关联关系接口
	 * @Title: updateCancleRelation 
	 * @param  appContext
	 * @param  userId
	 * 			儿童id
	 * @param  frinedId
	 * 			关联对象的id
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateCancleRelation(MibabyApplication appContext, String userId, String frinedId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The userId argument goes under child_id.
		params.put("child_id", userId);
		params.put("friend_id", frinedId);
		return requestWithRelogin(appContext, "http://api.example/apply/deleteRelation", params, null);
	}
	
	
	/**
	 * 更新背景图片接口
	 * @Title: updateChildBgImage 
	 * @param  appContext
	 * @param  imgPath
	 * 			上传的图片路径
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateChildBgImage(MibabyApplication appContext, String imgPath) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The child is always the current child.
		params.put("child_id", appContext.getCurrentChild().getId());
		
		Map<String, File> files = new HashMap<String, File>();
		files.put("background", new File(imgPath));
		
		return requestWithRelogin(appContext, "http://api.example/child/background", params, files);
	}
	
	
	/**
	 * 更新孩子性别接口
	 * @Title: updateChildGender 
	 * @param  appContext
	 * @param  sex
	 * @param  childId
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateChildGender(MibabyApplication appContext,String sex,String childId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", childId);
		// The child put endpoint takes one field at a time as k and v; updateChildName,
		// updateChildage and updateRealName use the same pattern.
		params.put("k", "gender");
		params.put("v", sex);
		return requestWithRelogin(appContext, "http://api.example/child/put", params, null);
	}
	
	
	/**
	 * 更新儿童nick name接口
	 * @Title: updateChildName
	 * @param  appContext
	 * @param  nickName
	 * @param  childId
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateChildName(MibabyApplication appContext,String nickName,String childId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", childId);
		params.put("k", "name");
		params.put("v", nickName);
		return requestWithRelogin(appContext, "http://api.example/child/put", params, null);
	}
	
	
	/**
	 * 更新孩子图标接口
	 * @Title: updateChildPortrait 
	 * @param  appContext
	 * @param  imgPath
	 * 			上传的图片路径
	 * @param  childId
	 * 			儿童id
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateChildPortrait(MibabyApplication appContext, String imgPath, String childId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", childId);
		
		Map<String, File> files = new HashMap<String, File>();
		// The file goes under the part name portrait.
		files.put("portrait", new File(imgPath));
		
		return requestWithRelogin(appContext, "http://api.example/child/upload", params, files);
	}
	
	
	/**
	 * 更新孩子生日接口
	 * @Title: updateChildage 
	 * @param  appContext
	 * @param  birthDay
	 * @param  childId
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateChildage(MibabyApplication appContext,String birthDay,String childId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", childId);
		params.put("k", "birthday");
		params.put("v", birthDay);
		return requestWithRelogin(appContext, "http://api.example/child/put", params, null);
	}
	
	
	/**
	 * 地区更换,同步功能
	 * @Title: updateDistrict 
	 * @param  appContext
	 * @param  childId
	 * 			儿童的childId
	 * @param  districtCode
	 * 			更改后的城区代码
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateDistrict(MibabyApplication appContext, String childId,String districtCode) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("child_id", childId);
		// The district code goes under area_id.
		params.put("area_id", districtCode);
		return requestWithRelogin(appContext, URLs.GET_UPLOAD_DISTRICT, params, null);
	}
	
	
	/**
	 * 更新动态空间背景图片接口
	 * @Title: updateDynamicChildBgImage 
	 * @param  appContext
	 * @param  imgPath
	 * 			上传的图片路径
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateDynamicChildBgImage(MibabyApplication appContext, String imgPath) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", appContext.getDynamicChild().getId());
		// type "1" and the dynamic child's id set this apart from updateChildBgImage, which posts
		// to the same endpoint without type.
		params.put("type", "1");
		
		Map<String, File> files = new HashMap<String, File>();
		files.put("background", new File(imgPath));
		
		return requestWithRelogin(appContext, "http://api.example/child/background", params, files);
	}
	
	
	/**
	 * 更改密码
	 * @Title: updatePassword 
	 * @param  appContext
	 * @param  pwd
	 * @return  Result
	 * @throws Exception
	 */
	public static Result updatePassword(MibabyApplication appContext,String pwd) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The user put endpoint also takes k and v, with the sid sent as an explicit field too.
		params.put("sid", appContext.getSid());
		params.put("k", "password");
		// The password is sent as given.
		params.put("v", pwd);
		return requestWithRelogin(appContext, "http://api.example/user/put", params, null);
	}
	
	
	/**
	 * 修改儿童真实姓名接口
	 * @Title: updateRealName 
	 * @param  appContext
	 * @param  description
	 * @param  childId
	 * @return  Result
	 * @throws Exception
	 */
	public static Result updateRealName(MibabyApplication appContext,String description,String childId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("child_id", childId);
		params.put("k", "real_name");
		params.put("v", description);
		return requestWithRelogin(appContext, "http://api.example/child/put", params, null);
	}
	
	
	/**
	 *  更改用户昵称
	 * @Title: updateUserName 
	 * @param  appContext
	 * @param  nickName
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateUserName(MibabyApplication appContext, String nickName) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", appContext.getSid());
		params.put("k", "name");
		params.put("v", nickName);
		return requestWithRelogin(appContext, "http://api.example/user/put", params, null);
	}
	
	
	/**
	 * 更新用户头像接口
	 * @Title: updateUserPortrait 
	 * @param  appContext
	 * @param  imgPath
	 * 			上传的图片路径
	 * @return Result
	 * @throws Exception
	 */
	public static Result updateUserPortrait(MibabyApplication appContext, String imgPath) throws Exception {
		Map<String, File> files = new HashMap<String, File>();
		File f = new File(imgPath);
		files.put("portrait", f);
		// params is null, so the body holds the portrait file and, for a logged-in user, the sid.
		return requestWithRelogin(appContext, "http://api.example/user/upload", null, files);
	}
	
	
	/**
	 * 体温模块上传接口
	 * @Title: uploadChildTemp 
	 * @param  appContext
	 * @param  childId
	 * @param  temperature
	 * @return  
	 * @throws Exception Result
	 */
	public static Result uploadChildTemp(MibabyApplication appContext,String childId,String temperature) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Same two fields as sendTempMessage, sent to URLs.UPLOAD_CHILDTEMP.
		params.put("child_id", childId);
		params.put("child_temperature", temperature);
		return requestWithRelogin(appContext, URLs.UPLOAD_CHILDTEMP, params, null);
	}
	
	
	/**
	 * 成长记录上传视频成功，保存视频信息
	 * @Title: uploadQupaiVideoInfo 
	 * @param  appContext
	 * @param  growthId
	 * @param  batch_id
	 * @param  url
	 * @param  image_url
	 * @return
	 * @throws Exception Result
	 */
	public static Result uploadQupaiVideoInfo(MibabyApplication appContext,
			String growthId,String batch_id,String url,String image_url) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The growth id, batch id and both addresses are sent as given.
		params.put("growth_id", growthId);
		params.put("batch_id", batch_id);
		params.put("url", url);
		params.put("image_url", image_url);
		return requestWithRelogin(appContext, "http://api.example/growth/updateSequelYun", params, null);
	}
	
	
	/**
	 * 上传食谱图片接口
	 * @Title: uploadRecipeImage 
	 * @param  appContext
	 * @param  menuImage
	 * @param  menuDate
	 * @param  schoolId
	 * @return Result
	 * @throws Exception
	 */
	public static Result uploadRecipeImage(MibabyApplication appContext,ImageInfo menuImage,String menuDate,String schoolId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, File> files = new HashMap<String, File>();
		params.put("date", menuDate);
		params.put("school_id", schoolId);
		
		// 这里对上传的图片进行压缩
		File f = new File(menuImage.getLocalPath());
		// getScaledImage returns a path string, which is wrapped in a File for the image part.
		String pathStr = ImageUtils.getScaledImage(appContext, f.getAbsolutePath());
		files.put("image", new File(pathStr));
		
		return requestWithRelogin(appContext, URLs.UPLOAD_RECEIPE_IMAGE, params, files);
	}
	
	/**
	 * 用户签到接口
	 * @Title: userSignin 
	 * @param  appContext
	 * @return Result
	 * @throws Exception
	 */
	public static Result userSignin(MibabyApplication appContext) throws Exception {
		// Sends no fields; only the sid part goes out for a logged-in user.
		return requestWithRelogin(appContext, "http://api.example/User/signin", null, null);
	}
	
	
	/**
	 * 校验验证码接口
	 * @Title: validateCaptcha 
	 * @param  appContext
	 * @param  phone
	 * @param  code
	 * @return Result
	 * @throws Exception
	 */
	public static Result validateCaptcha(MibabyApplication appContext, String phone, String code) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the phone number and code as given.
		params.put("phone", phone);
		params.put("code", code);
		return requestWithRelogin(appContext, "http://api.example/user/validateCaptcha", params, null);
	}
	
	
	/**
	 * 验证手机号接口
	 * @Title: validatePhone 
	 * @param  appContext
	 * @param  userPhone 			
	 * @return Result
	 * @throws Exception
	 */
	public static Result validatePhone(MibabyApplication appContext, String userPhone) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Sends only the phone number.
		params.put("phone", userPhone);
		return requestWithRelogin(appContext, "http://api.example/user/validatePhone", params, null);
	}
	
	
	/**
	 * 用户注销接口
	 * @Title: writeOff 
	 * @param  appContext
	 * @param  userId
	 * @return
	 * @throws Exception Result
	 */
	public static Result writeOff(MibabyApplication appContext,String userId) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("user_no", userId);
		// Posts through OkHttpUtil with the given application rather than through
		// requestWithRelogin.
		return OkHttpUtil.http_post(appContext, URLs.USER_CANCELATION, params, null);
	}
	
	
	/**
	 * 获取班级相册接口
	 * @Title: getAlbums 
	 * @param  appContext
	 * @param  classId
	 * @param  pageIndex
	 * @return Result
	 * @throws Exception
	 */
	public static Result getAlbums(MibabyApplication appContext,String classId,int pageIndex) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the class id with the page index.
		params.put("class_id", classId);
		params.put("page", pageIndex);
		return requestWithRelogin(appContext, "http://api.example/album/get", params, null);
	}
	
	
	/**
	 * 获取儿童信息接口
	 * @Title: getChild 
	 * @param  appContext
	 * @param  childId
	 * @return Result
	 * @throws Exception
	 */
	public static Result getChild(MibabyApplication appContext,String childId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends only the child id.
		params.put("child_id", childId);
		return requestWithRelogin(appContext, "http://api.example/child/getDetailed", params, null);
	}
	
	
	/**
	 * 教师获取班级成员接口
	 * @Title: getClassChildren 
	 * @param  appContext
	 * @param  classId
	 * @return Result
	 * @throws Exception
	 */
	public static Result getClassChildren(MibabyApplication appContext, String classId) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Sends only the class id.
		params.put("class_id", classId);
		return requestWithRelogin(appContext, "http://api.example//growth/getByTeacher", params, null);
	}
	
	
	/**
	 * 班级通知列表分页获取
	 * @Title: getNotices 
	 * @param  appContext
	 * @param  classId
	 * @param  page
	 * @return Result
	 * @throws Exception
	 */
	public static Result getNotices(MibabyApplication appContext, String classId,int page) throws Exception {
		Map<String,Object>params = new HashMap<String, Object>();
		// Sends the class id with the page number.
		params.put("class_id", classId);
		params.put("page", page);
		return requestWithRelogin(appContext, "http://api.example/notice/get", params, null);
	}
	
	
	/**
	 * 获取学校信息接口
	 * @Title: getSchool 
	 * @param  appContext
	 * @param  childId
	 * @return
	 * @throws Exception Result
	 */
	public static Result getSchool(MibabyApplication appContext,String childId) throws Exception{
		Map<String,Object> params = new HashMap<String, Object>();
	    // The childId argument is sent as school_id.
	    params.put("school_id", childId);
	    return requestWithRelogin(appContext, "http://api.example/school/get", params, null);
	}
	
	
	/**
	 * 发布通知接口  (发表/编辑notice)
	 * @Title: postNotice 
	 * @param  appContext
	 * @param  classId
	 * @param  notice
	 * @param  type
	 * @return Result
	 * @throws Exception
	 */
	@SuppressLint("SimpleDateFormat")
	public static Result postNotice(MibabyApplication appContext, String classId, ClassNotice notice, int type) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("type", type);
		params.put("class_id", classId);
		params.put("title", notice.getTitle());
		params.put("notice", notice.getContent());
		params.put("replyType", notice.getReplyType());
		
		
		// 闹钟设置: 没有闹钟时传0
		Date alarmTime = notice.getAlarmTime();
		if(alarmTime != null){
			// The alarm is formatted as a four-digit year, month, day, 24-hour hour and minute,
			// separated by dashes, a space and a colon.
			String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(alarmTime);
			
			params.put("alarmTime", strTime);
		}else
			params.put("alarmTime", 0);
		
		// The image count is read once and used for both the name list and the file loop.
		int imgCount = notice.mImgs.size();
		JSONArray iary = new JSONArray();
		for(int i = 1; i <= imgCount; i ++)
			iary.put(i - 1, "image" + i);
		
		params.put("images", iary.toString());
		
		Map<String, File> files = new HashMap<String, File>();
		
		// 一轮循环用于存储刚刚生成的扩展图片, 上传后删除
		ArrayList<File> generatedExtPics = new ArrayList<File>();
		
		for(int i = 1; i <= imgCount; i ++) {
			 File f = new File(notice.mImgs.get(i - 1).getLocalPath());
			 File tmpFile = ImageUtils.getScaleImage(appContext, f.getAbsolutePath());
			 if(tmpFile != null && tmpFile.exists() && tmpFile.length() > 0){
				 files.put("image" + i, tmpFile);
				 
				 // 缩放生成了新文件时, 上传后删除
				 if(!f.equals(tmpFile))
					 generatedExtPics.add(tmpFile);
			 }else{
				 Loger.e("file-invalid", String.format("%s is invalid", tmpFile == null ? f.getAbsoluteFile() : tmpFile.getAbsoluteFile()));
			 }
		}
		 
		
		// 音频支持
		int audioCount = notice.getAudios().size();
		JSONArray aariy = new JSONArray();
		for(int i = 1; i <= audioCount; i ++) {
			AudioInfo ai = notice.getAudios().get(i - 1);
			JSONObject j = new JSONObject();
			j.put("name", "audio" + i);
			j.put("length", ai.getLength());
			
			aariy.put(i - 1, j);
		}
		
		params.put("audios", aariy.toString());
		
		for(int i = 1; i <= audioCount; i ++) {
			 File f = new File(notice.getAudios().get(i - 1).getFile());
			 // Each audio file goes under the audioN name its metadata entry carries.
			 files.put("audio" + i, f);
		}
		
		
		// The temporary image copies exist for the whole upload and are deleted only afterwards.
		Result result = requestWithRelogin(appContext, "http://api.example/notice/post", params, files);
		
		// 上传后删除临时图片
		for (File tmp : generatedExtPics) {
			if(tmp != null)
				tmp.delete();
		}
		
		return result;
	}
	
	
	/**
	 * 分页获取成长日志
	 * @Title: getGrows 
	 * @param  appContext
	 * @param  childId
	 * @param  pageIndex
	 * @return Result
	 * @throws Exception
	 */
	public static Result getGrows(MibabyApplication appContext, String childId, int pageIndex) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Sends the child id with the page index.
		params.put("child_id", childId);
		params.put("page", pageIndex);
		return requestWithRelogin(appContext, "http://api.example/growth/get", params, null);
	}
	
	
	/**
	 *  获取政策通知回复 接口
	 * @Title: getPolicyReply 
	 * @param  appContext
	 * @param  id
	 * @param  pageIndex
	 * @return Result
	 * @throws Exception
	 */
	public static Result getPolicyReply(MibabyApplication appContext,String id,int pageIndex) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		// Sends the notice id and page, without the school_id that the four-argument
		// getPolicyReply adds.
		params.put("notice_id", id);
		params.put("page", pageIndex);
		return requestWithRelogin(appContext, "http://api.example/PolicyNotice/getReply", params, null);
	}
	
	
	/**
	 * 分页获取成长日志
	 * @Title: getGrows 
	 * @param  appContext
	 * @param  childInfos
	 * @param  pageIndex
	 * @return Result
	 * @throws Exception
	 */
	public static Result getGrows(MibabyApplication appContext, List<ChildInfo> childInfos, int pageIndex) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// child_id carries a JSON array of the children's ids in list order; an empty list sends
		// "[]".
		JSONArray iary = new JSONArray();
		for(int i = 0; i < childInfos.size(); i ++)
			iary.put(i, childInfos.get(i).getId());
		
		params.put("child_id", iary.toString());
		
		return requestWithRelogin(appContext, "", params, null);
	}
	
	/**
	 * represents the params to request for api
	 *
	 */
	public static class ParamsInfo{
		/**
		 * Holds the arguments of one request in public fields, plus a second set of backup fields.
		 * Fields start as a null application, an empty url and empty maps.
		 */
		public MibabyApplication appContext = null;
		public String url = "";
		public Map<String, Object> params = new HashMap<String, Object>();
		public Map<String, File> files = new HashMap<String, File>();
		
		/**
		 * The backup fields stay null until setParamsBackup or one of their setters fills them.
		 */
		public MibabyApplication appContext_backup;
		public String url_backup;
		public Map<String, Object> params_backup;
		public Map<String, File> files_backup;
		
		/**
		 * Copies references, not map contents, so later changes to the maps show through both the
		 * working and the backup fields.
		 */
		public void setParamsBackup() {
			this.appContext_backup = appContext;
			this.url_backup = url;
			this.params_backup = params;
			this.files_backup = files;
		}
		
		/**
		 * True until setParamsBackup has run with a non-null application, url and params;
		 * files_backup is not checked, so a null file map still counts as set.
		 */
		public boolean isParamsNUll() {
			return this.appContext_backup == null || this.url_backup == null || this.params_backup == null;
		}
		
		public MibabyApplication getAppContext() {
			return appContext;
		}
		
		public void setAppContext(MibabyApplication appContext) {
			this.appContext = appContext;
		}
		
		public MibabyApplication getAppContext_backup() {
			return appContext_backup;
		}

		public void setAppContext_backup(MibabyApplication appContext_backup) {
			this.appContext_backup = appContext_backup;
		}

		public String getUrl() {
			return url;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
		
		public String getUrl_backup() {
			return url_backup;
		}

		public void setUrl_backup(String url_backup) {
			this.url_backup = url_backup;
		}

		public Map<String, Object> getParams() {
			return params;
		}
		
		/**
		 * Sets all four working fields at once and leaves the backups as they were.
		 */
		public void setParams(MibabyApplication appContext, String url, Map<String, Object> params, Map<String, File> files) {
			this.appContext = appContext;
			this.url = url;
			this.params = params;
			this.files = files;
		}
		
		public Map<String, Object> getParams_backup() {
			return params_backup;
		}

		public void setParams_backup(Map<String, Object> params_backup) {
			this.params_backup = params_backup;
		}

		/**
		 * Replaces only the field map; the application, url and files stay as they were.
		 */
		public void setParams(Map<String, Object> params) {
			this.params = params;
		}

		public Map<String, File> getFiles() {
			return files;
		}

		public void setFiles(Map<String, File> files) {
			this.files = files;
		}

		public Map<String, File> getFiles_backup() {
			return files_backup;
		}

		public void setFiles_backup(Map<String, File> files_backup) {
			this.files_backup = files_backup;
		}
	}
	
	
	/**
	 * 上传图片接口
	 * @Title: uploadImage_post_string 
	 * @param  appContext
	 * @param  params
	 * @param  files
	 * @param  httppost
	 * @param  client 			
	 * @return String
	 * @throws Exception
	 */
	public static String uploadImage_post_string(MibabyApplication appContext, Map<String, Object> params,
									 Map<String, File> files,PostMethod httppost, HttpClient client) throws Exception{
		// The same fail-fast network check as httpPost.
		if(!appContext.isNetworkConnected())
			throw new Exception();
		String response = null;

		// 创建POST请求的表单，其中包含参数
		int totalLen = 0;
		// Counts one part per field and per file, then one more for the sid when logged in.
		if(params != null)
			totalLen += params.size();
		if(files != null)
			totalLen += files.size();

		// 已登录时还需要加上sid
		if(appContext.isLogined())
			totalLen ++;

		Part[] parts = new Part[totalLen];
		int index = 0;
		if(params != null){
			Iterator<String> it = params.keySet().iterator();
			String key = null;
			while(it.hasNext()){
				key = it.next();
				// Values become text through String.valueOf, as in httpPost.
				parts[index++] = new StringPart(key,String.valueOf(params.get(key)),UTF_8);
			}
		}
		if(files != null){
			Iterator<String> it = files.keySet().iterator();
			String key = null;
			while(it.hasNext()){
				key = it.next();
				try {
					// index++ is evaluated before the FilePart constructor runs, so a missing file
					// still uses up its slot, as in httpPost.
					parts[index++] = new FilePart(key,files.get(key));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// The sid takes the slot after all fields and files.
		if(appContext.isLogined())
			parts[index] = new StringPart("sid", appContext.getSid());
		// 线程被中断时停止
		if(Thread.currentThread().isInterrupted())
			return null;
		// No headers are set here; the caller's PostMethod must already carry any Cookie and
		// User-Agent it needs, such as those set by getHttpPost.
		httppost.setRequestEntity(new MultipartRequestEntity(parts,httppost.getParams()));
		// Uses the caller's client, so its timeouts and connection manager apply, such as those
		// from getUpLoadHttpClient.
		int statusCode = client.executeMethod(httppost);

		// A status other than 200 is logged and thrown as a plain Exception.
		if(statusCode != HttpStatus.SC_OK){
			Loger.e("statusCode", String.valueOf(statusCode));
			throw new Exception();
		}
		
		if(statusCode == HttpStatus.SC_OK){
			// Cookies come from the caller's client state, which can also hold cookies from
			// earlier requests on the same client.
			Cookie[] cookies = client.getState().getCookies();
			String tmpcookies = "";
			for (Cookie ck : cookies) {
				tmpcookies += ck.toString()+";";
			}
			//保存cookie
			if(appContext != null && tmpcookies != ""){
				appContext.setProperty("cookie", tmpcookies);
				cookie = tmpcookies;
			}

		}
		//获取返回值
		response = httppost.getResponseBodyAsString();
		httppost.releaseConnection();

		// Strips control characters the same way httpPost does before the body is returned.
		return  response.replaceAll("\\p{Cntrl}", "");
	}
}

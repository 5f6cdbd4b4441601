package com.elneto.mibaby.api;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.me.bean.Message;
import com.elneto.mibaby.medicine.bean.MedicineBean;
import com.elneto.mibaby.utils.CryptoUtils;
import com.elneto.mibaby.utils.GetEinfo;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {
    public static final String ASC = "ascend";
    public static final String DESC = "descend";
    public final static int RETRY_TIME = 1;
    public final static String UTF_8 = "UTF-8";
    public static String cookie;
    public static String userAgent;
    public static long pushtime;
    public static long time;

    public static Result ClikcIn(MibabyApplication appContext, String school_id, String user_id, String child_id, String firmware_sn) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("school_id", school_id);
        params.put("user_id", user_id);
        params.put("child_id", child_id);
        params.put("firmware_sn", firmware_sn);

        return requestWithRelogin(appContext, URLs.CLICK_IN, params, null);
    }

    public static Result WXPayResult(MibabyApplication appContext, String out_trade_no) throws Exception {
        String url = "http://api.kindergarten.example/pay/wxpay";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("out_trade_no", out_trade_no);
        params.put("appStore", 1);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result WXPayMiLiResult(MibabyApplication appContext, String out_trade_no) throws Exception {
        String url = "http://api.kindergarten.example/Micoin/checkCharge";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("out_trade_no", out_trade_no);
        params.put("payment_way", "weixinPay");
        params.put("appStore", 1);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result WXPayAlbumResult(MibabyApplication appContext, String out_trade_no) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/checkPayment";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("out_trade_no", out_trade_no);
        params.put("payment_way", "weixinPay");
        params.put("appStore", 1);

        return requestWithRelogin(appContext, url, params, null);
    }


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
        if (!appContext.isNetworkConnected()) {
            throw new Exception();
        }
        String cookie = getCookie(appContext);
        String userAgent = getUserAgent(appContext);

        int length = (params == null ? 0 : params.size()) + (files == null ? 0 : files.size());
        // a logged-in user sends an extra "sid" part
        Part[] parts = new Part[appContext.isLogined() ? length + 1 : length];
        int i = 0;
        if (params != null) {
            for (String name : params.keySet()) {
                parts[i] = new StringPart(name, String.valueOf(params.get(name)), UTF_8);
                i++;
            }
        }
        if (files != null) {
            for (String name : files.keySet()) {
                try {
                    parts[i] = new FilePart(name, files.get(name));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        if (appContext.isLogined()) {
            parts[i] = new StringPart("sid", appContext.getSid());
        }

        PostMethod httpPost = null;
        String responseBody = "";
        try {
            HttpClient httpClient = getHttpClient();
            httpPost = getHttpPost(url, cookie, userAgent);
            httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));
            int statusCode = httpClient.executeMethod(httpPost);
            if (statusCode != 200) {
                Loger.e("statusCode", String.valueOf(statusCode));
                throw new Exception();
            }
            if (statusCode == 200) {
                Cookie[] cookies = httpClient.getState().getCookies();
                String tmpcookies = "";
                for (int j = 0; j < cookies.length; j++) {
                    tmpcookies = tmpcookies + cookies[j].toString() + ";";
                }
                if (appContext != null && tmpcookies != "") {
                    appContext.setProperty("cookie", tmpcookies);
                    ApiClient.cookie = tmpcookies;
                }
            }
            responseBody = httpPost.getResponseBodyAsString();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpPost.releaseConnection();
        }
        return responseBody.replaceAll("\\p{Cntrl}", "");
    }

    /**
     * Posts the request; when the session has expired (code 10031) logs in again with the saved
     * account and repeats the request once.
     */
    public static Result requestWithRelogin(MibabyApplication appContext, String url, Map<String, Object> params, Map<String, File> files) throws Exception {
        Result result = Result.parse(httpPost(appContext, url, params, files));
        if (result != null && "10031".equals(result.getCode())) {
            SharedPreferences preferences = appContext.getSharedPreferences("mibaby_private", 0);
            String uid = preferences.getString("uid", "");
            String encodedPwd = preferences.getString("pwd", "");
            if (!StringUtils.isEmpty(uid) && !StringUtils.isEmpty(encodedPwd)) {
                String pwd = CryptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", encodedPwd);
                String einfo = GetEinfo.getEinfo(appContext);
                Map<String, Object> loginParams = new HashMap<String, Object>();
                loginParams.put("phone_no", uid);
                loginParams.put("password", pwd);
                loginParams.put("einfo", einfo);
                result = Result.parse(httpPost(appContext, "http://api.kindergarten.example/user/login", loginParams, null));
                if (result != null && "10018".equals(result.getCode())) {
                    UserInfo info = appContext.setUser((JSONObject) result.entity);
                    appContext.saveUserPerferences(uid, pwd, info.getRealName(), info.getIdCardNum(),
                            info.isOssKey(), info.isSequelKey());
                    appContext.saveSysData(info);
                    appContext.saveConfig(info);
                    result = Result.parse(httpPost(appContext, url, params, files));
                } else {
                    Loger.d("ApiClient http_post ",
                            "\u65e0\u6cd5\u81ea\u52a8\u767b\u5f55\uff0c\u81ea\u52a8\u767b\u5f55\u5931\u8d25");
                    Toast.makeText(appContext,
                            "\u65e0\u6cd5\u81ea\u52a8\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
                    appContext.clear("");
                }
            } else {
                Loger.d("ApiClient http_post ",
                        "\u65e0\u6cd5\u81ea\u52a8\u767b\u5f55\uff0c\u65e0\u6cd5\u83b7\u53d6\u4fdd\u5b58\u7684\u7528\u6237\u540d\u548c\u5bc6\u7801");
                Toast.makeText(appContext, "\u65e0\u6cd5\u81ea\u52a8\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                        Toast.LENGTH_LONG).show();
                appContext.clear("");
            }
        }
        return result;
    }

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

    public static Result addToGrowth(MibabyApplication appContext, String album_id, String image_id, String child_id, String title) throws Exception {
        String url = "http://api.kindergarten.example/album/addToGrowth";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", album_id);
        params.put("image_id", image_id);
        params.put("child_id", child_id);
        params.put("title", title);

        return requestWithRelogin(appContext, url, params, null);
    }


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

    public static Result checkAlbum(MibabyApplication appContext, String order_id) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/checkAlbum";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", order_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result addIdentity(MibabyApplication appContext, String name, String real_name, String id_no) throws Exception {
        String url = URLs.ADD_IDENTITY;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("real_name", real_name);
        params.put("idcard_no", id_no);

        return requestWithRelogin(appContext, url, params, null);
    }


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
        int i;

        params.put("child_id", child_id);
        params.put("appoint_time", bean.getApplyTime());
        params.put("content", bean.getContent());

        for(i = 1; i <= bean.medicineImages.size(); i++) {
            images.put(i - 1, "image" + i);
        }
        params.put("images", images.toString());

        Map<String, File> files = new HashMap<String, File>();
        List<File> scaledFiles = new ArrayList<File>();
        for(i = 1; i <= bean.medicineImages.size(); i++) {
            File originalFile = new File(bean.medicineImages.get(i - 1).getLocalPath());
            File scaledFile = ImageUtils.getScaleImage(appContext, originalFile.getAbsolutePath());
            if (scaledFile == null || !scaledFile.exists() || scaledFile.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", scaledFile == null ? originalFile.getAbsoluteFile() : scaledFile.getAbsoluteFile()));
                continue;
            }

            files.put("image" + i, scaledFile);
            if (!originalFile.equals(scaledFile)) {
                scaledFiles.add(scaledFile);
            }
        }

        Result result = requestWithRelogin(appContext, url, params, files);
        for (File file : scaledFiles) {
            if (file != null) {
                file.delete();
            }
        }

        return result;
    }

    public static Result confirmMedicineTask(MibabyApplication appContext, String medicine_id, String confirm_time, MedicineBean bean) throws Exception {
        String url = URLs.CONFIRM_MEDICINE_TASK;

        Map<String, Object> params = new HashMap<String, Object>();
        JSONArray images = new JSONArray();
        params.put("medicine_id", medicine_id);
        params.put("confirm_time", confirm_time);

        int i;
        for (i = 1; i <= bean.medicineImages.size(); i++) {
            images.put(i - 1, "image" + i);
        }
        params.put("images", images.toString());

        Map<String, File> files = new HashMap<String, File>();
        List<File> scaledFiles = new ArrayList<File>();
        for(i = 1; i <= bean.medicineImages.size(); i++) {
            File originalFile = new File(bean.medicineImages.get(i - 1).getLocalPath());
            File scaledFile = ImageUtils.getScaleImage(appContext, originalFile.getAbsolutePath());
            if (scaledFile == null || !scaledFile.exists() || scaledFile.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", scaledFile == null ? originalFile.getAbsoluteFile() : scaledFile.getAbsoluteFile()));
                continue;
            }

            files.put("image" + i, scaledFile);
            if (!originalFile.equals(scaledFile)) {
                scaledFiles.add(scaledFile);
            }
        }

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

        JSONArray children_id_array = new JSONArray();
        for (int i = 0; i < children.size(); i++) {
            children_id_array.put(i, children.get(i));
        }
        params.put("childrenIds", children_id_array.toString());
        params.put("reason", "批量操作");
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
        params.put("type", user_type);
        params.put("child_id", child_id);
        params.put("address", address);
        params.put("native_place", native_place);
        params.put("is_quarantine", is_quarantine);
        params.put("temperature", temperature);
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
        params.put("data", data.toString());

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result beginAlbumEdit(MibabyApplication appContext, String album_id) throws Exception {
        String url = URLs.BEGIN_EDIT_ALBUM;

        Map<String, Object> params = new HashMap<String, Object>();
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
        params.put("item_id", item_id);
        params.put("batch_id", batch_id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cancelReturnGoods(MibabyApplication appContext, String rejected_id) throws Exception {
        String url = "http://api.kindergarten.example/ChildAlbum/rejectCancel";

        Map<String, Object> params = new HashMap<String, Object>();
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
        params.put("cover_color", cover_color);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result changePayStat(MibabyApplication appContext, String payment_id, int type) throws Exception {
        String url = "http://api.kindergarten.example/charge/postStat";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("payment_id", payment_id);
        params.put("type", type);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result circleChangeBg(MibabyApplication appContext, String imagePath) throws Exception {
        String url = "http://api.kindergarten.example/parentingZone/editBackground";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", "image");

        Map<String, File> files = new HashMap<String, File>();
        files.put("image", new File(imagePath));

        return requestWithRelogin(appContext, url, params, files);
    }

    public static Result circleGet(MibabyApplication appContext, int page) throws Exception {
        String url = "http://api.kindergarten.example/parentingZone/get";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result circlePersonalGet(MibabyApplication appContext, String user_id, int page) throws Exception {
        String url = "http://api.kindergarten.example/parentingZone/getOneList";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user_id);
        params.put("page", page);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result classCircleChangeBgImage(MibabyApplication appContext, String imagePath) throws Exception {
        String url = "http://api.kindergarten.example/Class/changePhoto";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("class_id", appContext.getUser_2().getCurrentClass().getId());
        params.put("name", "image");

        Map<String, File> files = new HashMap<String, File>();
        files.put("image1", new File(imagePath));

        return requestWithRelogin(appContext, url, params, files);
    }

    public static void cleanCookie() {
        cookie = "";
    }

    public static Result clearUser(MibabyApplication appContext, String name, String password) throws Exception {
        String url = "http://api.kindergarten.example/user/resetUser";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("password", password);
        params.put("name", name);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result clickAD(MibabyApplication appContext, String id) throws Exception {
        String url = URLs.CLICK_AD;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("adv_id", id);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cmb(MibabyApplication appContext, String OrderNo, String school_id, String money) throws Exception {
        String url = URLs.CMB_PAY_INFO;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OrderNo", OrderNo);
        params.put("school_id", school_id);
        params.put("money", money);

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result cmbH5(MibabyApplication appContext, String OrderNo, String school_id, String money) throws Exception {
        String url = URLs.CMB_PAY_INFO_H5;

        Map<String, Object> params = new HashMap<String, Object>();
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
        params.put("author", singer);
        params.put("icon", "");
        params.put("url", "");

        return requestWithRelogin(appContext, url, params, null);
    }

    public static Result commentDynamic(MibabyApplication appContext, String root_id, String reply_id, String reply_type, String content) throws Exception {
        String url = "http://api.kindergarten.example/Dynamic/reply";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dynamic_id", root_id);
        params.put("action_id", reply_id);
        params.put("child_id", reply_type);
        params.put("content", content);

        return requestWithRelogin(appContext, url, params, null);
    }
}

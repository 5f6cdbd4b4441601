package com.elneto.mibaby.api;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.chiefMailBox.bean.MailBean;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.elneto.mibaby.discover.CommonParams;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.me.bean.FeedBack;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.GetEinfo;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.wxapi.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request builders: each fills a form parameter map and, when there are uploads, a map from
 * multipart part name to file. That part name is what the JSON fields refer to.
 */
public class ApiClient {
    public static String userAgent;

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
        File mf;
        for (int i = 1; i <= back.mImgs.size(); i++) {
            File file = new File(back.mImgs.get(i - 1).getLocalPath());
            mf = ImageUtils.getScaleImage(application, file.getAbsolutePath());
            // A null, missing or empty scaled file is logged and left out of the upload rather
            // than sent as a zero-length part.
            if (mf == null || !mf.exists() || mf.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", null == mf ? file.getAbsoluteFile() : mf.getAbsoluteFile()));
                continue;
            }
            // The key must equal the name placed in the "images" array for the same position.
            files.put("image" + i, mf);
            // 缩放后生成的临时文件在上传后删除
            if (!file.equals(mf)) {
                toDelFiles.add(mf);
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
        params.put("sid", application.getSid());

        Result result = requestWithRelogin(application, "https://l.kinder.example/child/get", params, null);
        return result;
    }

    public static Result relyAddress(MibabyApplication application, int id, String address_id) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("goods_user_id", id);
        params.put("address_id", address_id);

        Result result = requestWithRelogin(application, "https://l.kinder.example/Micoin/deliveryGoods", params, null);
        return result;
    }

    // 重发邀請
    public static Result reinviteUser(MibabyApplication application, String phone_no, String child_id) throws Exception {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone_no", phone_no);
        params.put("child_id", child_id);

        Result result = requestWithRelogin(application, "https://l.kinder.example/user/resendInvite", params, null);
        return result;
    }

    public static Result rejectMedicineTask(MibabyApplication application, String medicineId, String content) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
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
        params.put("album_id", albumId);
        String url = URLs.REMIND_PATRIARCH;
        Result result = requestWithRelogin(application, url, params, null);

        return result;
    }

    public static Result recommendPatriarch(MibabyApplication application, String class_id, String albumId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("class_id", class_id);
        params.put("album_id", albumId);
        String url = URLs.RECOMMEND_PATRIARCH;

        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    public static Result replyAlbum(MibabyApplication application, ClassAlbum.AlbumComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("album_id", comment.getmAlbumId());
        params.put("content", comment.getContent());
        params.put("user_id_reply", comment.getTarget());


        Result result = requestWithRelogin(application, "https://l.kinder.example/album/reply", params, null);
        return result;
    }

    public static Result replyCircle(MibabyApplication application, CircleModel.CircleComment comment, CircleModel.PzlistBean circleBean) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("content", comment.getContent());
        params.put("pz_id", circleBean.getPz_id());
        params.put("user_id_reply", comment.getTarget());

        Result result = requestWithRelogin(application, "https://l.kinder.example/parentingZone/reply", params, null);
        return result;
    }

    public static Result replyGroup(MibabyApplication application, PolicyNotice.PolicyNoticeComment comment) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("notice_id", comment.getPolicNotice().getNoticeId());
        params.put("content", comment.getReplyContent());
        params.put("user_id_reply", comment.getReplyerId());

        Result result = requestWithRelogin(application, "https://l.kinder.example/groupNotice/reply", params, null);
        return result;
    }

    public static Result replyGrow(MibabyApplication application, GrowDetail.GrowComment comment, GrowDetail growDetail) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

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

        params.put("notice_id", comment.getPolicNotice().getNoticeId());
        params.put("content", comment.getReplyContent());
        params.put("user_id_reply", comment.getReplyerId());

        Result result = requestWithRelogin(application, "https://l.kinder.example/PolicyNotice/reply", params, null);
        return result;
    }

    public static Result saveAlbum(MibabyApplication application, String albumId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("album_id", albumId);

        String url = "https://l.kinder.example/ChildAlbum/saveAlbum";
        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    public static Result scanCodeAddClass(MibabyApplication application, String childId, String classId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("child_id", childId);
        params.put("class_id", classId);
        String url = URLs.SCANCODE_ADD_CLASS;

        Result result = requestWithRelogin(application, url, params, null);
        return result;
    }

    public static Result sendFlower(MibabyApplication application, String action_name, String target_id) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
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
        File mf;
        for (int i = 1; i <= imagePaths.size(); i++) {
            File file = new File(imagePaths.get(i - 1));
            mf = ImageUtils.getScaleImage(application, file.getAbsolutePath());
            if (mf == null || !mf.exists() || mf.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", null == mf ? file.getAbsoluteFile() : mf.getAbsoluteFile()));
                continue;
            }
            files.put("image" + i, mf);
            if (!file.equals(mf)) {
                toDelFiles.add(mf);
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

        Map<String, File> files = new HashMap<String, File>();
        ArrayList<File> toDelFiles = new ArrayList<>();
        File mf;

        for (int i = 1; i <= mailBean.getImgage().size(); i++) {
            // Every element of getImgage() must be an ImageInfo. Any other type throws
            // ClassCastException before the request is sent.
            File file = new File(((ImageInfo) mailBean.getImgage().get(i - 1)).getLocalPath());
            mf = ImageUtils.getScaleImage(application, file.getAbsolutePath());
            if (mf == null || !mf.exists() || mf.length() <= 0) {
                Loger.e("file-invalid", String.format("%s is invalid", null == mf ? file.getAbsoluteFile() : mf.getAbsoluteFile()));
                continue;
            }
            files.put("image" + i, mf);

            if (!file.equals(mf)) {
                toDelFiles.add(mf);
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

}

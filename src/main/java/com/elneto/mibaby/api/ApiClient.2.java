package com.elneto.mibaby.api;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

    public static String userAgent;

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
        data.put("sid", app.getSid());
        data.put("name", name);
        data.put("real_name", realName);
        data.put("birthday", birthday);
        data.put("gender", gender);
        data.put("relationship", relationship);
        data.put("parent_phone", parentPhone);
        data.put("parent_relation", parentRelation);

        Map<String, File> files = new HashMap<String, File>();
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
        return OkHttpUtil.http_post(MibabyApplication.getInstance(), URLs.ABC_TOP_UP, params, null);
    }

    /**
     * 删除宝宝相册
     *
     * @param albumId 相册id
     */
    public static Result delAlbum(MibabyApplication app, String albumId) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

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
        Map<String, File> files = new HashMap<String, File>();
        params.put("album_id", album.getEntityId());
        params.put("batch_id", album.getId());// 成长batch batch_id
        params.put("is_video", album.getIsVideo());

        // 新添加的图片数组
        JSONArray images = new JSONArray();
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
            ImageInfo videoInfo = album.getNeedUploadImgs().get(i);
            JSONObject obj = new JSONObject();
            obj.put("name", videoInfo.getName());
            obj.put("size", videoInfo.getSize());
            obj.put("md5", videoInfo.getCompressedMd5());
            obj.put("client_video_id", videoInfo.getId());
            obj.put("length", videoInfo.getWidth());
            videos.put(i, obj);
        }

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
            for (int i = 1; i <= growth.getAudioInfos().size(); i++) {
                AudioInfo audio = growth.getAudioInfos().get(i - 1);


                JSONObject obj = new JSONObject();
                obj.put("name", "audio" + i);
                obj.put("length", audio.getLength());

                audios.put(i - 1, obj);
            }
            params.put("addAudios", audios.toString());

            for (int i = 1; i <= growth.getAudioInfos().size(); i++) {
                files.put("audio" + i, new File(growth.getAudioInfos().get(i - 1).getFile()));
            }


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
        for (int i = 1; i <= notice.getAudioInfos().size(); i++) {
            AudioInfo audio = notice.getAudioInfos().get(i - 1);
            JSONObject obj = new JSONObject();
            obj.put("name", "audio" + i);
            obj.put("length", audio.getLength());

            audios.put(i - 1, obj);
        }
        params.put("addAudios", audios.toString());

        for (int i = 1; i <= notice.getAudioInfos().size(); i++) {
            files.put("audio" + i, new File(notice.getAudioInfos().get(i - 1).getFile()));
        }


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
        String kid = sharedPre.getString("pwd", "");
        if (TextUtils.isEmpty(kid)) {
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
        return getAlbums(app, app.getClassId(), page);
    }

    /**
     * 获取全部圈子
     *
     * @param app
     * @return
     */
    public static Result getAllGroups(MibabyApplication app) throws Exception {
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


}

package com.elneto.mibaby.api;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.wxapi.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {
	
	public static String userAgent;

	public static Result likeCook(MibabyApplication appContext, String mealId, int flag) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("meal_id", mealId);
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
		params.put("growth_id", growDetail.getId());
		return requestWithRelogin(appContext, "http://api.example/growth/like", params, null);
	}

	public static Result likeGrows(MibabyApplication appContext, String growth_id, String param) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("growth_id", growth_id);
		params.put("param", param);
		return requestWithRelogin(appContext, "http://api.example/growth/like", params, null);
	}


	public static Result login(MibabyApplication appContext, String userName, String password, String einfo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone_no", userName);
		params.put("password", password);
		params.put("einfo", einfo);

		 return requestWithRelogin(appContext, "http://api.example/user/login", params, null);


	}

	public static Result logout(MibabyApplication appContext) throws Exception{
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
		params.put("use_portrait", 0);
		JSONArray array = new JSONArray();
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

		params.put("album_id", imageInfo.getEntityId());
		params.put("batch_id", imageInfo.getBatchId());
		params.put("name", imageInfo.getName());
		params.put("client_image_id", imageInfo.getId());
		params.put("size", imageInfo.getSize());
		params.put("md5", imageInfo.getCompressedMd5());
		params.put("image_width", imageInfo.getWidth());
		params.put("image_height", imageInfo.getHeight());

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
		params.put("images", "image1");
		params.put("name", "video1");
		params.put("client_video_id", videoInfo.getVideoId());
		params.put("size", videoInfo.getSize());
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

		params.put("videos",jSONArray2);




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
		params.put("type", uploadBatch.getEatType());
		params.put("week", uploadBatch.getPublicTime());
		params.put("mtime", uploadBatch.getmTime());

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
		params.put("status","4");
		return requestWithRelogin(appContext,"http://api.example/groupNotice/postStat",params,null);
	}
	
	public static Result postGrowAdd(MibabyApplication appContext, ImageInfo imageInfo, String childre_ids) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, File> files = new HashMap<String, File>();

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


}

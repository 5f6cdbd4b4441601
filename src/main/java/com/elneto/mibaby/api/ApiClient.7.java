package com.elneto.mibaby.api;

import android.annotation.SuppressLint;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.albumproduct.bean.ReturnGoods;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.registerlogin.bean.UserChild;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {
	public static String cookie;
	public static String userAgent;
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
		params.put("payment_id", paymentId);
		params.put("payoffline_type ", type);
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
		params.put("sid", appContext.getSid());
		params.put("k", "password");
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
			String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(alarmTime);
			
			params.put("alarmTime", strTime);
		}else
			params.put("alarmTime", 0);
		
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
			 files.put("audio" + i, f);
		}
		
		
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
		public MibabyApplication appContext = null;
		public String url = "";
		public Map<String, Object> params = new HashMap<String, Object>();
		public Map<String, File> files = new HashMap<String, File>();
		
		public MibabyApplication appContext_backup;
		public String url_backup;
		public Map<String, Object> params_backup;
		public Map<String, File> files_backup;
		
		public void setParamsBackup() {
			this.appContext_backup = appContext;
			this.url_backup = url;
			this.params_backup = params;
			this.files_backup = files;
		}
		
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
		if(!appContext.isNetworkConnected())
			throw new Exception();
		String response = null;

		// 创建POST请求的表单，其中包含参数
		int totalLen = 0;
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
				parts[index++] = new StringPart(key,String.valueOf(params.get(key)),"UTF-8");
			}
		}
		if(files != null){
			Iterator<String> it = files.keySet().iterator();
			String key = null;
			while(it.hasNext()){
				key = it.next();
				try {
					parts[index++] = new FilePart(key,files.get(key));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		if(appContext.isLogined())
			parts[index] = new StringPart("sid", appContext.getSid());
		// 线程被中断时停止
		if(Thread.currentThread().isInterrupted())
			return null;
		httppost.setRequestEntity(new MultipartRequestEntity(parts,httppost.getParams()));
		int statusCode = client.executeMethod(httppost);

		if(statusCode != HttpStatus.SC_OK){
			Loger.e("statusCode", String.valueOf(statusCode));
			throw new Exception();
		}
		
		if(statusCode == HttpStatus.SC_OK){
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

		return  response.replaceAll("\\p{Cntrl}", "");
	}
}

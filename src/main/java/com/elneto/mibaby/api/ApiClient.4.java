package com.elneto.mibaby.api;
import android.os.Build;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.discover.CommonParams;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 客户端接口,API访问类
 */

public class ApiClient {
	public static String userAgent;
	public static long time = 0;
	public static long pushtime = 0;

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
		if(aplication.getUser().isTeacher()){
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
		Map<String, Object> params = CommonParams.getParams();
		return requestWithRelogin(aplication,
				URLs.IDADDY_URL_GET_TOKEN, params, null);
	}

	public static Result getTopUpSuccessList(String child_id,int offset) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("child_id", child_id);
		params.put("type", 4);
		params.put("page", offset);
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
			if (pushtime != 0 && curtime - pushtime <= 500) {
				return null;
			}
			pushtime = curtime;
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

	public static HttpClient getUpLoadHttpClient() {
		HttpClientParams httpparams = new HttpClientParams();
		HttpConnectionManager conn = new SimpleHttpConnectionManager(true);
		HttpClient httpClient = new HttpClient(httpparams, conn);
		httpClient.getParams().setCookiePolicy(CookiePolicy.COMPATIBILITY);
		httpClient
				.getParams()
				.setParameter(
						HttpMethodParams.RETRY_HANDLER,
						new DefaultHttpMethodRetryHandler());
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(5000);

		httpClient.getHttpConnectionManager().getParams().setSoTimeout(120000);
		httpClient.getParams().setSoTimeout(120000);
		httpClient.getParams().setContentCharset("UTF-8");
		return httpClient;
	}

	public static String getUserAgent(AppContext appContext) {
		if (userAgent == null || userAgent == "") {
			StringBuilder ua = new StringBuilder("mibaby");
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
		params.put("param", param);
		return requestWithRelogin(aplication, "http://api.example/parentingZone/like", params,
				null);
	}

}

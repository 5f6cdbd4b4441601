package com.elneto.mibaby.api;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.discover.CommonParams;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONArray;

public class ApiClient {
	public static String cookie;
	public static String userAgent;

	public static String getCookie(AppContext appContext) {
		if (cookie == null || cookie == "") {
			cookie = appContext.getProperty("cookie");
		}
		return cookie;
	}

	/**
	 * 获取HttpClient对象
	 */
	public static HttpClient getHttpClient() {
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setCookiePolicy(CookiePolicy.COMPATIBILITY);
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		// 超时设置

		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(5000);// 连接时间
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(120000);// 读数据时间
		httpClient.getParams().setSoTimeout(120000);// 读数据时间

		httpClient.getParams().setContentCharset("UTF-8");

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
		PostMethod httpPost = new PostMethod(url);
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

	public static Result getBureauCharUserListserList(MibabyApplication application) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", application.getClassId());
		return requestWithRelogin(application, "http://api.kidsapp.example/class/getChatUserList", map, null);
	}

	// 获取CCB支付结果
	public static Result getCCBPayResult(MibabyApplication application, String orderNo) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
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
		return getClassChildren(application, application.getClassId());
	}

	/**
	 * 获取亲子圈
	 */
	public static Result getClassCircle(MibabyApplication application, String class_id, String last_id)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("class_id", class_id);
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
		return requestWithRelogin(application, URLs.GET_COLLECT, params, null);
	}

	/**
	 * 获取配置文件信息
	 */
	public static Result getConfig(MibabyApplication application, String config_code) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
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
		map.put("school_id", application.getUser_2().getSchoolId()); // 用户所在幼儿园id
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
		map.put("school_id", application.getUser_2().getSchoolId()); // 用户所在幼儿园id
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
}

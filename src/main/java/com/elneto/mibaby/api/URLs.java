/*
 * Holds the HTTP endpoint addresses the client calls, as static String fields on a class with no
 * methods. HOST and HTTP are joined into URL_API_HOST, and every later field except the
 * IDADDY_URL_ ones builds its address by appending a path to that base, so the scheme and host set
 * at the top decide where those requests go. Fields declared final are compile-time constants,
 * which javac copies into each class that reads them. Fields declared without final are ordinary
 * static variables, looked up in this class on every read and open to reassignment by any code.
 */
package com.elneto.mibaby.api;

/**
 * Every member is static, so callers read values as URLs.LOGIN and never need an instance; no
 * constructor is declared, so Java supplies a public no-argument one.
 */
public class URLs {
    /**
     * Bare host name, with no scheme and no trailing slash, because the line after HTTP adds both.
     * Editing it moves every endpoint built on URL_API_HOST at once. The IDADDY_URL_ fields near
     * the end spell out their own host, so they keep pointing where they did.
     */
    public static final String HOST = "api.kidapp.example";
    /**
     * Scheme prefix that already includes the colon and both slashes, so it can be placed directly
     * in front of HOST with no separator.
     */
    public static final String HTTP = "https://";
    public static final String URL_API_HOST = HTTP + HOST + "/";
    // -------------用户模块-----------------
    //登录
    public final static String LOGIN =URLs.URL_API_HOST+"user/login" ;
    //注册
    public final static String REGISTER =URLs.URL_API_HOST+"user/register" ;
    //登出
    public final static String LOGOUT =URLs.URL_API_HOST+"user/logout" ;
    //获取个人信息
    public final static String GET_USERINFO =URLs.URL_API_HOST+"user/getUserInfo" ;
    //查找用户
    public final static String FIND_USER =URLs.URL_API_HOST+"user/find" ;
    //获取班级未提交健康信息名单
    public final static String GET_CLASSNOCOMMIT_LIST =URLs.URL_API_HOST+"user/getClassNoCommitList" ;
    //提醒提交健康信息
    public final static String REMIND_SUBMIT_HEALTHINFO =URLs.URL_API_HOST+"/user/remindSubmitHealthInfo" ;
    //更改个人信息
    public final static String UPDATE_USER_IMG =URLs.URL_API_HOST+"user/upload" ;
    //更改用户名
    public final static String UPDATE_USER_NAME =URLs.URL_API_HOST+"user/put" ;
    //更改用户个人信息背景
    public final static String UPDATE_USER_BACKGROUND =URLs.URL_API_HOST+"user/background" ;
    //修改密码
    public final static String UPDATE_PASSWORD =URLs.URL_API_HOST+"user/put" ;
    //重置密码
    public final static String RESETPWD =URLs.URL_API_HOST+"user/find_reset_pwd" ;
    //获取区
    public final static String GET_AREA =URLs.URL_API_HOST+"area/getArea" ;
    //获取教育局区域
    public static String GET_DISTRICT_TASK =URLs.URL_API_HOST+"area/getBureauArea" ;
    //获取学校信息
    public final static String GET_SCHOOL =URLs.URL_API_HOST+"school/get" ;
    //根据区获取学校列表
    public final static String GET_SCHOOL_CLASS =URLs.URL_API_HOST+"school/getSchoolListByArea" ;
    //根据学校获取班级
    public final static String GET_SCHOOL_CLASSES =URLs.URL_API_HOST+"class/getBySchool" ;
    //获取该学校都有哪些老师
    public final static String GET_ALL_TEACHER =URLs.URL_API_HOST+"school/getTeacherBySchoolId" ;
    //获取共识列表
    public final static String GET_CONSENSUS_LIST =URLs.URL_API_HOST+"school/getConsensusList" ;
    //获取验证码
    public final static String GET_CODE_NUM =URLs.URL_API_HOST+"User/requestVerify" ;
    //获取验证码(新)
    public final static String VERIFY =URLs.URL_API_HOST+"user/verify" ;
    //验证手机验证码(新)
    public final static String VALIDATE_PHONE =URLs.URL_API_HOST+"user/validatePhone" ;
    //邀请注册(短信注册)
    public final static  String POST_INVITE_REGIST  = URLs.URL_API_HOST+"user/inviteUser" ;
    //重置用户信息
    public final static  String POST_Clear_User  = URLs.URL_API_HOST+"user/resetUser" ;
    //重发邀请
    public final static String ReinviteUser =URLs.URL_API_HOST+"user/resendInvite" ;
    //扫码进班级
    public static String SCANCODE_ADD_CLASS =URLs.URL_API_HOST+"user/scanCodeAddClass" ;
    //获取班级二维码列表
    public static String GET_QRCODE_LIST =URLs.URL_API_HOST+"user/classQRCodeList" ;
    //获得最新版本
    public final static String UPDATEAPP =URLs.URL_API_HOST+"version/get" ;
    //检查手机号是否存在
    public final static String ISPHONEREGIST =URLs.URL_API_HOST+"user/isExistUser" ;
    //获取班级用户列表
    public final static String GET_CLESSUSERS_BY_GROUPID =URLs.URL_API_HOST+"/class/getClassUserList" ;
    //获取班级成员
    public final static String GET_CLASSMATE =URLs.URL_API_HOST+"/child/getClassAllChildParentInfo" ;

    //验证验证码(老)
    public final static String VALIDATE_CAPTCHA =URLs.URL_API_HOST+"user/validateCaptcha" ;
    // 注销账号
    public static String USER_CANCELATION =URLs.URL_API_HOST+"user/logoutUser" ;
    // 恢复账号
    public static String RECOVER_USER_ACTION =URLs.URL_API_HOST+"teacherRegister/recoverUser" ;
    //-------------班级模块--------------
    //获得详细班级信息
    public final static String GET_CLASS =URLs.URL_API_HOST+"class/get" ;
    //修改班级头像
    public final static String ClASS_CIRCLE_CHANGE_PHOTO =URLs.URL_API_HOST+"Class/changePhoto" ;
    //班级动态列表获取
    public final static String GET_CLASS_CIRCLE =URLs.URL_API_HOST+"Class/classCircle" ;
    //获取聊天用户列表
    public final static String GET_CHATUSER_LIST =URLs.URL_API_HOST+"class/getChatUserList" ;

    //-------------聊天模块--------------
    public final static String GET_CHAT_GROUP_USERS =URLs.URL_API_HOST+"/chat/getChatGroupUsers" ;
    /**
     * The only final field in this short chat group; the three fields after it are plain static
     * variables, so calling classes read them at runtime instead of holding a compiled-in copy.
     */
    public final static String GET_BUREAU_CHAT_LIST =URLs.URL_API_HOST+"chat/privateChatBureau" ;
    /**
     * Without final, any code that assigns this field changes the address for every later reader
     * in the same process. A final field such as LOGIN cannot be changed that way.
     */
    public static String GET_GROUPCHAT_USERS =URLs.URL_API_HOST+"chat/privateChatGroup" ;
    /**
     * Also non-final; its path sits under the same chat/ prefix as the fields beside it.
     */
    public static String GET_MY_GROUP_CHAT =URLs.URL_API_HOST+"chat/myGroupChat" ;
    /**
     * Last chat field; like the two before it, it can be reassigned at runtime.
     */
    public static String GET_USERGROU_LIST =URLs.URL_API_HOST+"chat/privateChatList" ;

    // -------------孩子模块-----------------
    //填加孩子信息
    public final static String CREATE_CHILD =URLs.URL_API_HOST+"child/post" ;
    //修改孩子年龄
    public final static String UPDATE_CHILD_AGE =URLs.URL_API_HOST+"child/put" ;
    //修改孩子性别
    public final static String UPDATE_CHILD_GENDER =URLs.URL_API_HOST+"child/put" ;
    //修改孩子名字
    public final static String UPDATE_CHILD_NAME =URLs.URL_API_HOST+"child/put" ;
    //修改孩子头像
    public final static String UPDATE_CHILD_PORTRAIT =URLs.URL_API_HOST+"child/upload" ;
    //更改孩子背景
    public final static String UPDATE_CHILD_BACKGROUND =URLs.URL_API_HOST+"child/background" ;
    //获取孩子信息
    public final static String GET_CHILDREN =URLs.URL_API_HOST+"child/get" ;
    //获取孩子详细信息
    public final static String GET_CHILD =URLs.URL_API_HOST+"child/getDetailed" ;
    //获取班级孩子
    public final static String GET_CLASS_CHILDREN =URLs.URL_API_HOST+"/growth/getByTeacher" ;
    //删除孩子
    public final static String DELETE_CHILD_INFO =URLs.URL_API_HOST+"child/del" ;
    // 解绑家庭成员
    public final static String UPDATE_CHILD_Family_UNRELATE =URLs.URL_API_HOST+"apply/deleteRelation" ;
    // 获取未关联列表
    public final static String RELATION_SELECT =URLs.URL_API_HOST+"child/getNotRelationList" ;
    //老师将孩子设置为离园
    public static String LEAVE_SCHOOL =URLs.URL_API_HOST+"child/leaveSchool" ;
    //更新孩子所在区域
    public static String GET_UPLOAD_DISTRICT =URLs.URL_API_HOST+"child/updateChildArea" ;
    //获取弟子规
    public final static String GET_DIZIGUI =URLs.URL_API_HOST+"/Discover/getDizi" ;
    //申请入班或者离班
    public final static String APPLY_CLASS = URLs.URL_API_HOST+"apply/post";
    //审核申请
    public final static String AUDIT_APPLY = URLs.URL_API_HOST+"apply/check";
    //撤销申请
    public final static String APPLY_REVOKE = URLs.URL_API_HOST+"apply/revoke";
    //亲友邀请
    public final static String POST_INVITE =URLs.URL_API_HOST+"apply/applyRelation" ;
    //审核亲友请求
    public final static String AUDIT_INVITE =URLs.URL_API_HOST+"apply/checkRelation" ;
    //获取好友接口
    public final static String GET_CLASS_FRIEND =URLs.URL_API_HOST+"friend/get" ;

    //获取未读消息条数
    public final static String GET_UNREAD_NUMBER =URLs.URL_API_HOST+"User/getUnreadNumber" ;
    //-------------通知模块--------------
    //发布一个新通知
    public final static String NOTICE_POST =URLs.URL_API_HOST+"notice/post" ;
    //获得所有通知
    public final static String GET_NOTICES =URLs.URL_API_HOST+"notice/get" ;
    //获得重要通知
    public final static String GET_IMPORTANT_MSG = URLs.URL_API_HOST+"message/getImportantMsg";
    //获得消息列表
    public final static String GET_MESSAGE = URLs.URL_API_HOST+"message/get";
    //获取通知详情
    public final static String GET_NOTICE =URLs.URL_API_HOST+"notice/getDetailed" ;
    //删除通知
    public final static String NOTICE_DEL =URLs.URL_API_HOST+"notice/delete" ;
    //点赞通知
    public final static String NOTICE_POST_STAT =URLs.URL_API_HOST+"notice/postStat" ;
    //评论通知
    public final static String NOTICE_REPLY =URLs.URL_API_HOST+"notice/reply" ;
    //获取宝贝点赞状态
    public final static String NOTICE_GET_STAT =URLs.URL_API_HOST+"/notice/getStat" ;
    //获取点赞人列表
    public final static String NOTICE_GET_STAT_DETAIL =URLs.URL_API_HOST+"/notice/getStatDetail" ;
    //获取班级动态宝贝点赞列表信息
    public final static String CIRCLE_GET_LIKEINFO =URLs.URL_API_HOST+"parentingZone/getLikeInfo" ;


    //得到评论接口
    public final static String NOTICE_GETREPLY =URLs.URL_API_HOST+"notice/getReply" ;
    //得到评论接口
    public final static String SCHOOL_NOTICE_GETREPLY =URLs.URL_API_HOST+"notice/getReply" ;
    //删除评论
    public final static String NOTICE_COMMENT_DEL =URLs.URL_API_HOST+"notice/deleteReply" ;
    //发布通知跟上传图片一步完成
    public static String POST_NOTICE_NEW =URLs.URL_API_HOST+"notice/new" ;
    //添加通知图片
    public static String POST_NOTICE_ADD =URLs.URL_API_HOST+"notice/addImage" ;
    //提交通知
    public static String POST_NOTICE_END =URLs.URL_API_HOST+"notice/end" ;

    // -------------成长录模块-----------------
    //发布一条成长录
    public final static String POST_GROW =URLs.URL_API_HOST+"growth/post" ;
    //获得老师发布成长录
    public static String GET_TEACHER_GROW_LIST =URLs.URL_API_HOST+"growth/getTeacherGrowthList" ;
    //删除老师成长动态
    public static String DELETE_TEACHER_GROWTH = URLs.URL_API_HOST + "growth/deleteTeacherGrowth" ;
    //根据成长录ID获得成长录实体
    public final static String GET_GROW =URLs.URL_API_HOST+"growth/getDetailed" ;
    //成长录列表获取
    public final static String GET_GROWS =URLs.URL_API_HOST+"growth/get" ;
    //上传趣拍信息
    public final static String UPLOAD_QUPAI_INFO =URLs.URL_API_HOST+"growth/updateSequelYun" ;
    //提交成长录
    public static String POST_GROW_END =URLs.URL_API_HOST+"growth/end" ;
    //添加成长录图片
    public static String POST_GROW_ADD =URLs.URL_API_HOST+"growth/addImage" ;
    //新建成长录
    public final static String POST_GROW_NEW =URLs.URL_API_HOST+"growth/new" ;
    //批量上传
    public final static String POST_ALBUM_NEW =URLs.URL_API_HOST+"album/new" ;
    //批量上传
    public static String POST_ALBUM_ADD =URLs.URL_API_HOST+"album/postAddImage" ;
    //提交动态接口
    public static String POST_ALBUM_END =URLs.URL_API_HOST+"album/end" ;
    //上传视频接口
    public static String POST_ALBUM_ADD_VIDEO =URLs.URL_API_HOST+"album/postAddVideo" ;
    //拍摄成长录接口（即上传视频）
    public static String POST_GROW_ADD_VIDEO =URLs.URL_API_HOST+"growth/addVideo" ;
    //点赞成长录
    public final static String LIKE_GROW =URLs.URL_API_HOST+"growth/like" ;
    //评论成长录
    public final static String REPLY_GROW =URLs.URL_API_HOST+"growth/reply" ;
    //评论相册
    public final static String REPLY_ALBUM =URLs.URL_API_HOST+"album/reply" ;
    //删除相册评论
    public final static String DELETE_ALUBM_REPLY =URLs.URL_API_HOST+"album/deleteReply" ;
    //删除成长录自己的评论
    public final static String DEL_GROW_REPLY =URLs.URL_API_HOST+"growth/deleteReply" ;
    //删除成长录
    public final static String DEL_GROW =URLs.URL_API_HOST+"growth/delete" ;
    //得到成长录评论列表
    public final static String GROWTH_GETREPLY =URLs.URL_API_HOST+"growth/getReply" ;
    //开始编辑
    public final static String GROWTH_BEGIN_EDIT =URLs.URL_API_HOST+"growth/beginEdit" ;
    /**
     * Album counterpart of GROWTH_BEGIN_EDIT, sending album/beginEdit in place of
     * growth/beginEdit; unlike that field it is not final.
     */
    public static String BEGIN_EDIT_ALBUM =URLs.URL_API_HOST+"album/beginEdit" ;
    /**
     * The path lies under growth/, not album/, even though it is declared next to the album edit
     * fields.
     */
    public final static String CANCEL_EDIT =URLs.URL_API_HOST+"growth/cancelEdit" ;
    /**
     * Album edit path under album/editMedia. ALBUM_EDIT_PHOTO_DEL and ALBUM_EDIT_TEXT are the
     * other album editing paths declared here.
     */
    public final static String EDIT_ALBUM_NEW =URLs.URL_API_HOST+"album/editMedia" ;
    //编辑时删除相册图片
    public final static String ALBUM_EDIT_PHOTO_DEL =URLs.URL_API_HOST+"album/editDelImage" ;
    //分享成长录
    public final static String GROW_SHARE =URLs.URL_API_HOST+"growth/shareEx" ;
    //编辑成长录
    public final static String GROWTH_EDIT =URLs.URL_API_HOST+"growth/edit" ;

    /**
     * Text-only album edit, separate from the media edit in EDIT_ALBUM_NEW; both paths share the
     * album/ prefix.
     */
    public final static String ALBUM_EDIT_TEXT =URLs.URL_API_HOST+"album/editText" ;
    //-------------相册模块--------------
    public final static String GET_ALBUMS =URLs.URL_API_HOST+"album/get" ;
    /**
     * Fetches one album through album/getOne, while GET_ALBUMS just above uses album/get.
     */
    public final static String GET_ALBUMS_DETAIL =URLs.URL_API_HOST+"album/getOne" ;
    /**
     * Reads album comments. REPLY_ALBUM and DELETE_ALUBM_REPLY, declared in the growth section,
     * post and remove them.
     */
    public final static String GET_ALBUM_COMMENT =URLs.URL_API_HOST+"album/getReply" ;
    /**
     * Although it deals with growth titles, the path is under album/, like ADD_TO_GROWTH on the
     * next line.
     */
    public final static String GET_ALBUM_GROWTH_TITLE =URLs.URL_API_HOST+"album/getAlbumGrowthTitle" ;
    /**
     * Album-side path for moving content into growth records; it is a different path from the
     * growth/ fields above.
     */
    public final static String ADD_TO_GROWTH =URLs.URL_API_HOST+"album/addToGrowth" ;
    /**
     * Album deletion path album/del; it shares no path with DEL_GROW, which removes growth
     * records.
     */
    public final static String DEL_ALBUM =URLs.URL_API_HOST+"album/del" ;
    //-------------收费模块--------------
    //获得收费详情
    public final static String PAY_DETAIL =URLs.URL_API_HOST+"charge/getDetailed" ;
    //获得收费列表
    public final static String GET_PAYMENT_LIST =URLs.URL_API_HOST+"charge/getList" ;
    //获得老师收费列表
    public static String GET_CLASS_CHARGE_LIST = URLs.URL_API_HOST+"charge/getClassChargeList";
    //获得收费详情
    public static String GET_CLASS_CHARGE_DETAIL =URLs.URL_API_HOST+"charge/getChargeDetail" ;
    //删除收费
    public static String DELETE_PAYMENT =URLs.URL_API_HOST+"charge/deletePayment" ;
    //查询收费
    public static String GET_QUERY_CHAERGE =URLs.URL_API_HOST+"charge/getQueryCharge" ;
    //查询收费总金额
    public static String GET_QUERY_CHAERGE_TOTAL_MONEY =URLs.URL_API_HOST+"charge/getQueryTotalMoney" ;
    //修改收费发布状态
    public final static String CHANGE_POST_STAT =URLs.URL_API_HOST+"charge/postStat" ;
    //微信支付取数据
    public final static String GET_WX_ORDERINFO =URLs.URL_API_HOST+"pay/wxCreateOrderNo" ;
    //微信支付验证
    public final static String WX_PAY_RESULT =URLs.URL_API_HOST+"pay/wxpay" ;
    //收费支付宝支付
    public final static String PAY_CHARGE_ALIPAY =URLs.URL_API_HOST+"pay/chargeAlipay" ;
    //获得收费统计
    public final static String GET_PAYMENT_STATISTICAL =URLs.URL_API_HOST+"charge/getStatistics" ;
    //提醒缴费
    public final static String REMIND_PAY =URLs.URL_API_HOST+"charge/remindPay" ;

    //获取孩子未读收费列表
    public final static String GET_PAYMENT_CHILDREN_LIST =URLs.URL_API_HOST+"charge/getChildChargeUnRead" ;
    //获取班级未读收费
    public final static String GET_PAYMENT_CLASS =URLs.URL_API_HOST+"charge/getClassChargeUnread" ;
    //推送消息
    public static String PUSH_MESSAGE =URLs.URL_API_HOST+"child/pushMessage" ;
    //-------------信箱模块--------------
    //提交信箱留言
    public static String SEND_MAIL =URLs.URL_API_HOST+"bureau/addMailBox" ;
    /**
     * Mailbox list under bureau/. SEND_MAIL just above is non-final, while this field and the
     * detail field are final constants.
     */
    public final static String GET_MAIL_LIST =URLs.URL_API_HOST+"bureau/mailBox" ;
    /**
     * Detail of one mailbox entry; same bureau/ prefix as the list and the submit field.
     */
    public final static String GET_MAIL_DETAIL =URLs.URL_API_HOST+"bureau/mailBoxDetail" ;
    //敏感词检查
    public final static String CHECK_SENSITIVE =URLs.URL_API_HOST+"bureau/filter" ;

    //-------------配置模块-----------------
    //获取配置
    public final static String GET_CONFIG =URLs.URL_API_HOST+"Config/get" ;
    //------------未读信息-------------
    //获取未读信息
    public final static String GET_Unread_Number =URLs.URL_API_HOST+"class/getClassUnReadNum" ;
    //--------------意见反馈---------------------
    //提交反馈
    public final static String SEND_FEEDBACK =URLs.URL_API_HOST+"feedback/post" ;
    //--------------分享模块---------------------
    //下载页面
    public final static String DOWNLOAD_URL =URLs.URL_API_HOST+"Share/app" ;
    //-------------作品模块-----------------
    //填加作品信息
    public final static String CREATEALBUM =URLs.URL_API_HOST+"ChildAlbum/createAlbum" ;
    //更新作品内容
    public final static String UPDATE_ALBUM =URLs.URL_API_HOST+"ChildAlbum/createContent" ;
    //获取模板
    public final static String CHILDALBUM_TEMPLATE = URLs.URL_API_HOST + "ChildAlbum/getDetail";
    //检查作品
    public final static String CHECK_ALBUM =URLs.URL_API_HOST+"ChildAlbum/checkAlbum" ;
    //取消退货
    public final static String CANCEL_RETURN_GOODS =URLs.URL_API_HOST+"ChildAlbum/rejectCancel" ;
    //删除已创建的草稿
    public final static String DELETE_CHILD_ALBUM =URLs.URL_API_HOST+"ChildAlbum/deleteMyAlbum" ;
    //获取模板列表
    public final static String GET_ALBUM_TEMPLATE =URLs.URL_API_HOST+"ChildAlbum/getTemplateList" ;
    //获取版本信息
    public final static String GET_EDITIONINFO =URLs.URL_API_HOST+"ChildAlbum/getEditionInfo" ;
    //获取模板详情
    public final static String GET_ALBUM_TEMPLATE_DETAIL =URLs.URL_API_HOST+"ChildAlbum/getTemplateDetail" ;
    //发照片和文字
    public final static String POST_CHILDALBUM_ELEMENTS =URLs.URL_API_HOST+"ChildAlbum/createElementContent" ;
    //保存作品
    public final static String SAVE_ALBUM =URLs.URL_API_HOST+"ChildAlbum/saveAlbum" ;
    //分享作品
    public final static String SHARE_CHILD_ALBUM =URLs.URL_API_HOST+"ChildAlbum/share" ;
    // 获取作品详情
    public final static String GET_ALBUM =URLs.URL_API_HOST+"ChildAlbum/getDetail" ;
    //删除订单
    public final static String DELETE_ALBUM_ORDER =URLs.URL_API_HOST+"ChildAlbum/deleteOrder" ;
    //退货
    public final static String SEND_RETURN_REQUEST =URLs.URL_API_HOST+"ChildAlbum/reject" ;
    //确认收货
    public final static String CONFIRM_THE_GOODS =URLs.URL_API_HOST+"ChildAlbum/orderAffirm" ;
    //创建订单
    public final static String CREATE_ALBUM_ORDER =URLs.URL_API_HOST+"ChildAlbum/createOrder" ;
    //获取我的作品列表
    public final static String GET_SAVEDALBUM_LIST =URLs.URL_API_HOST+"ChildAlbum/getMyAlbumList" ;
    //获取订单列表
    public final static String GET_ORDER_LIST =URLs.URL_API_HOST+"ChildAlbum/getOrderList" ;
    //获取退货列表
    public final static String GET_REJECT_LIST =URLs.URL_API_HOST+"ChildAlbum/getRejectList" ;
    //获取退货详情
    public final static String GET_REJECT_DETAIL =URLs.URL_API_HOST + "ChildAlbum/rejectDetail";
    //获取订单详情
    public final static String GET_ORDER_DETAIL =URLs.URL_API_HOST + "ChildAlbum/orderDetail";
    //往作品中添加照片详情
    public final static String POST_CHILDALBUM_ADD =URLs.URL_API_HOST+"ChildAlbum/createElementImage" ;
    //检查支付结果
    public final static String GET_ALBUM_PAY_RESULT =URLs.URL_API_HOST+"ChildAlbum/checkPayment" ;
    //作品预览
    public final static String GET_PREVIEW_IMAGE =URLs.URL_API_HOST+"ChildAlbum/viewAlbum" ;
    //生成预览图
    public final static String SEND_PREVIEW_IMAGES =URLs.URL_API_HOST+"ChildAlbum/createPreviewImages" ;
    //支付宝获取订单号
    public final static String GET_ORDERINFO =URLs.URL_API_HOST+"pay/createAlipayNo" ;
    /**
     * Differs from GET_ORDERINFO one line up only in its path segment, which adds Charge. It is
     * declared among the ChildAlbum fields but targets pay/.
     */
    public final static String GET_ORDER_NUM =URLs.URL_API_HOST+"pay/createChargeAlipayNo" ;
    /**
     * Uses the action name beforeWeixinPay under ChildAlbum/. GET_WX_INFO uses the same action
     * name under Micoin/, so the two resolve to different addresses.
     */
    public final static String GET_ALBUMWX_INFO =URLs.URL_API_HOST+"ChildAlbum/beforeWeixinPay" ;
    //支付宝支付验证
    public final static String PAY_RESULT =URLs.URL_API_HOST+"pay/alipay" ;
    //获得商品信息
    public final static String GET_GOODSINFO =URLs.URL_API_HOST+"pay/getProductList" ;
    //修改作品封面颜色
    public final static String CHANGE_ALBUM_COLOR =URLs.URL_API_HOST+"ChildAlbum/updateCoverColor" ;
    // -------------老师好帮手--------------------
    //老师获取作品列表
    public final static String GET_WATCHDOG_ALBUMS_DETAIL =URLs.URL_API_HOST+"school/getAlbumInfo" ;
    //老师获取动态列表
    public final static String GET_WATCHDOG_DYNAMIC_DETAIL =URLs.URL_API_HOST+"school/getDynamicInfo" ;
    //老师获取通知列表
    public final static String GET_WATCHDOG_NOTICEINFO =URLs.URL_API_HOST+"school/getNoticeInfo" ;
    //老师获取法规列表
    public final static String GET_WATCHDOG_POLICY_NOTICE =URLs.URL_API_HOST+"bureau/getPolicyNoticeInfo" ;
    /**
     * First of seven address-book fields that all share the Micoin/ prefix; they cover list,
     * delete, add, update and default selection, plus the two sending fields below.
     */
    public final static String GET_RECEIVER_ADDRESS =URLs.URL_API_HOST+"Micoin/userAddress" ;//用户收货地址管理
    /**
     * Delete path for a stored address, sent to Micoin/deleteAddress.
     */
    public final static String GET_DELETE_ADDRESS =URLs.URL_API_HOST+"Micoin/deleteAddress" ;
    /**
     * Add path; pairs with the update field on the next line, which uses Micoin/updateAddress.
     */
    public final static String GET_ADD_ADDRESS =URLs.URL_API_HOST+"Micoin/addAddress" ;
    /**
     * Update path for an existing address.
     */
    public final static String GET_EDIT_ADDRESS =URLs.URL_API_HOST+"Micoin/updateAddress" ;

    /**
     * Marks one stored address as the default, through Micoin/setDefaultAddress.
     */
    public final static String SET_DEFAULT_ADDRESS = URLs.URL_API_HOST+"Micoin/setDefaultAddress";
    /**
     * Reads sending details through Micoin/sendDetail; declared with the address fields, though
     * the path names no address.
     */
    public final static String GET_SENDERNAME = URLs.URL_API_HOST + "Micoin/sendDetail";
    /**
     * Path Micoin/deliveryGoods; the field name and the path word differ, and callers get the path
     * exactly as written.
     */
    public final static String GET_REPLY_ADDRESS = URLs.URL_API_HOST + "Micoin/deliveryGoods";
    // 获取直播接口列表
    public final static String GET_CLASS_VIDEO_LIST =URLs.URL_API_HOST+"Ysvideo/ListGet" ;
    // 获取直播 AccessToken
    public final static String GET_ACCESS_TOKEN =URLs.URL_API_HOST+"Ysvideo/AccessTokenGet" ;
    // 确认开放权限
    public final static String GET_DEVICE_AUTHORITY =URLs.URL_API_HOST+"/Ysvideo/DeviceAuthority" ;
    // 同步远程服务器时间
    public static String GET_DATE =URLs.URL_API_HOST+"Ysvideo/MibabyServerTime" ;
    // 获取班级健康信息
    public final static String GET_CLASS_HELTH_INFO =URLs.URL_API_HOST+"user/getClassHealthInfo" ;
    // 获取健康信息
    public final static String GET_HELTH_INFO =URLs.URL_API_HOST+"user/getHealthInfo" ;
    // 填写健康信息
    public final static String ADD_HELTH_INFO =URLs.URL_API_HOST+"user/addHealthInfo" ;
    //---------------爱贝商城模块-------------
    public final static String GET_ADVERT_LIST =URLs.URL_API_HOST+"Discover/index" ;
    //爱贝商城获取口令
    public final static String GET_MALL_URL =URLs.URL_API_HOST+"shop/shopUserAuth" ;
    //米粒商城获取口令
    public final static String GET_MILIMALL_URL =URLs.URL_API_HOST+"shop/shopMicoinUserAuth" ;
    //米粒商城抽奖奖品列表
    public final static String GET_LOTTERY_URL =URLs.URL_API_HOST+"Micoin/prizeList" ;
    //米粒商城抽奖历史记录
    public final static String GET_LOTTERY_HISTORY =URLs.URL_API_HOST+"Micoin/prizeDetail" ;
    //米粒任务列表
    public final static String GET_MILI_TASK =URLs.URL_API_HOST+"Micoin/getTaskMicoin" ;
    //米粒奖励规则
    public final static String GET_MILI_RULES =URLs.URL_API_HOST+"Micoin/awardInfo" ;
    //米粒明细
    public final static String GET_MILI_DETAIL_LIST =URLs.URL_API_HOST+"Micoin/micoinDetail" ;
    //米粒商城获取每日任务
    public final static String GET_MILI_DAYTASK =URLs.URL_API_HOST+"Micoin/dailyTask" ;
    /**
     * The comment trailing the line describes this field; from here on several fields carry their
     * label after the code, not above it.
     */
    public final static String GET_MILI_AND_FLOWER_NUMS =URLs.URL_API_HOST+"Micoin/balance" ;//获取米粒数和花朵数
    //花朵明细
    public final static String GET_FLOWER_DETAIL =URLs.URL_API_HOST+"Micoin/flowerDetail" ;
    //邀请注册
    public final static String GET_INVITE_REGISTER =URLs.URL_API_HOST+"Micoin/inviteRegister" ;
    //记录米粒任务分享统计
    public final static String GET_SHARE_CALLBACK = URLs.URL_API_HOST + "Micoin/shareCallback";
    /**
     * Path Micoin/drawPrize; it sits with the other Micoin/ reward fields such as GET_LOTTERY_URL
     * and GET_LOTTERY_HISTORY.
     */
    public final static String GET_DRAW_PRIZE_URL =URLs.URL_API_HOST+"Micoin/drawPrize" ;//获取抽奖凭证
    /**
     * Shares the action name beforeWeixinPay with GET_ALBUMWX_INFO but uses the Micoin/ prefix, so
     * it resolves to a separate address.
     */
    public final static String GET_WX_INFO =URLs.URL_API_HOST+"Micoin/beforeWeixinPay" ;//微信支付
    // 获取中华文化口令
    public final static String GET_CHINA_CULTURE =URLs.URL_API_HOST+"Discover/getChinaCultureTraditional" ;
    /**
     * Checks a top-up result through Micoin/checkCharge; this is separate from the charge/ fee
     * fields in the fee section.
     */
    public final static String GET_CHARGE_RESULT =URLs.URL_API_HOST+"Micoin/checkCharge" ;// 检测充值结果
    /**
     * Lists top-up options under Micoin/, not under the charge/ prefix used for school fees.
     */
    public final static String GET_CHARGE_LIST =URLs.URL_API_HOST+"Micoin/chargeList" ;//米币列表
    /**
     * Top-up history through Micoin/chargeDetail.
     */
    public final static String GET_RECORD_LIST =URLs.URL_API_HOST+"Micoin/chargeDetail" ;//充值记录
    /**
     * The path starts with lower-case discover/, unlike the Discover/ paths elsewhere; the string
     * is used exactly as written, with no case normalisation in this class.
     */
    public final static String GET_SHARE_CULTURE =URLs.URL_API_HOST+"discover/share" ;//中华文化分享
    /**
     * Top-up information through Micoin/chargeInfo, the last of the Micoin/ top-up fields in this
     * run.
     */
    public final static String GET_CHARGE_INFO =URLs.URL_API_HOST+"Micoin/chargeInfo" ;//米币充值
    //---------------互动模块-------------
    public final static String GET_SHARE_DYNAMIC_URL =URLs.URL_API_HOST+"Dynamic/share" ;
    /**
     * Uses the advert/ prefix although it is declared among the Dynamic/ interaction fields.
     */
    public final static String GET_SHARE_URL =URLs.URL_API_HOST+"advert/share" ;
    /**
     * Like path for the Dynamic/ items listed and shown by the fields below.
     */
    public final static String DYNAMIC_LIKE =URLs.URL_API_HOST+"Dynamic/like" ;
    /**
     * Comment path for Dynamic/ items.
     */
    public final static String DYNAMIC_COMMENT_URL =URLs.URL_API_HOST+"Dynamic/reply" ;
    /**
     * Fetches one Dynamic/ item through getDynamicDetailed.
     */
    public final static String GET_DYNAMIC_DETAIL =URLs.URL_API_HOST+"Dynamic/getDynamicDetailed" ;
    /**
     * Class-level Dynamic/ list.
     */
    public final static String GET_DYNAMIC_LIST =URLs.URL_API_HOST+"Dynamic/getClassDynamicList" ;
    /**
     * Path Dynamic/related, declared next to the class list.
     */
    public final static String GET_DYNAMICME_LIST =URLs.URL_API_HOST+"Dynamic/related" ;
    /**
     * Deletes a Dynamic/ item.
     */
    public final static String DELETE_DYNAMIC_URL =URLs.URL_API_HOST+"Dynamic/delete" ;
    /**
     * Path Dynamic/shieldDynamic, the last field of the interaction group.
     */
    public final static String SHIELD_DYNAMIC =URLs.URL_API_HOST+"Dynamic/shieldDynamic" ;
    //---------------班级圈模块-------------
    public final static String CIRCLE_REPLY =URLs.URL_API_HOST+"parentingZone/reply" ;
    /**
     * Reads the parentingZone/ feed; CIRCLE_REPLY just above and the fields below all share that
     * prefix.
     */
    public final static String CIRCLE_GET =URLs.URL_API_HOST+"parentingZone/get" ;
    /**
     * Detail of one parentingZone/ entry.
     */
    public final static String CIRCLE_DETAIL =URLs.URL_API_HOST+"parentingZone/getDetailed" ;
    /**
     * Deletes an entry; deleting a single reply uses the next field.
     */
    public final static String CIRCLE_DELETE =URLs.URL_API_HOST+"parentingZone/delete" ;
    /**
     * Deletes a reply, separate from the entry deletion above.
     */
    public final static String CIRCLE_DELETE_REPLY =URLs.URL_API_HOST+"parentingZone/deleteReply" ;
    /**
     * Reads the replies of an entry.
     */
    public final static String CIRCLE_GET_REPLY =URLs.URL_API_HOST+"parentingZone/getReply" ;
    /**
     * Path parentingZone/getOneList, sent exactly as written.
     */
    public final static String CIRCLE_GET_ONE_LEIST =URLs.URL_API_HOST+"parentingZone/getOneList" ;
    /**
     * Together with the addImage, addVideo and end fields below, it follows the post, add and end
     * pattern also declared for growth, notice, album, Dynamic and Course paths.
     */
    public final static String CIRCLE_POST =URLs.URL_API_HOST+"parentingZone/post" ;
    /**
     * Image step of that pattern under parentingZone/.
     */
    public final static String CIRCLE_POST_ADD_IMAGE =URLs.URL_API_HOST+"parentingZone/addImage" ;
    /**
     * Video step, parallel to the image field.
     */
    public final static String CIRCLE_POST_ADD_VIDEO =URLs.URL_API_HOST+"parentingZone/addVideo" ;
    /**
     * End step of the parentingZone/ posting paths.
     */
    public final static String CIRCLE_POST_END =URLs.URL_API_HOST+"parentingZone/end" ;
    /**
     * Background edit; CIRCLE_GET_LIKEINFO near the notice fields also uses the parentingZone/
     * prefix.
     */
    public final static String CIRCLE_EDIT_BACKGROUND =URLs.URL_API_HOST+"parentingZone/editBackground" ;
    /**
     * Like path; cancelling a like has its own path on the next line, not a flag on this one.
     */
    public final static String LIKE_CIRCLE =URLs.URL_API_HOST+"parentingZone/like" ;
    /**
     * Like-removal counterpart of LIKE_CIRCLE.
     */
    public final static String CANCEL_LIKE_CIRCLE =URLs.URL_API_HOST+"parentingZone/cancelLike" ;

    //---------------一键求助模块-------------
    public final static String ONE_KEY_HELP_POST_START =URLs.URL_API_HOST+"OneKeyHelp/postStart" ;
    /**
     * Image step between OneKeyHelp/postStart and OneKeyHelp/postEnd, the same start, add and end
     * pattern as the Course and Meal fields below.
     */
    public final static String ONE_KEY_HELP_UPLOAD_IMG =URLs.URL_API_HOST+"OneKeyHelp/uploadImage" ;
    /**
     * End step of the OneKeyHelp/ posting paths.
     */
    public final static String ONE_KEY_HELP_POST_END =URLs.URL_API_HOST+"OneKeyHelp/postEnd" ;
    /**
     * Lists OneKeyHelp/ records.
     */
    public final static String ONE_KEY_HELP_GET_LIST =URLs.URL_API_HOST+"OneKeyHelp/getList" ;
    /**
     * Detail of one OneKeyHelp/ record.
     */
    public final static String ONE_KEY_HELP_GET_DETAIL =URLs.URL_API_HOST+"OneKeyHelp/getDetail" ;
    /**
     * Cancel path; finishing a record uses the separate finish path below.
     */
    public final static String ONE_KEY_HELP_CANCEL =URLs.URL_API_HOST+"OneKeyHelp/cancel" ;
    /**
     * Finish path for a OneKeyHelp/ record.
     */
    public final static String ONE_KEY_HELP_FINISH =URLs.URL_API_HOST+"OneKeyHelp/finish" ;
    /**
     * Share path, the last of the OneKeyHelp/ fields.
     */
    public final static String ONE_KEY_HELP_SHARE =URLs.URL_API_HOST+"OneKeyHelp/share" ;

    //----------记录美食课程点赞信息------------
    public final static String LIKE_COURSE =URLs.URL_API_HOST+"Course/addLike" ;
    /**
     * Course list; like and delete are separate Course/ paths.
     */
    public final static String GET_COURSE_LIST =URLs.URL_API_HOST+"Course/getList" ;
    /**
     * Course deletion.
     */
    public final static String DELETE_COURSE =URLs.URL_API_HOST+"Course/delete" ;
    /**
     * Starts a Course post; the image and end fields that follow are non-final, unlike this one.
     */
    public final static String POST_COURSE_NEW =URLs.URL_API_HOST+"Course/postStart" ;
    /**
     * Non-final, so it is read at runtime and can be reassigned, while POST_COURSE_NEW stays
     * compiled into callers.
     */
    public static String POST_COURSE_ADD =URLs.URL_API_HOST+"Course/addImage" ;
    /**
     * End step of the Course/ posting paths.
     */
    public static String POST_COURSE_END =URLs.URL_API_HOST+"Course/postEnd" ;

    /**
     * The Meal/ group mirrors the Course/ group with the same action names: addLike, getList,
     * delete, postStart, addImage, postEnd.
     */
    public final static String LIKE_COOK =URLs.URL_API_HOST+"Meal/addLike" ;
    /**
     * Meal list.
     */
    public final static String GET_COOK_LIST =URLs.URL_API_HOST+"Meal/getList" ;
    /**
     * Meal deletion.
     */
    public final static String DELETE_COOK =URLs.URL_API_HOST+"Meal/delete" ;
    /**
     * Starts a Meal post; final, like POST_COURSE_NEW.
     */
    public final static String POST_COOK_NEW =URLs.URL_API_HOST+"Meal/postStart" ;
    /**
     * Non-final, matching POST_COURSE_ADD.
     */
    public static String POST_COOK_ADD =URLs.URL_API_HOST+"Meal/addImage" ;
    /**
     * End step of the Meal/ posting paths; non-final.
     */
    public static String POST_COOK_END =URLs.URL_API_HOST+"Meal/postEnd" ;
    // ---------- 收藏接口------- //
    public static String COLLECT_STORY =URLs.URL_API_HOST+"Discover/addCollect" ;
    /**
     * Collection removal; COLLECT_STORY adds an entry and GET_COLLECT reads entries, all under
     * Discover/.
     */
    public static String CANCEL_COLLECT =URLs.URL_API_HOST+"Discover/cancelCollect" ;
    /**
     * Reads collected entries.
     */
    public static String GET_COLLECT =URLs.URL_API_HOST+"Discover/getCollect" ;
    /**
     * First of five child/ fields with TempList or Temp in their paths; all are non-final.
     */
    public static String GET_CHILD_TEMPLIST =URLs.URL_API_HOST+"child/getChildTempList" ;
    /**
     * Class-level list path under child/.
     */
    public static String GET_CLASS_TEMPLIST =URLs.URL_API_HOST+"child/getClassTempList" ;
    /**
     * Per-child list within a class, under child/.
     */
    public static String GET_CLASS_CHILD_TEMPLIST =URLs.URL_API_HOST+"child/getClassChildTempList" ;
    /**
     * The path segment uploadchildTemp is lower-case at its start, and it is sent as written.
     */
    public static String UPLOAD_CHILDTEMP =URLs.URL_API_HOST+"child/uploadchildTemp" ;
    /**
     * Delete path matching the upload field above.
     */
    public static String DELETE_CHILDTEMP =URLs.URL_API_HOST+"child/deleteChildTemp" ;

    /**
     * First of five teacherRegister/ paths; RECOVER_USER_ACTION in the user section also uses that
     * prefix.
     */
    public static String GET_TEACHER_REGLIST =URLs.URL_API_HOST+"teacherRegister/getAllCreatedUsersList" ;
    /**
     * The path segment delectUser is spelled this way in the string and reaches the server as
     * written.
     */
    public static String TEACHER_DELETE_USER =URLs.URL_API_HOST+"teacherRegister/delectUser" ;
    /**
     * Changes a child's real name through teacherRegister/; UPDATE_REAL_NAME near the end uses
     * child/batchUpdateRealName instead.
     */
    public static String TEACHER_CHANGE_CHILDNAME =URLs.URL_API_HOST+"teacherRegister/changeChildRealName" ;
    /**
     * Registers a child under teacherRegister/.
     */
    public static String TEACHER_REGISTER_CHILD =URLs.URL_API_HOST+"teacherRegister/registerChild" ;
    /**
     * Registers a user under teacherRegister/.
     */
    public static String TEACHER_REGISTER_USER =URLs.URL_API_HOST+"teacherRegister/registerUser" ;
    /**
     * Despite its name, this field points to attendance/getRelationCardInfo.
     */
    public static String PERSON_LIST =URLs.URL_API_HOST+"attendance/getRelationCardInfo" ;
    /**
     * Reads a list from SystemNotice/getList.
     */
    public static String SECRETARY_LIST =URLs.URL_API_HOST+"SystemNotice/getList" ;

    /**
     * First of eight non-final fields for the medicine flow: add, list, detail, recipe image
     * upload and delete, cancel, reject and confirm.
     */
    public static String APPLY_MEDICINE_TASK = URLs.URL_API_HOST +"medicine/add";
    /**
     * Lists medicine records.
     */
    public static String GET_MEDICINE_LIST = URLs.URL_API_HOST +"medicine/getMedicineList";
    /**
     * Detail of one medicine record.
     */
    public static String GET_MEDICINE_DETAIL = URLs.URL_API_HOST +"medicine/getMedicineDetail";
    /**
     * Uploads an image under recipe/, not under medicine/.
     */
    public static String UPLOAD_RECEIPE_IMAGE = URLs.URL_API_HOST +"recipe/addImg";
    /**
     * Removes an uploaded recipe image.
     */
    public static String DELETE_RECIPE_IMG = URLs.URL_API_HOST +"recipe/delImg";
    /**
     * Cancel path; reject and confirm follow as separate paths.
     */
    public static String CANCEL_MEDICINE_TASK = URLs.URL_API_HOST +"medicine/cancel";
    /**
     * Reject path for a medicine record.
     */
    public static String REJECT_MEDICINE_TASK = URLs.URL_API_HOST +"medicine/reject";
    /**
     * Confirm path for a medicine record.
     */
    public static String CONFIRM_MEDICINE_TASK = URLs.URL_API_HOST +"medicine/confirm";

    /**
     * The Dynamic/ posting paths follow the new, addImage, addVideo and end pattern; this group is
     * declared static final.
     */
    public static final String POST_DYNAMIC_NEW =URLs.URL_API_HOST+"Dynamic/new" ;
    /**
     * Image step of the Dynamic/ posting paths.
     */
    public static final String POST_DYNAMIC_ADD =URLs.URL_API_HOST+"Dynamic/addImage" ;
    /**
     * Video step, parallel to the image step.
     */
    public static final String POST_DYNAMIC_ADD_VIDEO =URLs.URL_API_HOST+"Dynamic/addVideo" ;
    /**
     * End step of the Dynamic/ posting paths.
     */
    public static final String POST_DYNAMIC_END =URLs.URL_API_HOST+"Dynamic/end" ;
    /**
     * Path Micoin/exchangeList.
     */
    public static final String GET_EXPIRY_CONTENT =URLs.URL_API_HOST+"Micoin/exchangeList" ;
    /**
     * Exchange history through Micoin/exchangeDetail.
     */
    public static final String GET_EXCHANGE_HISTORY_LIST =URLs.URL_API_HOST+"Micoin/exchangeDetail" ;
    /**
     * Detail of one exchange item through Micoin/exchangeInfo.
     */
    public static final String GET_EXPIRY_DETAIL =URLs.URL_API_HOST+"Micoin/exchangeInfo" ;
    /**
     * Path Micoin/goodsInfo, declared next to the exchange fields.
     */
    public static final String GET_LOTTERY_DETAIL =URLs.URL_API_HOST+"Micoin/goodsInfo" ;
    /**
     * Submits an exchange through Micoin/exchangeGoods.
     */
    public static final String EXCHANGE_GOODS =URLs.URL_API_HOST+"Micoin/exchangeGoods" ;
    /**
     * Path Micoin/sendFlower; GET_FLOWER_DETAIL reads flower records under the same prefix.
     */
    public static final String SEND_FLOWER_URL =URLs.URL_API_HOST+"Micoin/sendFlower" ;

    //添加签到卡
    public static String ADD_CARD_TASK = URLs.URL_API_HOST+"AttendanceCard/addChildAttendanceCard";
    //获取签到卡列表
    public static String GET_ATTENDANCE_CARD = URLs.URL_API_HOST+"AttendanceCard/getChildAttendanceCardList" ;
    // 删除亲友签到卡
    public static String DEL_ATTENDANCE_CARD = URLs.URL_API_HOST+"AttendanceCard/delChildAttendanceCard" ;
    //老师给小朋友签到或签离
    public static String CLICK_IN = URLs.URL_API_HOST+"attendance/affirm";
    //获取班级签到日志
    public static String CLASS_LOG_LIST = URLs.URL_API_HOST+"attendance/classLogList" ;
    //获取某一天的签到或签离记录
    public static String GET_CHILDLOG_TIME = URLs.URL_API_HOST+"attendance/getChildLogListByDate" ;
    //获取孩子签到日志
    public static final String GET_CHILD_LOG_LIST = URLs.URL_API_HOST+"attendance/childLogList";
    //家长获取自己小朋友的签离数据
    public static String GET_CHILD_ATTENDSTATE = URLs.URL_API_HOST;
    //老师获取全校签到或签离的统计
    public static String GET_CHILDRENATTENDANCE_STATISTICAL = URLs.URL_API_HOST+"attendance/getSchoolChildAttStatByDay";
    // 获取全校小朋友签到或签离数据
    public static String GET_CHILDRENATTENDANCE_DAYINFO = URLs.URL_API_HOST+"attendance/getSchoolChildAttendanceByDay";
    //老师发起批量给小朋友签到或签离请求
    public static final String ADD_BATCH_TEACHER_LOG = URLs.URL_API_HOST+"attendance/addBatchTeacherLog";
    //老师签到
    public static final String ADD_TEACHER_LOG = URLs.URL_API_HOST+"attendance/addTeacherLog";
    //撤销老师签到
    public static final String CANCEL_TEACHER_LOG = URLs.URL_API_HOST+"attendance/cancelTeacherLog";
    // 按天从服务器拿老师签离信息
    public static String GET_TEACHERATTENDANCE_DAYINFO = URLs.URL_API_HOST+"attendance/teachersAttendanceDayInfo";
    // 按月获取老师工作日志
    public static String GET_TEACHERATTENDANCE_STATISTICAL = URLs.URL_API_HOST+"attendance/teachersAttendanceMonthInfo";
    // 获取老师健康信息
    public static final String GET_TEACHER_HEALTHINFO = URLs.URL_API_HOST+"user/getTeacherHealthInfo";
    //老师获取自己一个月的签到或签离的统计
    public static String GET_MONTH_TEACHERATTEND =URLs.URL_API_HOST+ "attendance/teacherMonthInfo";
    //获取班级当天签到日志
    public static final String ATTENDANCE_CLASS_DAY_LOGINFO = URLs.URL_API_HOST+"attendance/classDayLogInfo";
    //获取孩子一个月的签到或签离总览
    public static final String GET_MONTH_ATTEND = URLs.URL_API_HOST+"attendance/childMonthInfo";
    //获取一个班级当天签到和签离信息
    public static final String ATTEND_DETAIL = URLs.URL_API_HOST+"attendance/classAttendanceStatistics";
    //提醒
    public static final String REMIND = URLs.URL_API_HOST+"attendance/remind";
    //删除群通知评论
    public static final String DELETE_GROUP_REPLY = URLs.URL_API_HOST + "groupNotice/deleteReply";
    /**
     * Path prefix policyNotice/ is lower-case here, while the PolicyNotice/ fields a few lines
     * down are capitalised; the strings go out exactly as written.
     */
    public static final String POLICY_NOTICE_POST_STAT = URLs.URL_API_HOST + "policyNotice/postStat";
    /**
     * Group-notice counterpart of POLICY_NOTICE_POST_STAT under groupNotice/.
     */
    public static final String GROUP_NOTICE_POST_STAT = URLs.URL_API_HOST + "groupNotice/postStat";
    /**
     * Reply path for group notices; DELETE_GROUP_REPLY removes replies.
     */
    public static final String GROUP_REPLY = URLs.URL_API_HOST + "groupNotice/reply";

    /**
     * First of five capitalised PolicyNotice/ paths: list, detail, reply list, reply, delete
     * reply.
     */
    public static final String GET_POLICY_NOTICE = URLs.URL_API_HOST + "PolicyNotice/get";
    /**
     * Detail of one policy notice.
     */
    public static final String GET_POLICY_NOTICE_DETAIL = URLs.URL_API_HOST + "PolicyNotice/getDetail";
    /**
     * Reads replies of a policy notice.
     */
    public static final String GET_POLICY_GETREPLY = URLs.URL_API_HOST + "PolicyNotice/getReply";
    /**
     * Posts a reply under PolicyNotice/.
     */
    public static final String POLICY_REPLY = URLs.URL_API_HOST + "PolicyNotice/reply";
    /**
     * Deletes a reply under PolicyNotice/.
     */
    public static final String DELETE_POLICY_REPLY = URLs.URL_API_HOST + "PolicyNotice/deleteReply";
    /**
     * The only non-final field in this block, so it can be reassigned at runtime while its
     * neighbours are compiled into callers.
     */
    public static String GET_GROUP_NOTICE_DETAIL = URLs.URL_API_HOST + "groupNotice/getDetail";
    /**
     * Reads group-notice replies; GROUP_REPLY posts them.
     */
    public static final String GET_GROUP_GETREPLY = URLs.URL_API_HOST + "groupNotice/getReply";


    //------------工行---------------
    public static final String GET_TYPE_AD = URLs.URL_API_HOST+"advert/getAdvertisements";
    /**
     * Uses the BankPay/ prefix, like most payment fields in this section, although the section
     * opens with an advert/ field.
     */
    public static final String ICBC_EACCOUNT_ICON = URLs.URL_API_HOST+"BankPay/icbcEaccountIcon";
    /**
     * Final, unlike the comma-separated bank fields on the next line.
     */
    public static final String PAYMENT_ABC_PAY = URLs.URL_API_HOST+"/BankPay/AbcPay";
    /**
     * One declaration with many declarators: the modifiers public static apply to every name up to
     * TOP_UP_LIST, so all of them are non-final. Making any one final means splitting it out or
     * adding final for the whole list. The group mixes BankPay/, message/, advert/, notice/ and
     * topup/ paths.
     */
    public static String ICBC_PAY_INFO = URLs.URL_API_HOST+"BankPay/IcbcPayPhone"
            , ICBC_PAY_RESULT = URLs.URL_API_HOST+"BankPay/getIcbcPayResult"
            , PAYMENT_CCB_PAY = URLs.URL_API_HOST+"BankPay/CcbPay"
            , GET_ALL_MESSAGE = URLs.URL_API_HOST+"message/getAllMsg"
            , CLICK_AD = URLs.URL_API_HOST+"advert/click"
            , GET_AD = URLs.URL_API_HOST+"advert/login"
            , GET_CCB_PAY_RESULT = URLs.URL_API_HOST+"BankPay/CcbQueryOrder"
            , GET_ABC_PAY_RESULT = URLs.URL_API_HOST+"BankPay/getAbcPayResult"
            , CEB_QUERY = URLs.URL_API_HOST+"BankPay/cebQuery"
            , CEB_PAY_INFO = URLs.URL_API_HOST+"BankPay/cebPay"
            , GET_CMB_PAY_RESULT = URLs.URL_API_HOST+"BankPay/cmbOrderQuery"
            , BEGIN_EDIT_NOTICE = URLs.URL_API_HOST + "notice/beginEdit"
            , EDIT_NOTICE = URLs.URL_API_HOST + "notice/edit"
            , ABC_TOP_UP = URLs.URL_API_HOST + "topup/createSchoolTopUpOrder"
            , TOP_UP_LIST = URLs.URL_API_HOST + "topup/getList";
    /**
     * App-side payment path; the next field is its H5 variant, differing only in the path segment.
     */
    public static String CMB_PAY_INFO = URLs.URL_API_HOST + "BankPay/cmbAppPay";
    /**
     * H5 variant of CMB_PAY_INFO under BankPay/.
     */
    public static String CMB_PAY_INFO_H5 = URLs.URL_API_HOST + "BankPay/cmbH5Pay";
    /**
     * Path ElectronicBill/billPage, the only field with that prefix.
     */
    public static String GET_BILL_PAGE = URLs.URL_API_HOST + "ElectronicBill/billPage";

    /**
     * Two declarators share public static, so both BOC_PAY and BOC_RESULT are non-final.
     */
    public static String BOC_PAY = URLs.URL_API_HOST + "BankPay/bocPay"
            , BOC_RESULT = URLs.URL_API_HOST + "BankPay/bocNotify";
    /**
     * Path user/addIdentity under the user prefix.
     */
    public static String ADD_IDENTITY = URLs.URL_API_HOST + "user/addIdentity";
    /**
     * ChildAlbum/recommend; REMIND_PATRIARCH uses ChildAlbum/remind.
     */
    public static String RECOMMEND_PATRIARCH = URLs.URL_API_HOST + "ChildAlbum/recommend";
    /**
     * Remind path under ChildAlbum/.
     */
    public static String REMIND_PATRIARCH = URLs.URL_API_HOST + "ChildAlbum/remind";


    /**
     * Share path for albums; final, so its text is compiled into callers.
     */
    public static final String ALBUM_SHARE_URL = URLs.URL_API_HOST + "album/share";


    // *************故事接口*************************
    public static String IDADDY_URL_GET_STORY_CAT = "https://open.idaddy.cn/api/v3/cat/list";
    /**
     * Like the other IDADDY_URL_ fields, it holds a complete absolute address and does not use
     * URL_API_HOST, so changing HOST or HTTP leaves it unchanged.
     */
    public static String IDADDY_URL_GET_STORY = "https://open.idaddy.cn/api/v3/work/list";
    /**
     * Query path on the same external host as the neighbouring story fields.
     */
    public static String IDADDY_URL_GET_STORY_QUERY = "https://open.idaddy.cn/api/v3/work/query";
    /**
     * Work-info path on that host.
     */
    public static String IDADDY_URL_GET_WORKINFO = "https://open.idaddy.cn/api/v3/work/info";
    /**
     * Token-refresh path; being non-final, it can be reassigned at runtime like the other story
     * fields.
     */
    public static String IDADDY_URL_GET_TOKEN = "https://open.idaddy.cn/api/v3/token/refresh";

    // *************消息推送自动登录接口*************************
    public static final String USER_SIGN_IN =URLs.URL_API_HOST+"User/signin";

    //微信绑定手机号
    public static final String BINDING_PHONE =URLs.URL_API_HOST+"User/checkVerify" ;
    //发现页横幅广告
    public static final String EXPLORATION_BANNER_GET_AD_URL = URLs.URL_API_HOST+"advert/discoveryBanner";
    /**
     * Path primary/getCountyId, the only field under primary/.
     */
    public static String GET_COUNTY_ID = URLs.URL_API_HOST+"primary/getCountyId";
    /**
     * Home banner path under advert/; EXPLORATION_BANNER_GET_AD_URL uses advert/discoveryBanner.
     */
    public static String GET_HOME_BANNER = URLs.URL_API_HOST + "advert/bannerGet";
    /**
     * Statistics list under ChildAlbum/; the detail field on the next line uses statisticsDesc.
     */
    public static String GET_STATISTICS_LIST = URLs.URL_API_HOST+"ChildAlbum/statistics";
    /**
     * Detail counterpart of GET_STATISTICS_LIST.
     */
    public static String GET_STATISTICS_DETAIL = URLs.URL_API_HOST+"ChildAlbum/statisticsDesc";
    /**
     * Path charge/payOffLine, grouped with the other charge/ fields by prefix only.
     */
    public static String SET_OFFLINE_PAY = URLs.URL_API_HOST+"charge/payOffLine";
    /**
     * Batch real-name update under child/; TEACHER_CHANGE_CHILDNAME uses a teacherRegister/ path.
     */
    public static String UPDATE_REAL_NAME = URLs.URL_API_HOST + "child/batchUpdateRealName";
    /**
     * Last field; it uses user/getUserHealthInfo, unlike GET_HELTH_INFO, which uses
     * user/getHealthInfo.
     */
    public static String  GET_USER_HEALTH_LIST= URLs.URL_API_HOST+"user/getUserHealthInfo";
}

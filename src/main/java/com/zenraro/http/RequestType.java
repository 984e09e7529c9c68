/*
 * Gathers the server endpoint paths as string constants, loosely grouped by their first path
 * segment. A constant is passed as the path of a request, and the path constructors of BaseRequest
 * and NewRequest prepend Constants.API_HOST, so LOGIN is sent to API_HOST followed by
 * "/user/login". The class holds no state or logic. Each field is a compile-time constant, so
 * javac inlines its value into the calling classes, which must be recompiled after a path changes.
 */
package com.zenraro.http;

public class RequestType {

    /**
     * Every path starts with a slash because it is joined directly after the host string with no
     * separator added.
     */
    public static final String LOGIN = "/user/login";//登录
    public static final String CHECK_VERIFIED = "/user/check_verified";//登录验证
    public static final String VERIFIED = "/user/verified";//验证

    /**
     * The /video_call group is distinct from the /rand_video group further down; START_CALL and
     * START_VIDEO reach different endpoints.
     */
    public static final String GET_CALL_INFO = "/video_call/get_call_info";//获取视频通话信息
    public static final String START_CALL = "/video_call/start_call";//开始视频通话
    public static final String END_CALL = "/video_call/end_call";//结束视频通话
    public static final String GET_CALL_PAYMENT = "/video_call/payment";//获取付费
    public static final String GET_VIDEO_CALL_DETAIL = "/video_call/get_video_call_detail";//获取视频通话详情
    public static final String GET_VIDEO_CALL_LIST = "/video_call/get_video_call_list";//获取视频通话列表

    /**
     * GET_CONFIG_INFO and GET_FS_CONFIG share one description but point at two different paths.
     */
    public static final String GET_CONFIG_INFO = "/config/get_config_info";//获取配置信息
    public static final String GET_FS_CONFIG = "/config/get_fs_config_info";//获取配置信息
    public static final String CHALLENGE = "/config/challenge";//挑战
    /**
     * USER_ADD_FEEDBACK and the three SMS constants below use their own /lrs_feedback and
     * /send_sms prefixes, not /config.
     */
    public static final String USER_ADD_FEEDBACK = "/lrs_feedback/add_feedback";//添加反馈
    public static final String CHECK_CODE = "/send_sms/check_code";//检测验证码是否正确
    public static final String CHECK_CODE_AND_SAVE = "/send_sms/check_code_and_save";//检测验证码是否正确并保存手机号
    public static final String SEND_SMS = "/send_sms/send";//发送短信验证码

    /**
     * GET_VIDEO_LIST, VLIST and FOLLOW_USER_VLIST are three separate list endpoints under /video;
     * pick by path, not by how similar the names are.
     */
    public static final String GET_VIDEO_LIST = "/video/get_list";//获取视频列表
    public static final String GET_BEST_WEEK_VIDEO = "/video/get_best_week_video";//获取精彩视频
    public static final String DELETE_VIDEO = "/video/delete";//删除视频
    /**
     * The mixed "final static" and "static final" order has no effect; both declare the same kind
     * of constant.
     */
    public final static String GET_CHUNK = "/video/get_chunk";//上传视频
    public final static String GET_CLOUD_VIDEO = "/video/get_cloud_video";//获取云视频
    public final static String GET_FOCUS_USER_VIDEO = "/video/get_focus_user_video";//获取关注视频
    public final static String GET_SQUARE_VIDEO = "/video/get_square_video";//获取恋爱广场视频
    public final static String VIDEO_DETAIL = "/video/detail";//获取视频详情
    /**
     * GET_CHUNK sits under /video, while the image and video token paths below sit under /upload.
     */
    public static final String QINIU_TOKEN = "/video/qiniu_token";//获取七牛token
    public static final String VLIST = "/video/vlist";//用户视频列表
    public static final String FOLLOW_USER_VLIST = "/video/follow_user_vlist";//我关注的人的视频列表
    public static final String GET_ANCHOR_VIDEO = "/video/get_anchor_video";// 获取主播视频

    /**
     * GET_COMMENT_LIST and COMMENT_LIST are different paths, /comment/get_comment_list and
     * /comment/clist.
     */
    public static final String ADD_COMMENT = "/comment/add";//添加评论
    public static final String GET_COMMENT_LIST = "/comment/get_comment_list";//获取评论列表
    public static final String COMMENT_LIST = "/comment/clist";//评论列表

    /**
     * This block mixes /upload and /anchor paths, plus SAVE_USER_ERROR_FILE under /user, so source
     * order does not follow the path prefix.
     */
    public final static String GET_IMG_TOKEN = "/upload/get_img_token";//获取图片上传token
    public final static String GET_VIDEO_TOKEN = "/upload/get_video_token";//获取视频上传token
    public static final String GET_ANCHOR_HOUSE = "/anchor/get_anchor_house";//获取主播的列表节目信息(话题)
    public static final String GET_FOCUS_LIST = "/anchor/get_focus_list";//获取主播关注列表
    public static final String SAVE_ALBUM_DATA = "/upload/save_album_data";//上传相册图片
    public static final String SAVE_VIDEO_DATA = "/upload/save_video_data";//保存视频信息数据
    public static final String GET_ANCHOR_INFO = "/anchor/get_anchor_info";//获取主播信息
    public static final String SAVE_USER_ERROR_FILE = "/user/save_user_error_file_log";//保存用户错误文件ID
    public static final String ENTRY_HOUSE_INFO = "/anchor/entry_house_info";//进入节目
    public static final String UPDATE_ANCHOR_HOUSE = "/anchor/update_anchor_house";//修改主播节目
    public static final String GET_PUSH_TOKEN = "/anchor/get_push_token";//获取推流的token
    public static final String GET_ANCHOR_SEARCH = "/anchor/search";//搜索我的节目列表

    /**
     * GET_LIVE_LIST, GET_ALBUM_LIST, START_LIVE and END_LIVE use /anchor although they sit with
     * the /tag constants.
     */
    public final static String GET_RECOMMENT_TAG = "/tag/get_recomment_tag";//推荐标签
    public static final String TAG_LIST = "/tag/tlist";//标签列表
    public final static String GET_LIVE_LIST = "/anchor/get_live_list";//直播列表
    /**
     * Not the same endpoint as ALBUM_LIST, which points at /user/album_list.
     */
    public final static String GET_ALBUM_LIST = "/anchor/get_album_list";//获取相册列表
    public final static String WITH_FOCUS = "/common/with_focus";//获取视频顶部页面信息
    /**
     * GET_DYNAMIC_LIST uses /relation, WITH_FOCUS uses /common and FOCUS_STATE uses /user in this
     * mixed block.
     */
    public static final String GET_DYNAMIC_LIST = "/relation/get_dynamic_lists";//收藏的动态列表
    public final static String START_LIVE = "/anchor/start_live";//开始直播
    public final static String END_LIVE = "/anchor/end_live";//结束直播
    public static final String FOCUS_STATE = "/user/focus_state";//关注状态
    /**
     * HOT_ACTIVITY is the bare /hot_activity segment, while GET_ACTIVE_LIST below targets
     * /hot_activity/index.
     */
    public static final String HOT_ACTIVITY = "/hot_activity";//热门话题

    /**
     * This /alliance path differs from both GET_FOCUS_LIST under /anchor and FOLLOW_LIST under
     * /user.
     */
    public final static String GET_USER_FOCUS_LIST = "/alliance/focus_user";//获取关注用户列表

    /**
     * ADD_UP and RAND_VIDEO_UP reach different paths, /up/add and /rand_video/up.
     */
    public static final String ADD_UP = "/up/add";//顶插入
    public static final String GUESS_YOU_LIKE = "/recommend/guess_you_like";//用户根据兴趣推荐的列表
    public static final String GET_CLOSEST = "/recommend/get_closest";//附近主播

    /**
     * Here the name does not mirror the path: GET_RANK_USER maps to /rand_video/rand_user and
     * GET_SIP_LOGIN_INFO to /rand_video/get_register_info.
     */
    public static final String GET_RANK_USER = "/rand_video/rand_user";//获取随机用户
    public static final String GET_SIP_LOGIN_INFO = "/rand_video/get_register_info";//获取注册Sip账号信息
    public static final String START_VIDEO = "/rand_video/start_video";//开始视频通话
    public static final String START_RAND = "/rand_video/start_rand";//开始群聊
    public static final String END_VIDEO = "/rand_video/end_video";//结束视频通话
    public static final String END_RAND = "/rand_video/end_rand";//挂断群聊
    public static final String END_RAND_FORCE = "/rand_video/force_end_rand";//强制挂断群聊
    public static final String GET_USER_FRIENDS = "/rand_video/get_user_friends";//获取好友列表
    /**
     * ADD_FRIEND and ADD_USER_FRIENDS hold the same path, so either constant reaches the same
     * endpoint.
     */
    public static final String ADD_FRIEND = "/rand_video/add_user_friends";//添加好友
    public static final String ADD_USER_FRIENDS = "/rand_video/add_user_friends";//添加好友
    public static final String DELETE_FRIEND = "/rand_video/delete_user_friends";//删除好友
    public static final String RAND_VIDEO_UP = "/rand_video/up";//顶视频
    public static final String GET_SERVER_INFO = "/rand_video/get_server_info";//获取服务器信息

    /**
     * Four more /anchor paths kept apart from the earlier /anchor block; a search for /anchor
     * paths must cover both places.
     */
    public static final String GET_HOUSE_INFO = "/anchor/get_house_info";//获取当前节目信息
    public static final String GET_LAST_HOUSE_INFO = "/anchor/get_last_house_info";//获取用户最后一次开播微直播
    public static final String UPDATE_HOUSE_INFO = "/anchor/update_house_info";//修改微直播
    public static final String GET_HOUSE_CONTRIBUTION_LIST = "/anchor/get_house_contribution_list";//获取主播贡献度

    /**
     * Under /user but listed apart from the main /user block below.
     */
    public static final String DETAIL_INFO = "/user/detail_info";//重新获取用户信息

    /**
     * GET_LIST is under /cate, not /user, even though it opens the /user block.
     */
    public static final String GET_LIST = "/cate/get_list";//获取标签列表
    public static final String MOBILE_REGISTER = "/user/check_mob_register";//检测手机号是否注册
    public static final String SIMPLE_INFO = "/user/simple_info";//获取用户信息
    public static final String CHECK_NICKNAME = "/user/check_nick";//验证昵称是否可用
    public static final String UPDATE_INFO = "/user/update_info";//更新头像或昵称
    public static final String GET_USER_LIST = "/user/get_user_list";//获取用户列表
    public static final String ALBUM_LIST = "/user/album_list";//相册列表
    public static final String DEL_USER_ALBUM = "/user/del_user_album";//删除相册
    /**
     * BATCH_USER_INFO, SIMPLE_INFO and DETAIL_INFO are three distinct /user endpoints for user
     * data.
     */
    public static final String BATCH_USER_INFO = "/user/batch_user_info";//用户信息批量获取
    public static final String FOLLOW_LIST = "/user/follow_list";//获取关注列表
    public static final String FANSI_LIST = "/user/fansi_list";//获取粉丝列表
    public static final String SAVE_USER_INFO = "/user/save_user_info";//用户信息保存
    public static final String ADD_FOLLOW = "/user/add_follow";//添加关注
    public static final String CANCLE_FOLLOW = "/user/cancle_follow";//取消关注
    public static final String CHECKIN = "/user/user_checkin";//签到
    public static final String EXCHANGE_RECORD = "/user/exchange_record";//兑换记录
    public static final String EXCHANGE_DETAIL = "/user/exchange_detail";//兑换详情
    public static final String MESSAGE_TYPE = "/user/message_type";//广播类型
    public static final String ADD_BANK_INFO = "/user/add_bank_info";//添加银行信息
    public static final String GET_BANK_INFO = "/user/get_bank_info";//获取银行信息
    public static final String GET_USER_TYPE_LIST = "/user/get_user_type_list";//获取主播列表
    public static final String EXCHANGE_YB = "/user/exchange_yb";//兑换钻石
    public static final String GET_USER_MESSAGE_LIST = "/user/get_user_message_list";//获取用户广播列表
    public static final String GET_NOTICE_STATUS = "/user/get_notice_status";//获取声音震动状态
    public static final String GET_XMPP_INFO = "/user/get_xmpp_info";//获取聊天信息

    public static final String ORDER_RECORD = "/order/record";//记录
    public static final String GET_PAYMENT_TYPE = "/order/get_payment_type";//获取支付类型
    public static final String RETURN_ALIPAY_INFO = "/order/return_alipay_info";//获取支付信息
    public static final String GET_PRICE_OPTION = "/order/get_price_option";//获取支付价格类型
    public static final String RETURN_WX_INFO = "/order/return_wx_info";//获取微信支付信息
    public static final String CREATE_ORDER = "/order/create_order";//创建订单
    public static final String ORDER_DETAIL = "/order/detail";//获取支付详情
    public static final String GET_WEIXIN_ORDER_INFO = "/order/get_weixin_order_info";//获取微信订单号详情

    /**
     * GET_GIFT points at /gift/glist, so the constant name and the path segment differ.
     */
    public static final String GIVE_GIFT = "/gift/give";// 赠送礼物
    public static final String GET_GIFT = "/gift/glist";//获取礼物列表

    public static final String GET_AD_LIST = "/advertising/get_ad_list";//获取广告列表
    public static final String GET_BG_IMAGES = "/advertising/get_bg_images";//获取Fill View 背景
    public static final String GET_AD_PAGE = "/advertising/get_ad_page";//获取广告页面
    public static final String GET_AD_CATE = "/advertising/get_ad_cate";//获取广告分类

    /**
     * The update check uses /version/index rather than a path containing the word update.
     */
    public static final String UPDATE_VERSION = "/version/index";//更新版本

    /**
     * RAKING_INDEX points at /ranking/index and the GODDRESS constants at /goddess paths; match
     * these by value, not by name.
     */
    public static final String RAKING_INDEX = "/ranking/index";//排行榜
    public static final String GET_ACTIVE_LIST = "/hot_activity/index";//获取热门列表
    public static final String GODDRESS_NEWS_LIST = "/goddess/news_list";//获取女神列表
    public static final String GODDRESS_INDEX = "/goddess/index";//用户功能列表
    public static final String GODDRESS_NEWS_DETAIL = "/goddess/news_detail";//女神详情

    /**
     * Three unrelated endpoints, each under its own prefix: /report, /upload and /share_record.
     */
    public static final String ADD_REPORT = "/report/add_report";//添加举报
    public static final String GET_UPLOAD_SIGN = "/upload/get_upload_sign";//获取阿里云签名
    public static final String ADD_SHARE_MSG = "/share_record/add_share_msg";//添加分享记录

}

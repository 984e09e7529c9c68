/*
 * Holds a flat set of mostly string fields for a user profile, with video, live, advertisement,
 * permission and XMPP chat data, each with a plain getter and setter. Android carries the object
 * between components as a Parcelable. writeToParcel writes every field in one fixed sequence, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same sequence, so the
 * two must always change together. Equality and hashing depend on just seven profile fields, and
 * toString prints a larger but still partial set. The two comment lists start empty and non-null,
 * but tag_list starts null.
 */
package com.zenraro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenraro.sort.BeanSort;

import java.util.ArrayList;
import java.util.List;

/**
 * writeToParcel does not write BeanSort's state and the Parcel constructor does not read it, so
 * only the fields declared in this class survive a parcel round trip.
 */
public class User extends BeanSort implements Parcelable {
    /**
     * writeToParcel fixes the order in which these fields are parceled, not their place in this
     * list. Adding a field needs one write and one read at matching positions, or every later
     * value lands in the wrong field.
     */
    private String status;
    private String uid;
    private String username;
    private String userpwd;
    private String nick;
    private String sex;
    private String birthday;
    private String head_image_url;
    private String signature;
    private String province;
    private String city;
    private String area;
    private String openid;
    private String sso_type;// 获取登录方式
    private String type;// 0-个人主播，1-公会主播，2-官方组
    private String mobile;//1-显示绑定手机以免去重复提示绑定
    /**
     * The counters from up_count to hot_index are kept as strings exactly as set. Any numeric use
     * has to parse them, and the caller must cope with null or non-numeric text.
     */
    private String up_count;
    private String v_count;
    private String f_count;
    private String a_count;
    private String need_update_info;
    private String hot_index;


    private String checkin_state; //签到状态(0:未签到 1:已签到)
    private String verified_id; //Vid  是否已认证 (0:未认证 >0已认证，增加了index字段 0-6)
    private String focus_state; // 1 已关注，2 已互粉，0 未关注
    private String share_url;


    private String verified_anchor;//认证主播(0：未认证，1：已认证)
    private String alliance_id;
    private String alliance_name;
    private String alliance_logo;

    private String title;
    private String description;
    /**
     * orientation and the separately spelled orinetation further down are two independent fields,
     * each with its own accessors and its own parcel slot. Setting one leaves the other unchanged.
     */
    private String orientation;
    private String history_count;
    private String h_count;
    private String video_url;
    private String click_num;
    private String vid;
    private String duration;
    private String image_url;
    private String orinetation;
    private String src_type;
    private String comment_count;
    private String share_count;

    /**
     * Public and mutable. Both constructors fill it with an empty list, so it is non-null unless a
     * caller assigns null. It is parceled after every scalar field, just before up_details.
     */
    public List<Comment> comment_list;    // 首页点赞列表
    private String item_type;
    private String album_url;
    private String album_id;

    private String is_live;// 主播是否正在直播；1是，0否
    private String is_push;// 是否推送通知 0否1是
    private String w_count;

    private String cxid;
    private String cxname;
    private String bust; //胸围
    private String waist; //腰围
    private String hipline; //臀围
    private String h_coupon; //时时宝里的钻石优惠券
    private String coupon; //时时宝里的金币优惠券
    private String live_h_coupon; //体验券
    private String coin; //时时金币
    private String live_url; //直播链接
    private String get_coin;    //领取金币
    private String today_get_coin; //今日获取金币
    private String first_login; // 为1的时候显示福利界面，为0的时候不显示
    private String get_notice; //1-打开通知 0-关闭通知
    private String money;
    private String tag; //行业,多个使用逗号分隔
    /**
     * Unlike the two comment lists, this is null after the no-argument constructor. After
     * unparceling it is always a fresh list, possibly empty.
     */
    private ArrayList<Tag> tag_list;
    /**
     * These four flags travel as single bytes, 1 for true and 0 for false, in the order
     * isVideoReplay, isFristLiveTitle, isLive, hasRecommendLive.
     */
    private boolean isVideoReplay;//是否是视频回放  true ：视频回放   false:视频关联直播
    private boolean isFristLiveTitle;//是否第一次设置直播 title

    private boolean isLive;//首页视频列表中是否显示正在直播
    /**
     * id through top_id are parceled as a block right after the four flag bytes.
     */
    private String id;
    private String sort;
    private String add_time;
    private String ad_position_sign;
    private String ad_name;
    private String ad_url;
    private String ad_image_url;
    private String ad_type;// 广告类型;1 html，2 jpg，3图集，4视频直播间
    private String top_id;
    private boolean hasRecommendLive;//是否有推荐直播间

    /**
     * The is_ fields from here to is_share_video are strings, not booleans. A check on them must
     * compare text such as "1" and handle null, which is their value until set.
     */
    private String is_city;
    private String is_year;
    private String is_birthday;
    private String is_cx;
    private String is_tid;
    private String is_aid;
    // 改为有进行中的直播则is_focus 为0 表示主播不发布视频
    private String is_focus;
    private String is_play_live; //是否允许播放直播(0-禁止播放, 1-允许)
    private String is_gift; //是否允许赠送礼物(0-禁止赠送, 1-允许)
    private String is_play_video; //是否允许播放视频(0-禁止播放, 1-允许)
    private String is_share_live;//是否允许直播分享(0-禁止分享, 1-允许)
    private String is_share_video; //是否允许视频分享(0-禁止分享, 1-允许)


    /**
     * mi_uid through xmpp_username are parceled in this declaration order, right after
     * is_share_video.
     */
    private String mi_uid;
    private String user_level_name;
    private String bind_qq;//绑定QQ标识（1 绑定 0 未绑定）
    private String bind_weixin;//绑定weixin标识（1 绑定 0 未绑定）
    private String bind_weibo;//绑定微博标识（1 绑定 0 未绑定）
    private String xmpp_domain;//xmpp 消息服务器域名
    private String xmpp_server;//xmpp 服务器名
    /**
     * This is an int, unlike the string fields around it. It is 0 until set, and it is parceled
     * with writeInt, so the reader must use readInt at the same position.
     */
    private int xmpp_port;//xmpp 服务器名端口号
    private String xmpp_room_domain;//群聊域名
    private String xmpp_live_chat_id;
    private String xmpp_password;
    private String xmpp_nick;
    private String xmpp_username;

    /**
     * A public field that also has a getter and setter. It is parceled after xmpp_username and
     * before character.
     */
    public String rand_up_count;//随机喜欢数

    public String getBind_qq() {
        return bind_qq;
    }

    public void setBind_qq(String bind_qq) {
        this.bind_qq = bind_qq;
    }

    public String getBind_weixin() {
        return bind_weixin;
    }

    public void setBind_weixin(String bind_weixin) {
        this.bind_weixin = bind_weixin;
    }

    public String getBind_weibo() {
        return bind_weibo;
    }

    public void setBind_weibo(String bind_weibo) {
        this.bind_weibo = bind_weibo;
    }

    public String getMi_uid() {
        return mi_uid;
    }

    public void setMi_uid(String mi_uid) {
        this.mi_uid = mi_uid;
    }

    public String getUser_level_name() {
        return user_level_name;
    }

    public void setUser_level_name(String user_level_name) {
        this.user_level_name = user_level_name;
    }

    public String getRand_up_count() {
        return rand_up_count;
    }

    public void setRand_up_count(String rand_up_count) {
        this.rand_up_count = rand_up_count;
    }

    /**
     * Starts both comment lists as empty ArrayLists so callers can add to them without a null
     * check. tag_list and every string stay null, xmpp_port and is_friend stay 0, and the four
     * flags stay false.
     */
    public User() {
        this.comment_list = new ArrayList<>();
        this.up_details = new ArrayList<>();
    }

    /**
     * Android finds this static field by name to rebuild Users from a Parcel. createFromParcel
     * delegates to the protected Parcel constructor, and newArray returns an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them. A mismatch raises no
     * error here; it gives later fields their neighbours' data, or makes readInt and readByte
     * consume bytes meant for strings.
     */
    protected User(Parcel in) {
        // These empty lists are replaced by the fresh lists created just before the final readList
        // calls, so the values read from the parcel end up in the fields.
        this.comment_list = new ArrayList<>();
        this.up_details = new ArrayList<>();
        status = in.readString();
        uid = in.readString();
        username = in.readString();
        userpwd = in.readString();
        nick = in.readString();
        sex = in.readString();
        birthday = in.readString();
        head_image_url = in.readString();
        signature = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        openid = in.readString();
        sso_type = in.readString();
        type = in.readString();
        mobile = in.readString();
        up_count = in.readString();
        v_count = in.readString();
        f_count = in.readString();
        a_count = in.readString();
        need_update_info = in.readString();
        hot_index = in.readString();
        checkin_state = in.readString();
        verified_id = in.readString();
        focus_state = in.readString();
        share_url = in.readString();
        verified_anchor = in.readString();
        alliance_id = in.readString();
        alliance_name = in.readString();
        alliance_logo = in.readString();
        title = in.readString();
        description = in.readString();
        orientation = in.readString();
        history_count = in.readString();
        h_count = in.readString();
        video_url = in.readString();
        click_num = in.readString();
        vid = in.readString();
        duration = in.readString();
        image_url = in.readString();
        orinetation = in.readString();
        src_type = in.readString();
        comment_count = in.readString();
        share_count = in.readString();
        item_type = in.readString();
        album_url = in.readString();
        album_id = in.readString();
        is_live = in.readString();
        is_push = in.readString();
        w_count = in.readString();
        cxid = in.readString();
        cxname = in.readString();
        bust = in.readString();
        waist = in.readString();
        hipline = in.readString();
        h_coupon = in.readString();
        coupon = in.readString();
        live_h_coupon = in.readString();
        coin = in.readString();
        live_url = in.readString();
        get_coin = in.readString();
        today_get_coin = in.readString();
        first_login = in.readString();
        get_notice = in.readString();
        money = in.readString();
        tag = in.readString();
        // A new list is needed here because readList appends into the list it is given. It also
        // leaves tag_list non-null even when no elements follow.
        tag_list = new ArrayList<Tag>();
        // The Tag class loader lets Parcel resolve element classes. Each element comes back
        // through readValue, so Tag must be a type that Parcel.writeValue can write.
        in.readList(tag_list, Tag.class.getClassLoader());
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0. Example: a
        // stored 1 gives true, and a stored 0 gives false.
        isVideoReplay = in.readByte() != 0;
        isFristLiveTitle = in.readByte() != 0;
        isLive = in.readByte() != 0;
        hasRecommendLive = in.readByte() != 0;
        id = in.readString();
        sort = in.readString();
        add_time = in.readString();
        ad_position_sign = in.readString();
        ad_name = in.readString();
        ad_url = in.readString();
        ad_image_url = in.readString();
        ad_type = in.readString();
        top_id = in.readString();
        is_city = in.readString();
        is_year = in.readString();
        is_birthday = in.readString();
        is_cx = in.readString();
        is_tid = in.readString();
        is_aid = in.readString();
        is_focus = in.readString();
        is_play_live = in.readString();
        is_gift = in.readString();
        is_play_video = in.readString();
        is_share_live = in.readString();
        is_share_video = in.readString();
        mi_uid = in.readString();
        user_level_name = in.readString();
        bind_qq = in.readString();
        bind_weixin = in.readString();
        bind_weibo = in.readString();
        xmpp_domain = in.readString();
        xmpp_server = in.readString();
        // xmpp_port is the only int among the fields here and must be read with readInt at exactly
        // this spot, between xmpp_server and xmpp_room_domain.
        xmpp_port = in.readInt();
        xmpp_room_domain = in.readString();
        xmpp_live_chat_id = in.readString();
        xmpp_password = in.readString();
        xmpp_nick = in.readString();
        xmpp_username = in.readString();
        rand_up_count = in.readString();
        // character and profession are declared further down the class, but their slot in the
        // stream is here, after rand_up_count.
        character = in.readString();
        profession = in.readString();
        // Both comment lists are rebuilt from the stream, comment_list first and up_details
        // second, with elements resolved through the Comment class loader.
        comment_list = new ArrayList<Comment>();
        in.readList(comment_list, Comment.class.getClassLoader());
        up_details = new ArrayList<Comment>();
        in.readList(up_details, Comment.class.getClassLoader());

        // is_friend is the last value in the stream. It is read as an int to match the final
        // writeInt in writeToParcel.
        is_friend = in.readInt();

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getNeed_update_info() {
        return need_update_info;
    }

    public void setNeed_update_info(String need_update_info) {
        this.need_update_info = need_update_info;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * A public int declared among the methods. It defaults to 0 and is parceled last, after both
     * comment lists.
     */
    public int is_friend;//是否是好友关系 0否、1自己是对方单向好友、2双向好友

    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }

    private String character;
    private String profession;
    /**
     * A public list that both constructors set to an empty ArrayList. It is parceled right after
     * comment_list.
     */
    public List<Comment> up_details;

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Folds seven fields with the usual multiply-by-31 scheme, and a null field adds 0. These are
     * the same seven fields equals compares, so equal Users hash alike. Example: with all seven
     * null, the result is 31 to the seventh power, 27512614111, which wraps in int arithmetic to
     * 1742810335. Changing any of these fields while the User is a key in a HashMap or sits in a
     * HashSet leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((head_image_url == null) ? 0 : head_image_url.hashCode());
        result = prime * result + ((nick == null) ? 0 : nick.hashCode());
        result = prime * result + ((openid == null) ? 0 : openid.hashCode());
        result = prime * result + ((sex == null) ? 0 : sex.hashCode());
        result = prime * result
                + ((signature == null) ? 0 : signature.hashCode());
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }

    /**
     * Two Users are equal only when their runtime classes are identical and head_image_url, nick,
     * openid, sex, signature, uid and username all match. Every other field is ignored, including
     * counts, lists and flags. So two records with the same uid but a different nick are unequal,
     * and two with different coin values but the same seven fields are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because this compares exact classes rather than using instanceof, an instance of any
        // subclass never equals a plain User, even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        // Each block below treats null on both sides as a match and returns false at the first of
        // the seven fields that differs.
        if (head_image_url == null) {
            if (other.head_image_url != null)
                return false;
        } else if (!head_image_url.equals(other.head_image_url))
            return false;
        if (nick == null) {
            if (other.nick != null)
                return false;
        } else if (!nick.equals(other.nick))
            return false;
        if (openid == null) {
            if (other.openid != null)
                return false;
        } else if (!openid.equals(other.openid))
            return false;
        if (sex == null) {
            if (other.sex != null)
                return false;
        } else if (!sex.equals(other.sex))
            return false;
        // This compares the raw signature field, not getSignature. So a null signature and an
        // empty one are unequal, even though both read back as the same placeholder text.
        if (signature == null) {
            if (other.signature != null)
                return false;
        } else if (!signature.equals(other.signature))
            return false;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        if (username == null) {
            if (other.username != null)
                return false;
        } else if (!username.equals(other.username))
            return false;
        return true;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    /**
     * Returns a fixed placeholder text when signature is null or empty, so this getter never
     * returns null. hashCode, equals, toString and writeToParcel all use the raw field, so the
     * placeholder is never stored or parceled.
     */
    public String getSignature() {
        return TextUtils.isEmpty(signature) ? "这家伙很懒，什么都没留下...." : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getV_count() {
        return v_count;
    }

    public void setV_count(String v_count) {
        this.v_count = v_count;
    }

    public String getF_count() {
        return f_count;
    }

    public void setF_count(String f_count) {
        this.f_count = f_count;
    }

    public String getHot_index() {
        return hot_index;
    }

    public void setHot_index(String hot_index) {
        this.hot_index = hot_index;
    }

    public String getVerified_anchor() {
        return verified_anchor;
    }

    public void setVerified_anchor(String verified_anchor) {
        this.verified_anchor = verified_anchor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUp_count() {
        return up_count;
    }

    public void setUp_count(String up_count) {
        this.up_count = up_count;
    }

    public String getFocus_state() {
        return focus_state;
    }

    public void setFocus_state(String focus_state) {
        this.focus_state = focus_state;
    }

    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }

    public String getIs_push() {
        return is_push;
    }

    public void setIs_push(String is_push) {
        this.is_push = is_push;
    }

    public String getW_count() {
        return w_count;
    }

    public void setW_count(String w_count) {
        this.w_count = w_count;
    }

    public String getSso_type() {
        return sso_type;
    }

    public void setSso_type(String sso_type) {
        this.sso_type = sso_type;
    }

    public String getCxid() {
        return cxid;
    }

    public void setCxid(String cxid) {
        this.cxid = cxid;
    }

    public String getCxname() {
        return cxname;
    }

    public void setCxname(String cxname) {
        this.cxname = cxname;
    }

    public String getBust() {
        return bust;
    }

    public void setBust(String bust) {
        this.bust = bust;
    }

    public String getWaist() {
        return waist;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public String getHipline() {
        return hipline;
    }

    public void setHipline(String hipline) {
        this.hipline = hipline;
    }

    public String getH_coupon() {
        return h_coupon;
    }

    public void setH_coupon(String h_coupon) {
        this.h_coupon = h_coupon;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getLive_url() {
        return live_url;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    public String getGet_coin() {
        return get_coin;
    }

    public void setGet_coin(String get_coin) {
        this.get_coin = get_coin;
    }

    public String getToday_get_coin() {
        return today_get_coin;
    }

    public void setToday_get_coin(String today_get_coin) {
        this.today_get_coin = today_get_coin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirst_login() {
        return first_login;
    }

    public void setFirst_login(String first_login) {
        this.first_login = first_login;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this User. It is null
     * if neither setTag_list nor unparceling has run.
     */
    public ArrayList<Tag> getTag_list() {
        return tag_list;
    }

    /**
     * Keeps the caller's reference rather than a copy. Later changes to that list show through
     * getTag_list and are parceled.
     */
    public void setTag_list(ArrayList<Tag> tag_list) {
        this.tag_list = tag_list;
    }

    public String getAlliance_id() {
        return alliance_id;
    }

    public void setAlliance_id(String alliance_id) {
        this.alliance_id = alliance_id;
    }

    public String getAlliance_name() {
        return alliance_name;
    }

    public void setAlliance_name(String alliance_name) {
        this.alliance_name = alliance_name;
    }

    public String getAlliance_logo() {
        return alliance_logo;
    }

    public void setAlliance_logo(String alliance_logo) {
        this.alliance_logo = alliance_logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getHistory_count() {
        return history_count;
    }

    public void setHistory_count(String history_count) {
        this.history_count = history_count;
    }

    public String getH_count() {
        return h_count;
    }

    public void setH_count(String h_count) {
        this.h_count = h_count;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public boolean isVideoReplay() {
        return isVideoReplay;
    }

    public void setVideoReplay(boolean isVideoReplay) {
        this.isVideoReplay = isVideoReplay;
    }

    public boolean isFristLiveTitle() {
        return isFristLiveTitle;
    }

    public void setFristLiveTitle(boolean isFristLiveTitle) {
        this.isFristLiveTitle = isFristLiveTitle;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getXmpp_domain() {
        return xmpp_domain;
    }

    public void setXmpp_domain(String xmpp_domain) {
        this.xmpp_domain = xmpp_domain;
    }

    public String getXmpp_server() {
        return xmpp_server;
    }

    public void setXmpp_server(String xmpp_server) {
        this.xmpp_server = xmpp_server;
    }

    public int getXmpp_port() {
        return xmpp_port;
    }

    public void setXmpp_port(int xmpp_port) {
        this.xmpp_port = xmpp_port;
    }

    public String getXmpp_room_domain() {
        return xmpp_room_domain;
    }

    public void setXmpp_room_domain(String xmpp_room_domain) {
        this.xmpp_room_domain = xmpp_room_domain;
    }

    public String getXmpp_live_chat_id() {
        return xmpp_live_chat_id;
    }

    public void setXmpp_live_chat_id(String xmpp_live_chat_id) {
        this.xmpp_live_chat_id = xmpp_live_chat_id;
    }

    public String getXmpp_password() {
        return xmpp_password;
    }

    public void setXmpp_password(String xmpp_password) {
        this.xmpp_password = xmpp_password;
    }

    public String getXmpp_nick() {
        return xmpp_nick;
    }

    public void setXmpp_nick(String xmpp_nick) {
        this.xmpp_nick = xmpp_nick;
    }

    public String getXmpp_username() {
        return xmpp_username;
    }

    public void setXmpp_username(String xmpp_username) {
        this.xmpp_username = xmpp_username;
    }

    /**
     * Joins a subset of the fields, from status through tag_list, roughly in declaration order.
     * click_num, vid, checkin_state, a_count, money, the ad, permission and xmpp fields, is_friend
     * and both comment lists do not appear. Nulls print as the word null, and signature appears
     * raw, without the placeholder.
     */
    @Override
    public String toString() {
        return "User [status=" + status + ", uid=" + uid + ", username="
                + username + ", userpwd=" + userpwd + ", nick=" + nick
                + ", sex=" + sex + ", birthday=" + birthday
                + ", head_image_url=" + head_image_url + ", signature="
                + signature + ", province=" + province + ", city=" + city
                + ", area=" + area + ", openid=" + openid + ", sso_type="
                + sso_type + ", type=" + type + ", mobile=" + mobile
                + ", up_count=" + up_count + ", v_count=" + v_count
                + ", f_count=" + f_count + ", need_update_info="
                + need_update_info + ", hot_index=" + hot_index
                + ", focus_state=" + focus_state + ", share_url=" + share_url
                + ", verified_anchor=" + verified_anchor + ", alliance_id="
                + alliance_id + ", alliance_name=" + alliance_name
                + ", alliance_logo=" + alliance_logo + ", title=" + title
                + ", description=" + description + ", orientation="
                + orientation + ", history_count=" + history_count
                + ", h_count=" + h_count + ", video_url=" + video_url
                + ", is_live=" + is_live + ", is_push=" + is_push
                + ", w_count=" + w_count + ", cxid=" + cxid + ", cxname="
                + cxname + ", bust=" + bust + ", waist=" + waist
                + ", hipline=" + hipline + ", coupon=" + coupon + ", coin="
                + coin + ", live_url=" + live_url + ", get_coin=" + get_coin
                + ", today_get_coin=" + today_get_coin + ", first_login="
                + first_login + ", tag=" + tag + ", tag_list=" + tag_list
                + "]";
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAd_position_sign() {
        return ad_position_sign;
    }

    public void setAd_position_sign(String ad_position_sign) {
        this.ad_position_sign = ad_position_sign;
    }

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getAd_image_url() {
        return ad_image_url;
    }

    public void setAd_image_url(String ad_image_url) {
        this.ad_image_url = ad_image_url;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getTop_id() {
        return top_id;
    }

    public void setTop_id(String top_id) {
        this.top_id = top_id;
    }

    public boolean isHasRecommendLive() {
        return hasRecommendLive;
    }

    public void setHasRecommendLive(boolean hasRecommendLive) {
        this.hasRecommendLive = hasRecommendLive;
    }

    public String getIs_city() {
        return is_city;
    }

    public void setIs_city(String is_city) {
        this.is_city = is_city;
    }

    public String getIs_year() {
        return is_year;
    }

    public void setIs_year(String is_year) {
        this.is_year = is_year;
    }

    public String getIs_birthday() {
        return is_birthday;
    }

    public void setIs_birthday(String is_birthday) {
        this.is_birthday = is_birthday;
    }

    public String getIs_cx() {
        return is_cx;
    }

    public void setIs_cx(String is_cx) {
        this.is_cx = is_cx;
    }

    public String getIs_tid() {
        return is_tid;
    }

    public void setIs_tid(String is_tid) {
        this.is_tid = is_tid;
    }

    public String getIs_aid() {
        return is_aid;
    }

    public void setIs_aid(String is_aid) {
        this.is_aid = is_aid;
    }

    public String getIs_focus() {
        return is_focus;
    }

    public void setIs_focus(String is_focus) {
        this.is_focus = is_focus;
    }

    public String getIs_play_live() {
        return is_play_live;
    }

    public void setIs_play_live(String is_play_live) {
        this.is_play_live = is_play_live;
    }

    public String getIs_gift() {
        return is_gift;
    }

    public void setIs_gift(String is_gift) {
        this.is_gift = is_gift;
    }

    public String getIs_play_video() {
        return is_play_video;
    }

    public void setIs_play_video(String is_play_video) {
        this.is_play_video = is_play_video;
    }

    public String getIs_share_live() {
        return is_share_live;
    }

    public void setIs_share_live(String is_share_live) {
        this.is_share_live = is_share_live;
    }

    public String getIs_share_video() {
        return is_share_video;
    }

    public void setIs_share_video(String is_share_video) {
        this.is_share_video = is_share_video;
    }

    public String getOrinetation() {
        return orinetation;
    }

    public void setOrinetation(String orinetation) {
        this.orinetation = orinetation;
    }

    public String getGet_notice() {
        return get_notice;
    }

    public void setGet_notice(String get_notice) {
        this.get_notice = get_notice;
    }

    public String getCheckin_state() {
        return checkin_state;
    }

    public void setCheckin_state(String checkin_state) {
        this.checkin_state = checkin_state;
    }

    public String getA_count() {
        return a_count;
    }

    public void setA_count(String a_count) {
        this.a_count = a_count;
    }

    public String getSrc_type() {
        return src_type;
    }

    public void setSrc_type(String src_type) {
        this.src_type = src_type;
    }

    public String getShare_count() {
        return share_count;
    }

    public void setShare_count(String share_count) {
        this.share_count = share_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getAlbum_url() {
        return album_url;
    }

    public void setAlbum_url(String album_url) {
        this.album_url = album_url;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getVerified_id() {
        return verified_id;
    }

    public void setVerified_id(String verified_id) {
        this.verified_id = verified_id;
    }

    public String getLive_h_coupon() {
        return live_h_coupon;
    }

    public void setLive_h_coupon(String live_h_coupon) {
        this.live_h_coupon = live_h_coupon;
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in one fixed sequence. First come the strings from status to tag, then
     * tag_list and the four flags as bytes, then the ad and permission strings. Next are the
     * account and xmpp fields, with xmpp_port as an int, then rand_up_count, character and
     * profession, the two comment lists, and finally is_friend. The Parcel constructor must read
     * in exactly this sequence. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of these strings may be null. writeString records null distinctly, and readString
        // returns null for it.
        dest.writeString(this.status);
        dest.writeString(this.uid);
        dest.writeString(this.username);
        dest.writeString(this.userpwd);
        dest.writeString(this.nick);
        dest.writeString(this.sex);
        dest.writeString(this.birthday);
        dest.writeString(this.head_image_url);
        dest.writeString(this.signature);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.openid);
        dest.writeString(this.sso_type);
        dest.writeString(this.type);
        dest.writeString(this.mobile);
        dest.writeString(this.up_count);
        dest.writeString(this.v_count);
        dest.writeString(this.f_count);
        dest.writeString(this.a_count);
        dest.writeString(this.need_update_info);
        dest.writeString(this.hot_index);
        dest.writeString(this.checkin_state);
        dest.writeString(this.verified_id);
        dest.writeString(this.focus_state);
        dest.writeString(this.share_url);
        dest.writeString(this.verified_anchor);
        dest.writeString(this.alliance_id);
        dest.writeString(this.alliance_name);
        dest.writeString(this.alliance_logo);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.orientation);
        dest.writeString(this.history_count);
        dest.writeString(this.h_count);
        dest.writeString(this.video_url);
        dest.writeString(this.click_num);
        dest.writeString(this.vid);
        dest.writeString(this.duration);
        dest.writeString(this.image_url);
        dest.writeString(this.orinetation);
        dest.writeString(this.src_type);
        dest.writeString(this.comment_count);
        dest.writeString(this.share_count);
        dest.writeString(this.item_type);
        dest.writeString(this.album_url);
        dest.writeString(this.album_id);
        dest.writeString(this.is_live);
        dest.writeString(this.is_push);
        dest.writeString(this.w_count);
        dest.writeString(this.cxid);
        dest.writeString(this.cxname);
        dest.writeString(this.bust);
        dest.writeString(this.waist);
        dest.writeString(this.hipline);
        dest.writeString(this.h_coupon);
        dest.writeString(this.coupon);
        dest.writeString(this.live_h_coupon);
        dest.writeString(this.coin);
        dest.writeString(this.live_url);
        dest.writeString(this.get_coin);
        dest.writeString(this.today_get_coin);
        dest.writeString(this.first_login);
        dest.writeString(this.get_notice);
        dest.writeString(this.money);
        dest.writeString(this.tag);
        // writeList writes the size and then each element through writeValue, so each Tag must be
        // a type writeValue supports. The reader rebuilds it into a fresh list.
        dest.writeList(this.tag_list);
        // Each flag becomes one byte, 1 for true and 0 for false, and the constructor turns it
        // back with readByte() != 0.
        dest.writeByte(isVideoReplay ? (byte) 1 : (byte) 0);
        dest.writeByte(isFristLiveTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(isLive ? (byte) 1 : (byte) 0);
        dest.writeByte(hasRecommendLive ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.sort);
        dest.writeString(this.add_time);
        dest.writeString(this.ad_position_sign);
        dest.writeString(this.ad_name);
        dest.writeString(this.ad_url);
        dest.writeString(this.ad_image_url);
        dest.writeString(this.ad_type);
        dest.writeString(this.top_id);
        dest.writeString(this.is_city);
        dest.writeString(this.is_year);
        dest.writeString(this.is_birthday);
        dest.writeString(this.is_cx);
        dest.writeString(this.is_tid);
        dest.writeString(this.is_aid);
        dest.writeString(this.is_focus);
        dest.writeString(this.is_play_live);
        dest.writeString(this.is_gift);
        dest.writeString(this.is_play_video);
        dest.writeString(this.is_share_live);
        dest.writeString(this.is_share_video);
        dest.writeString(this.mi_uid);
        dest.writeString(this.user_level_name);
        dest.writeString(this.bind_qq);
        dest.writeString(this.bind_weixin);
        dest.writeString(this.bind_weibo);
        dest.writeString(this.xmpp_domain);
        dest.writeString(this.xmpp_server);
        // The constructor reads this slot back with readInt rather than readString.
        dest.writeInt(this.xmpp_port);
        dest.writeString(this.xmpp_room_domain);
        dest.writeString(this.xmpp_live_chat_id);
        dest.writeString(this.xmpp_password);
        dest.writeString(this.xmpp_nick);
        dest.writeString(this.xmpp_username);
        dest.writeString(this.rand_up_count);
        dest.writeString(this.character);
        dest.writeString(this.profession);

        // Written after all scalar fields and before is_friend. The constructor reads comment_list
        // first and then up_details, so these two lines must keep this order.
        dest.writeList(this.comment_list);
        dest.writeList(this.up_details);

        // Last in the stream. Any field appended after it must also be read after is_friend in the
        // Parcel constructor.
        dest.writeInt(this.is_friend);
    }
}

/*
 * Model of one chat-list entry in a room: type codes for text, gift, join, follow, like and system
 * messages, a send or receive direction, an item kind, sender details and gift fields. equals and
 * hashCode give value equality over the message content, and copy pushes this item's fields into
 * another instance. Direction, itemType and affiliation take part in neither equality nor copy.
 */
package com.zenraro.model;

import com.ds.xmpp.extend.node.Extend;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public class ChatItem {

	// 聊天类型
	public static final int TYPE_TEXT = 1;
	/**
	 * Gift message; the giftID, giftName, giftImageUrl and quantity fields carry its details.
	 */
	public static final int TYPE_GITF = 2;
	public static final int TYPE_NOTIFICATION = 3; // 通知
	public static final int TYPE_JOIN = 4;//进入房间消息
	public static final int TYPE_FOCUS = 5;//关注消息
	public static final int TYPE_PRAISE = 6;//点赞消息
	public static final int TYPE_BOBBLE = 7;//玩气球消息
	/**
	 * Negative, unlike the other chat types, so it stays apart from the positive range.
	 */
	public static final int TYPE_SYS_TIP = -1;//系统消息

	// 聊天消息方向
	public static final int RECEIVE = 1;
	public static final int SEND = 2;



	/**
	 * Values for itemType; a chat message is 0 and the non-chat kinds are negative.
	 */
	public static final int ITEM_TYPE_CHAT = 0;
	public static final int ITEM_TYPE_GAME = -1;
	public static final int ITEM_TYPE_HINT = -2;


	/**
	 * Both start at 1, so a gift item with no explicit count counts as one gift and one hit.
	 */
	public int giftQuantity = 1;
	public int giftHitCombo = 1; // 礼物连击数
	public int type;

	/**
	 * New items default to outgoing until a receiver sets RECEIVE.
	 */
	public int direction = SEND;

	public int playGiftNum; // 用于邦定UI

	public int itemType = 0; // 0 聊天消息 -1 游戏 -2温馨提示

	public Extend extend;

	public String userNick;
	public String userID;
	public String userHeadImageUrl;
	public String imgUrl;
	public String content;

	public int giftID;
	public String giftName;
	public String giftImageUrl;
	public int quantity;

	public String rank; //等级

	public long timestamp;
	//0：别人的，1：自己的
	public byte mine;

	public Affiliation affiliation;

	/**
	 * Mixes the same fields that equals compares with the usual multiply-by-31 scheme, so equal
	 * items always hash equal; null strings and a null extend count as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((extend == null) ? 0 : extend.hashCode());
		result = prime * result + giftHitCombo;
		result = prime * result + giftID;
		result = prime * result
				+ ((giftImageUrl == null) ? 0 : giftImageUrl.hashCode());
		result = prime * result
				+ ((giftName == null) ? 0 : giftName.hashCode());
		result = prime * result + giftQuantity;
		result = prime * result + ((imgUrl == null) ? 0 : imgUrl.hashCode());
		// The byte is widened to int before it is added.
		result = prime * result + mine;
		result = prime * result + quantity;
		// Folds the 64-bit timestamp into an int by XORing its high and low halves.
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + type;
		result = prime
				* result
				+ ((userHeadImageUrl == null) ? 0 : userHeadImageUrl.hashCode());
		result = prime * result + ((userID == null) ? 0 : userID.hashCode());
		result = prime * result
				+ ((userNick == null) ? 0 : userNick.hashCode());
		result = prime * result
				+ playGiftNum;
		result = prime * result + (rank!=null?rank.hashCode():0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a plain ChatItem.
		if (getClass() != obj.getClass())
			return false;
		ChatItem other = (ChatItem) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (extend == null) {
			if (other.extend != null)
				return false;
		} else if (!extend.equals(other.extend))
			return false;
		if (giftHitCombo != other.giftHitCombo)
			return false;
		if (giftID != other.giftID)
			return false;
		if (giftImageUrl == null) {
			if (other.giftImageUrl != null)
				return false;
		} else if (!giftImageUrl.equals(other.giftImageUrl))
			return false;
		if (giftName == null) {
			if (other.giftName != null)
				return false;
		} else if (!giftName.equals(other.giftName))
			return false;
		if (giftQuantity != other.giftQuantity)
			return false;
		if (imgUrl == null) {
			if (other.imgUrl != null)
				return false;
		} else if (!imgUrl.equals(other.imgUrl))
			return false;
		if (mine != other.mine)
			return false;
		if (quantity != other.quantity)
			return false;
		if (timestamp != other.timestamp)
			return false;
		if (type != other.type)
			return false;
		if (userHeadImageUrl == null) {
			if (other.userHeadImageUrl != null)
				return false;
		} else if (!userHeadImageUrl.equals(other.userHeadImageUrl))
			return false;
		if (userID == null) {
			if (other.userID != null)
				return false;
		} else if (!userID.equals(other.userID))
			return false;
		if (userNick == null) {
			if (other.userNick != null)
				return false;
		} else if (!userNick.equals(other.userNick))
			return false;
		// Last two checks: playGiftNum, then rank compared null-safely so two null ranks match.
		if(playGiftNum != other.playGiftNum) {
			return false;
		} else if(rank == null ? other.rank != null : !rank.equals(other.rank)) {
			return false;
		}
		return true;
	}

	/**
	 * Copies from this item into the argument, not the reverse. The argument's direction,
	 * itemType, affiliation and userHeadImageUrl stay as they were, and extend is shared by
	 * reference. Because userHeadImageUrl is not copied but is compared, copying an item with a
	 * head image into a fresh ChatItem leaves the two unequal.
	 */
	public void copy(ChatItem item) {
		item.userID = userID;
		item.userNick = userNick;
		item.content = content;
		item.extend = extend;
		item.type = type;
		item.imgUrl = imgUrl;
		item.mine = mine;
		item.quantity = quantity;
		item.giftID = giftID;
		item.giftQuantity = giftQuantity;
		item.giftHitCombo = giftHitCombo;
		item.giftName = giftName;
		item.giftImageUrl = giftImageUrl;
		item.timestamp = timestamp;
		item.playGiftNum = playGiftNum;
		item.rank = rank;
	}
}

/*
 * Holds the gift data of a room message and converts it to and from a gift element with one text
 * child per field. toElement writes every field, numbers as decimal text, and parser reads
 * children by name and ignores unknown ones, so the two round-trip. parser updates this instance
 * in place: any field whose child is absent keeps its current value.
 */
package com.ds.xmpp.extend.dm;

import com.ds.xmpp.extend.node.INode;
import com.ds.xmpp.lib.ExtendElement;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * The gift child of a msg element (message type 1).
 */
public class XmppGift implements INode<XmppGift> {
    private String id;
    private String name;
    private String image;
    private String showType;
    private String continuity;
    private int playGiftNum;
    private int hitCombo;
    /**
     * Starts at 1, so a gift element without a quantity child still counts one gift.
     */
    private int quantity = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getContinuity() {
        return continuity;
    }

    public void setContinuity(String continuity) {
        this.continuity = continuity;
    }

    public int getPlayGiftNum() {
        return playGiftNum;
    }

    public void setPlayGiftNum(int playGiftNum) {
        this.playGiftNum = playGiftNum;
    }

    public int getHitCombo() {
        return hitCombo;
    }

    public void setHitCombo(int hitCombo) {
        this.hitCombo = hitCombo;
    }

    /**
     * There is no setter; only parser can change quantity from its default of 1.
     */
    public int getQuantity() {
        return quantity;
    }

    @Override
    public ExtendElement toElement() throws XMLException {
        ExtendElement gift = new ExtendElement("gift");
        gift.addChild(new ExtendElement("id", id));
        gift.addChild(new ExtendElement("name", name));
        gift.addChild(new ExtendElement("image", image));
        gift.addChild(new ExtendElement("showType", showType));
        gift.addChild(new ExtendElement("continuity", continuity));
        gift.addChild(new ExtendElement("playGiftNum", String.valueOf(playGiftNum)));
        gift.addChild(new ExtendElement("hitCombo", String.valueOf(hitCombo)));
        gift.addChild(new ExtendElement("quantity", String.valueOf(quantity)));
        return gift;
    }

    /** Numbers that are missing or not numeric keep their previous values. */
    @Override
    public XmppGift parser(Element e) throws XMLException {
        // Only direct children are read; a repeated child overwrites the earlier one, so the last
        // one wins.
        for (Element c : e.getChildren()) {
            String v = c.getValue();
            // Names match case-sensitively, exactly as toElement writes them.
            switch (c.getName()) {
                case "id": id = v; break;
                case "name": name = v; break;
                case "image": image = v; break;
                case "showType": showType = v; break;
                case "continuity": continuity = v; break;
                case "playGiftNum": playGiftNum = toInt(v, playGiftNum); break;
                case "hitCombo": hitCombo = toInt(v, hitCombo); break;
                case "quantity": quantity = toInt(v, quantity); break;
                default: break;
            }
        }
        return this;
    }

    /**
     * Example: " 12 " gives 12 after trimming; "12a" or a null value throws a RuntimeException,
     * and the fallback is returned.
     */
    private static int toInt(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}

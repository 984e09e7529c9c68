/*
 * Models the msg part of an extension: an integer type code, an optional gift and an optional file
 * URL. parser reads these from a msg element and toElement writes them back, so a round trip keeps
 * the type, the gift and a non-empty file URL.
 */
package com.ds.xmpp.extend.node;

import com.ds.xmpp.extend.dm.XmppGift;
import com.ds.xmpp.lib.ExtendElement;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * extend moudle
 */
public class Msg implements INode<Msg> {

    private String fileUrl;

    private XmppGift gift;

    private int type;

    //普通
    public static final int TYPE_REQUEST = 1000;
    public static final int TYPE_REJECT = 1001;
    public static final int TYPE_ACCEPT = 1002;
    public static final int TYPE_BUSY = 1003;
    public static final int TYPE_INCOMING = 1004;
    public static final int TYPE_CANCEL = 1005;
    public static final int TYPE_HANGUP = 1006;

    //模糊画质
    public static final int TYPE_BLUR = 20;
    public static final int TYPE_CANCEL_BLUR = 21;


    @Override
    public Msg parser(Element e) throws XMLException {
        // A missing or non-numeric type attribute, such as "abc", throws inside the try and sets
        // the type to 0; "1002" gives TYPE_ACCEPT.
        String type = e.getAttribute("type");
        try {
            this.setType(Integer.valueOf(type));
        } catch (Exception e1) {
            this.setType(0);
        }
        // Only gift and fileUrl children are read; a repeated child overwrites the earlier one.
        for (Element msg : e.getChildren()) {
            if ("gift".equals(msg.getName())) {
                XmppGift gift = new XmppGift();
                gift.parser(msg);
                this.setGift(gift);
            }
            if ("fileUrl".equals(msg.getName())){
                this.setFileUrl(msg.getValue());
            }
        }
        return this;
    }


    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public Msg() {
    }

    public Msg(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
    private static final int AV_INTERVAL = 1;
    private static final int AV_BASIC = 1000;

    public void setType(int type) {
        this.type = type;
    }

    public XmppGift getGift() {
        return gift;
    }

    public void setGift(XmppGift gift) {
        this.gift = gift;
    }

    @Override
    public ExtendElement toElement() throws XMLException {
        ExtendElement msg = new ExtendElement("msg");
        // The type is always written, and it is 0 when none was parsed or set.
        msg.setAttribute("type", String.valueOf(type));
        if (gift != null) {
            msg.addChild(gift.toElement());
        }
        // A fileUrl child is added only for a non-null, non-empty URL, so an empty string is not
        // sent.
        if (fileUrl != null && !"".equals(fileUrl)) {
            ExtendElement text = new ExtendElement("fileUrl");
            text.setValue(getFileUrl());
            msg.addChild(text);
        }
        return msg;
    }

}

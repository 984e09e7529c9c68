/*
 * Holds the delay data of an offline message, read from a delay element: its timestamp and its
 * sender.
 */
package com.ds.xmpp.extend.node;

import android.text.TextUtils;

import com.ds.xmpp.lib.ExtendElement;
import com.ds.xmpp.utils.XmppDateTime;

import java.text.ParseException;
import java.util.Date;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * 离线消息delay moudle
 */
public class DelayInformation implements INode<DelayInformation> {

    /**
     * Element name and namespace reported by getElementName and getNamespace; parser itself does
     * not check them.
     */
    public static final String ELEMENT = "delay";
    public static final String NAMESPACE = "urn:xmpp:delay";
    private Date stamp;
    private String from;
    private String reason;

    public String getFrom() {
        return from;
    }


    public Date getStamp() {
        return stamp;
    }


    public String getReason() {
        return reason;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public ExtendElement toElement() throws XMLException {
        return null;
    }

    @Override
    public DelayInformation parser(Element e) throws XMLException {
        // The stamp attribute is read as an XEP-0082 date; on a ParseException the trace is
        // printed and stamp keeps its earlier value, which is null on a new instance.
        String stamp = e.getAttribute("stamp");
        if (!TextUtils.isEmpty(stamp)) {
            try {
                this.stamp= XmppDateTime.parseXEP0082Date(stamp);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        String from=e.getAttribute("from");
        // An empty or missing from attribute leaves the field unchanged rather than storing an
        // empty string.
        if(!TextUtils.isEmpty(from)){
            this.from=from;
        }
        return this;
    }
}

/*
 * Bundles the custom extension carried with room members and chat messages: a user, a message
 * body, a device and delay information, plus an affiliation set from outside. parser fills these
 * from the children of an extend element. toElement writes device, user and msg back, in that
 * order, as children of a new extend element.
 */
package com.ds.xmpp.extend.node;

import com.ds.xmpp.lib.ExtendElement;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

/**
 * 用于 (Occupant)room member 对象 以及chat 的扩展
 */
public class Extend implements INode<Extend> {

    private XmppUser user;

    private Msg msg;

    private  Device device;

    private Affiliation affiliation;

    private DelayInformation delayInformation;

    public XmppUser getUser() {
        return user;
    }

    public void setUser(XmppUser userExtend) {
        this.user = userExtend;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msgElement) {
        this.msg = msgElement;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Affiliation getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(Affiliation affiliation) {
        this.affiliation = affiliation;
    }

    public DelayInformation getDelayInformation() {
        return delayInformation;
    }

    public void setDelayInformation(DelayInformation delayInformation) {
        this.delayInformation = delayInformation;
    }

    @Override
    public ExtendElement toElement() throws XMLException {
        ExtendElement extend = new ExtendElement("extend");
        if(device!=null){
            extend.addChild(device.toElement());
        }
        if (user != null) {
            extend.addChild(user.toElement());
        }
        if (msg != null) {
            extend.addChild(msg.toElement());
        }
        return extend;
    }

    @Override
    public Extend parser(Element e) throws XMLException {
        // A null element returns the object unchanged, so callers can pass an optional child
        // straight in.
        if (e == null) {
            return this;
        }
        // Children with other names are ignored; if a name repeats, the last one wins.
        for (Element b : e.getChildren()) {
            if ("user".equals(b.getName())) {
                XmppUser usere = new XmppUser();
                usere.parser(b);
                // Copies this object's affiliation into the parsed user, so setAffiliation must be
                // called before parser for the user to carry it.
                usere.setAffiliation(affiliation);
                this.setUser(usere);
            }
            if ("msg".equals(b.getName())) {
                // The type given here is replaced by the one parser reads from the type attribute.
                Msg msge = new Msg(0);
                msge.parser(b);
                this.setMsg(msge);
            }
            if("device".equals(b.getName())){
                Device device1=new Device();
                device1.parser(b);
                this.setDevice(device1);
            }
            if ("delay".equals(b.getName())){
                DelayInformation delayInformation1=new DelayInformation();
                delayInformation1.parser(b);
                this.setDelayInformation(delayInformation1);

            }
        }
        return this;
    }
}

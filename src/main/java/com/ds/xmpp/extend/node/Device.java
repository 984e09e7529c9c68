/*
 * Holds the sender's platform and model and converts them to and from a device element with two
 * text children. parser fills this instance in place, ignores other children and leaves a field
 * unchanged when its child is missing.
 */
package com.ds.xmpp.extend.node;

import com.ds.xmpp.lib.ExtendElement;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * The sender's device: platform and model.
 */
public class Device implements INode<Device> {
    private String platform;
    private String model;

    @Override
    public ExtendElement toElement() throws XMLException {
        ExtendElement device = new ExtendElement("device");
        device.addChild(new ExtendElement("platform", platform));
        device.addChild(new ExtendElement("model", model));
        return device;
    }

    @Override
    public Device parser(Element e) throws XMLException {
        // A repeated child overwrites the earlier value.
        for (Element child : e.getChildren()) {
            if ("platform".equals(child.getName())) {
                platform = child.getValue();
            }
            if ("model".equals(child.getName())) {
                model = child.getValue();
            }
        }
        return this;
    }
}

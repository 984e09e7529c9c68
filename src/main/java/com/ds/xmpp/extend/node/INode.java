package com.ds.xmpp.extend.node;

import com.ds.xmpp.lib.ExtendElement;

import java.io.Serializable;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * A part of the extend payload that converts to and from its XML element.
 */
public interface INode<T> extends Serializable {

    ExtendElement toElement() throws XMLException;

    /** Fills this instance from the element and returns it. */
    T parser(Element e) throws XMLException;
}

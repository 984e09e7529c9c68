package com.ds.xmpp.lib;

import tigase.jaxmpp.core.client.xml.DefaultElement;

/**
 * An element of the app's extend payload.
 */
public class ExtendElement extends DefaultElement {

    public ExtendElement(String name) {
        super(name);
    }

    public ExtendElement(String name, String value) {
        super(name, value, null);
    }
}

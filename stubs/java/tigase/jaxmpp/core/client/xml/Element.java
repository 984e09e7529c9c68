// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): an XML element node.
package tigase.jaxmpp.core.client.xml;

import java.util.List;

public interface Element {
    String getName() throws XMLException;

    String getAttribute(String name) throws XMLException;

    void setAttribute(String name, String value) throws XMLException;

    String getValue() throws XMLException;

    void setValue(String value) throws XMLException;

    List<Element> getChildren() throws XMLException;

    Element getFirstChild(String name) throws XMLException;

    Element addChild(Element child) throws XMLException;

    void removeChild(Element child) throws XMLException;

    String getAsString() throws XMLException;
}

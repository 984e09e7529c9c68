// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): a small in-memory XML element tree;
// parse() reads the stanzas Smack hands over.
package tigase.jaxmpp.core.client.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DefaultElement implements Element {
    private final String name;
    private String value;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Element> children = new ArrayList<>();

    public DefaultElement(String name) {
        this(name, null, null);
    }

    public DefaultElement(String name, String value, String xmlns) {
        this.name = name;
        this.value = value;
        if (xmlns != null) {
            attributes.put("xmlns", xmlns);
        }
    }

    /** Fills target (an empty element of the same name) from the XML text: attributes, text and child elements. */
    public static <T extends DefaultElement> T parse(CharSequence xml, T target) throws XMLException {
        try {
            return fill(target, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml.toString()))).getDocumentElement());
        } catch (Exception e) {
            throw new XMLException("cannot read " + xml + ": " + e);
        }
    }

    private static <T extends DefaultElement> T fill(T target, org.w3c.dom.Element source) {
        for (int i = 0; i < source.getAttributes().getLength(); i++) {
            Node a = source.getAttributes().item(i);
            target.setAttribute(a.getNodeName(), a.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) {
                target.addChild(fill(new DefaultElement(n.getNodeName()), (org.w3c.dom.Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (target.getChildren().isEmpty() && text.length() > 0) {
            target.setValue(text.toString());
        }
        return target;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized String getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public synchronized void setAttribute(String key, String val) {
        if (val == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, val);
        }
    }

    @Override
    public synchronized String getValue() {
        return value;
    }

    @Override
    public synchronized void setValue(String value) {
        this.value = value;
    }

    @Override
    public synchronized List<Element> getChildren() {
        return new ArrayList<>(children);
    }

    @Override
    public synchronized Element getFirstChild(String childName) throws XMLException {
        for (Element c : children) {
            if (childName.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    @Override
    public synchronized Element addChild(Element child) {
        if (child != null) {
            children.add(child);
        }
        return child;
    }

    @Override
    public synchronized void removeChild(Element child) {
        children.remove(child);
    }

    @Override
    public synchronized String getAsString() throws XMLException {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        if (value == null && children.isEmpty()) {
            return sb.append("/>").toString();
        }
        sb.append('>');
        if (value != null) {
            sb.append(escape(value));
        }
        for (Element c : children) {
            sb.append(c.getAsString());
        }
        return sb.append("</").append(name).append('>').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public String toString() {
        try {
            return getAsString();
        } catch (XMLException e) {
            return "<" + name + "/>";
        }
    }
}

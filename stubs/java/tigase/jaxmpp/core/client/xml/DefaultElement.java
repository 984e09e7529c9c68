// Stand-in for JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): a small in-memory XML element tree.
package tigase.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

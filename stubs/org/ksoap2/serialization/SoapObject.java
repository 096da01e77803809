// Stand-in for kSOAP2's SoapObject (org.ksoap2.serialization): a SOAP call with its parameters, written as
// XML by the envelope.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    String toXml(boolean dotNet) {
        String tag = dotNet ? name : "n0:" + name;
        StringBuilder xml = new StringBuilder("<" + tag + (dotNet ? " xmlns" : " xmlns:n0") + "=\"" + namespace + "\">");
        for (PropertyInfo p : properties) {
            // Each value is written as plain text and PropertyInfo.type is ignored, so no xsi:type
            // attribute is added as kSOAP2 adds by default.
            xml.append("<").append(p.name).append(">").append(escape(String.valueOf(p.value))).append("</").append(p.name).append(">");
        }
        return xml.append("</").append(tag).append(">").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

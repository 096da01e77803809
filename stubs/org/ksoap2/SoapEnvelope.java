// Stand-in for kSOAP2's SoapEnvelope (org.ksoap2): a SOAP 1.1 envelope; writes the request body out and
// reads the answer's body in.
package org.ksoap2;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    // the first element in the answer's Body
    public Element bodyIn;

    public SoapEnvelope(int version) {
    }

    public String write() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
            + writeBody() + "</soap:Body></soap:Envelope>";
    }

    protected abstract String writeBody();

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        bodyIn = firstElement(body);
    }

    // the first element inside parent
    public static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}

// Stand-in for kSOAP2's HttpTransportSE (org.ksoap2.transport): posts a SOAP 1.1 envelope over HTTP and
// reads the answer into it. HttpURLConnection honours the JVM's http.proxyHost/http.proxyPort.
package org.ksoap2.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw IOException, so a SOAP fault body is
        // never parsed, unlike kSOAP2, which reads the fault.
        try (InputStream in = connection.getInputStream()) {
            envelope.parse(in);
        }
    }
}

// Stand-in for the studio's promo web service (the SOAP service WSCaller posts to, and the host of the
// promoted apps' images), on loopback. It answers GetInternalPr with its promoted apps as
// "imageUrl@__@id=package@__@...", serves those images (made in memory), and keeps every call it gets.
// Start it, then set the JVM's http.proxyHost to 127.0.0.1 and http.proxyPort to start()'s port: every
// plain http request then reaches it, whatever host the URL names.
package com.galravo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PromoServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    // the promoted apps and their image colours
    private static final String[] APPS = {"com.example.cookiestar", "com.example.jellyfarm", "com.example.candyjump", "com.example.fruitline"};
    private static final int[] COLOURS = {0xE8A020, 0xD04080, 0x40A0E0, 0x60C040};

    // one SOAP call: the operation's name and its parameters by name
    public static class Call {
        public final String operation;
        public final Map<String, String> params;

        Call(String operation, Map<String, String> params) {
            this.operation = operation;
            this.params = params;
        }
    }

    private final List<Call> calls = new CopyOnWriteArrayList<Call>();
    private final List<String> imagesServed = new CopyOnWriteArrayList<String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private HttpServer server;

    public int start() throws IOException {
        for (int i = 0; i < APPS.length; i++) {
            images.put("/apps/" + APPS[i] + ".png", image(COLOURS[i], 128, 128, "png"));
        }
        images.put("/logo/pr_logo.jpg", image(0x8040C0, 128, 128, "jpg"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    // the paths of the images it sent
    public List<String> imagesServed() {
        return new ArrayList<String>(imagesServed);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        String type;
        if ("POST".equals(exchange.getRequestMethod())) {
            Element operation;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
                operation = element(body.getFirstChild());
            } catch (Exception e) {
                throw new IOException(e);
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (Element p = element(operation.getFirstChild()); p != null; p = element(p.getNextSibling())) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            String name = operation.getLocalName();
            calls.add(new Call(name, params));
            String result = "GetInternalPr".equals(name) ? promotedApps() : "OK";
            answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><"
                + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + result + "</" + name + "Result></"
                + name + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
        } else {
            String path = exchange.getRequestURI().getPath();
            answer = images.get(path);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            imagesServed.add(path);
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String promotedApps() {
        List<String> fields = new ArrayList<String>();
        for (String app : APPS) {
            fields.add("http://promo.example/apps/" + app + ".png");
            fields.add("id=" + app);
        }
        return String.join("@__@", fields);
    }

    // a picture of one colour, also served by com.facebook.PictureServer
    public static byte[] image(int rgb, int width, int height, String format) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // the first element at or after n
    private static Element element(Node n) {
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}

// Stand-in for Facebook's profile pictures (https://graph.facebook.com/<id>/picture?width=W&height=H), on
// loopback. It answers each request with a W by H PNG of one colour made from the user id, and keeps the
// requests it answered. It is the https proxy and the server at once: it takes a CONNECT, whatever host
// it names, and then speaks TLS with a certificate for graph.facebook.com that the JDK's keytool makes
// once a run. Set https.proxyHost to 127.0.0.1, https.proxyPort to start()'s port, and
// HttpsURLConnection's default socket factory to clients(), which trusts that certificate.
package com.facebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.galravo.stub.PromoServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class PictureServer {
    private static final String HOST = "graph.facebook.com";
    private static SSLContext tls;

    private final List<String> served = new CopyOnWriteArrayList<String>();
    private ServerSocket socket;

    public int start() throws Exception {
        context();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = socket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                answer(s);
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    // the paths and queries it answered with a picture
    public List<String> served() {
        return new ArrayList<String>(served);
    }

    // the client's side: trusts this server's certificate
    public static SSLSocketFactory clients() throws Exception {
        return context().getSocketFactory();
    }

    // the RGB colour of a user's picture
    public static int colour(String userId) {
        return (userId.hashCode() * 0x9E3779B1) >>> 8;
    }

    private void answer(Socket plain) {
        try {
            head(plain.getInputStream()); // the CONNECT
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) context().getSocketFactory().createSocket(plain, HOST, 443, true);
            secure.setUseClientMode(false);
            URI uri = URI.create(head(secure.getInputStream()).split(" ")[1]);
            int width = 0, height = 0;
            for (String p : uri.getQuery().split("&")) {
                String[] kv = p.split("=");
                if (kv[0].equals("width")) width = Integer.parseInt(kv[1]);
                if (kv[0].equals("height")) height = Integer.parseInt(kv[1]);
            }
            byte[] png = PromoServer.image(colour(uri.getPath().split("/")[1]), width, height, "png");
            OutputStream out = secure.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(png);
            served.add(uri.getRawPath() + "?" + uri.getRawQuery());
            out.flush();
            secure.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // a request's line and headers, up to the empty line
    private static String head(InputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int c; (s.length() < 4 || !s.substring(s.length() - 4).equals("\r\n\r\n")) && (c = in.read()) != -1; ) {
            s.append((char) c);
        }
        return s.toString();
    }

    // a key and a self-signed certificate for HOST, made once; the context both serves and trusts them
    private static synchronized SSLContext context() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("graph", ".p12");
            store.delete();
            store.deleteOnExit();
            String pass = "stand-in";
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "graph", "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", pass).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, pass.toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        }
        return tls;
    }
}

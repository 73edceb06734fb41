// Stand-in for the code service (infraredCode/get) and the feedback service (feedback/wnbsq/add): one HTTPS server on 127.0.0.1:5880 working from stubs/host/codes.json, with the certificate in stubs/host/codeserver.p12.
package host;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.android.volley.RequestQueue;
import com.selrerel.net.NetRequestUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * codes.json: brand name -> its code entries in id order. An entry gives id, rid, v (key format of
 * RemotePannelFragment.sendIrCode) and how its remote sends a state: carrier freq, the lead mark
 * and space, bit = [mark, space of a 0, space of a 1] (carrier cycles), and its address byte.
 * Each state is sent as 4 bytes, low bit first: address, power/mode/speed/swing/position,
 * temperature (0 = none), checksum; then a closing mark.
 */
public class CodeServer {
    private static final String MODES = "rhadw";
    private static final char[] KEYSTORE_PASSWORD = "codeserver".toCharArray();
    private final HttpsServer server;
    private final JSONObject codes;
    private final List<Map<String, String>> feedback = new ArrayList<>();

    private CodeServer() throws Exception {
        codes = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/codes.json")), UTF_8));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 5880), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
    }

    public static CodeServer start() throws Exception {
        freshRequestQueue();
        CodeServer s = new CodeServer();
        s.server.start();
        return s;
    }

    /**
     * Each test is a new app process, but NetRequestUtil's queue is static and outlives it: a reply
     * still queued for the old main looper never finishes its request, and Volley then holds back
     * every later request for the same URL. So the old queue is stopped and dropped.
     */
    private static void freshRequestQueue() {
        RequestQueue old = ReflectionHelpers.getStaticField(NetRequestUtil.class, "requestQueue");
        if (old != null) {
            old.stop();
        }
        ReflectionHelpers.setStaticField(NetRequestUtil.class, "ourInstance", null);
    }

    /**
     * The server's key and certificate; the JVM's HTTPS connections trust that certificate, as a
     * phone trusts the real services' ones.
     */
    private static SSLContext tls() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/host/codeserver.p12")) {
            store.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    public void stop() {
        server.stop(0);
    }

    /** The feedback received so far, each as its form fields. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            switch (ex.getRequestURI().getPath()) {
                case "/infraredCode/get":
                    answer = codeAnswer(form(ex.getRequestURI().getRawQuery()));
                    break;
                case "/feedback/wnbsq/add":
                    synchronized (this) {
                        feedback.add(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                    }
                    answer = "{\"ret\":0}";
                    break;
                default:
                    answer = null;
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] body = (answer == null ? "" : answer).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 400 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return m;
    }

    /** number -1: the brand's entry count; else the brand's next entry after id number. */
    private String codeAnswer(Map<String, String> q) throws JSONException {
        JSONArray entries = codes.optJSONArray(q.get("name"));
        int count = entries == null ? 0 : entries.length();
        int number = Integer.parseInt(q.get("number"));
        JSONObject answer = new JSONObject().put("ret", 0).put("msg", "ok");
        if (number == -1) {
            return answer.put("count", count).toString();
        }
        for (int i = 0; i < count; i++) {
            JSONObject e = entries.getJSONObject(i);
            if (e.getInt("id") > number) {
                return answer.put("result", new JSONObject().put("id", e.getInt("id")).put("rid", e.get("rid"))
                        .put("v", e.getInt("v")).put("rc_command", table(e).toString())).toString();
            }
        }
        return answer.put("ret", 1).put("msg", "没有更多码了").toString();
    }

    /** The entry's code for each state key sendIrCode builds: version 3 "r_s0_25_u1_l0_p0", version 1 "ar25"; and "on", "off". */
    private static JSONObject table(JSONObject e) throws JSONException {
        JSONObject t = new JSONObject().put("on", code(e, 1, 7, 15, 0, 0, 0)).put("off", code(e, 0, 0, 15, 0, 0, 0));
        for (int m = 0; m < MODES.length(); m++) {
            for (int temp = 15; temp <= 30; temp++) {
                String ts = temp == 15 ? "" : String.valueOf(temp); // 15: no temperature
                if (e.getInt("v") == 1) {
                    t.put("a" + MODES.charAt(m) + ts, code(e, 1, m, temp, 0, 0, 0));
                } else if ((m == 2 || m == 3) == (temp == 15)) { // auto and dry have none
                    for (int s = 0; s < 4; s++) {
                        for (int u = 0; u < 2; u++) {
                            for (int l = 0; l < 2; l++) {
                                t.put(MODES.charAt(m) + "_s" + s + "_" + ts + "_u" + u + "_l" + l + "_p0", code(e, 1, m, temp, s, u, l));
                            }
                        }
                    }
                }
            }
        }
        return t;
    }

    private static JSONObject code(JSONObject e, int power, int mode, int temp, int speed, int swing, int pos) throws JSONException {
        int[] bytes = {e.getInt("addr"), power << 7 | mode << 4 | speed << 2 | swing << 1 | pos, temp - 15, 0};
        bytes[3] = (bytes[0] + bytes[1] + bytes[2]) & 0xff;
        JSONArray lead = e.getJSONArray("lead");
        JSONArray bit = e.getJSONArray("bit");
        StringBuilder src = new StringBuilder("0," + e.getInt("freq") + "," + lead.getInt(0) + "," + lead.getInt(1));
        for (int b : bytes) {
            for (int i = 0; i < 8; i++) {
                src.append(',').append(bit.getInt(0)).append(',').append(bit.getInt(1 + (b >> i & 1)));
            }
        }
        return new JSONObject().put("src", src.append(',').append(bit.getInt(0)).toString());
    }
}

// Stands in for the three hosts the app calls (www.credit-service.example, www.portal.example, www.creditah.gov.cn), serving their API from data.json.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    /** Salt of the Authorization header (md5 hex of t + salt) per path; other paths need none. */
    private static final Map<String, String> SALTS = Map.of(
            "/api/content/page.jspx", "{content_api}",
            "/api/lucene/page.jspx", "{content_api}",
            "/api/openSearch/page.jspx", "{content_api}",
            "/api/doublePublicity/page.jspx", "{doublePublicity_salt}",
            "/api/content/list.jspx", "API_TOKEN");
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=(\\w+)");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    /** Seven-segment bars a to g (x, y, width, height) and the bars each digit lights. */
    private static final int[][] BARS = {{0, 0, 14, 3}, {11, 0, 3, 13}, {11, 13, 3, 13}, {0, 23, 14, 3}, {0, 13, 3, 13},
            {0, 0, 3, 13}, {0, 11, 14, 3}};
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    private final List<JSONObject> articles;
    private final HttpServer server;
    /** The known sessions, each with the code last issued to it per captcha type. */
    private final Map<String, Map<String, String>> captchas = new ConcurrentHashMap<>();
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private StandInServer(JSONObject data) throws IOException {
        this.data = data;
        articles = rows(data.getJSONArray("articles"));
        articles.sort(Comparator.comparing((JSONObject a) -> a.getString("releaseDate"))
                .thenComparing(a -> a.getIntValue("id")).reversed());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public static StandInServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json is not beside StandInServer");
            }
            StandInServer s = new StandInServer(JSON.parseObject(new String(in.readAllBytes(), UTF_8), Feature.OrderedField));
            s.server.start();
            return s;
        }
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code of this captcha type last issued to a session, given as "abc" or "JSESSIONID=abc"; null when none. */
    public String captchaOf(String session, String type) {
        Matcher m = SESSION.matcher(Objects.toString(session, ""));
        Map<String, String> codes = session == null ? null : captchas.get(m.find() ? m.group(1) : session);
        return codes == null ? null : codes.get(type);
    }

    public List<JSONObject> messages() {
        return List.copyOf(messages);
    }

    public Map<String, byte[]> uploads() {
        return Map.copyOf(uploads);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                route(ex, ex.getRequestURI().getPath());
            } catch (RuntimeException e) {
                message(ex, 500, "服务器错误：" + e);
            }
        }
    }

    private void route(HttpExchange ex, String path) throws IOException {
        boolean multipart = header(ex, "Content-Type").startsWith("multipart/");
        Map<String, String> p = params(ex, multipart);
        // Like a servlet container: a request without a known session gets a new one.
        String session = session(ex);
        if (session == null || !captchas.containsKey(session)) {
            session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            captchas.put(session, new ConcurrentHashMap<>());
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        }
        Map<String, String> codes = captchas.get(session);
        String salt = SALTS.get(path);
        if (salt != null && (arg(p, "t").isEmpty() || !md5(arg(p, "t") + salt).equalsIgnoreCase(header(ex, "Authorization")))) {
            message(ex, 401, "授权校验失败");
            return;
        }
        switch (path) {
            case "/api/content/list.jspx" -> {
                Set<String> types = ids(arg(p, "typeIds"));
                json(ex, inChannels(p).filter(a -> types == null || types.contains(a.getString("typeId")))
                        .limit(Math.max(0, num(arg(p, "count"), 10))).toList());
            }
            case "/api/content/page.jspx" -> json(ex, page(inChannels(p).toList(), p));
            case "/api/lucene/page.jspx" ->
                    json(ex, page(articles.stream().filter(a -> a.getString("title").contains(arg(p, "q"))).toList(), p));
            case "/api/doublePublicity/page.jspx" -> json(ex, page(rows(data.getJSONObject("doublePublicity")
                    .getJSONArray(arg(p, "type"))).stream().filter(n -> n.getString("name").contains(arg(p, "name"))).toList(), p));
            case "/api/openSearch/page.jspx" -> openSearch(ex, p, codes);
            case "/captcha.svl" -> captcha(ex, codes, arg(p, "type"));
            case "/api/dictionary/list.jspx" ->
                    json(ex, Map.of("data", rows(data.getJSONObject("dictionary").getJSONArray(arg(p, "type")))));
            case "/api/guestbookctg/list.jspx" -> json(ex, data.getJSONArray("guestbookCategories"));
            case "/api/guestbook/save.jspx" -> save(ex, p);
            case "/guestbook/o_upload_image.jspx" -> upload(ex, multipart);
            default -> file(ex, path);
        }
    }

    /** The captcha must be the one issued to the session for the search's type. */
    private void openSearch(HttpExchange ex, Map<String, String> p, Map<String, String> codes) throws IOException {
        String code = codes.get(arg(p, "type"));
        JSONObject kind = data.getJSONObject("records").getJSONObject(arg(p, "type"));
        if (code == null || !code.equals(arg(p, "captcha")) || kind == null) {
            message(ex, 400, kind == null ? "未知的查询类型" : "验证码错误");
            return;
        }
        // Every non-empty filter field of the type must be contained in the record's field.
        List<String> filters = kind.getJSONArray("filters").toJavaList(String.class);
        JSONObject answer = page(rows(kind.getJSONArray("data")).stream().filter(r -> filters.stream()
                .allMatch(f -> Objects.toString(r.get(f), "").contains(arg(p, f)))).toList(), p);
        answer.put("keys", kind.getJSONArray("keys"));
        answer.put("keyNames", kind.getJSONObject("keyNames"));
        json(ex, answer);
    }

    /** A new random code of this type for the request's session, drawn as a PNG. */
    private void captcha(HttpExchange ex, Map<String, String> codes, String type) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(type, code);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F3F7));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 40; i++) {
            g.setColor(new Color(0x969696 + random.nextInt(0x646464)));
            g.fillRect(random.nextInt(100), random.nextInt(40), 2, 2);
        }
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(0x3C + random.nextInt(0x6E6E78)));
            int x = 10 + i * 22, y = 5 + random.nextInt(5);
            for (int s = 0; s < 7; s++) {
                if ((DIGITS[code.charAt(i) - '0'] >> s & 1) != 0) {
                    g.fillRect(x + BARS[s][0], y + BARS[s][1], BARS[s][2], BARS[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private void save(HttpExchange ex, Map<String, String> p) throws IOException {
        boolean known = rows(data.getJSONArray("guestbookCategories")).stream().anyMatch(c -> c.getString("id").equals(arg(p, "ctgId")));
        String fail = arg(p, "title").isEmpty() ? "标题不能为空" : arg(p, "content").isEmpty() ? "内容不能为空"
                : known ? null : "请选择正确的信件类别";
        if (fail == null) {
            JSONObject m = new JSONObject(true);
            for (String k : List.of("siteId", "ctgId", "title", "content", "email", "phone", "name", "attachmentPath")) {
                m.put(k, arg(p, k));
            }
            messages.add(m);
        }
        json(ex, fail == null ? Map.of("status", true) : Map.of("status", false, "message", fail));
    }

    /** Stores the part "uploadFile" when its magic bytes make it a PNG, JPEG or GIF; a refusal is a 200 with a message. */
    private void upload(HttpExchange ex, boolean multipart) throws IOException {
        Matcher m = BOUNDARY.matcher(header(ex, "Content-Type"));
        byte[] file = multipart && m.find() ? part(ex.getRequestBody().readAllBytes(), m.group(1), "uploadFile") : null;
        String magic = file == null ? "" : new String(file, 0, Math.min(8, file.length), ISO_8859_1);
        String ext = magic.startsWith("\u0089PNG\r\n\u001a\n") ? "png" : magic.startsWith("\u00ff\u00d8\u00ff") ? "jpg"
                : magic.startsWith("GIF8") ? "gif" : null;
        if (ext == null) {
            message(ex, 200, magic.isEmpty() ? "请选择要上传的图片" : "只能上传图片");
            return;
        }
        String path = "/u/upload/" + Long.toHexString(random.nextLong()) + "." + ext;
        uploads.put(path, file);
        json(ex, Map.of("uploadPath", path));
    }

    /** GET /u/…: a stored upload, or an article image shipped beside this class. */
    private void file(HttpExchange ex, String path) throws IOException {
        byte[] body = uploads.get(path);
        if (body == null && path.matches("/u/img/[\\w-]+\\.png")) {
            try (InputStream in = StandInServer.class.getResourceAsStream(path.substring(1))) {
                body = in == null ? null : in.readAllBytes();
            }
        }
        if (body == null) {
            message(ex, 404, "不存在：" + path);
        } else {
            send(ex, 200, "image/" + (path.endsWith(".jpg") ? "jpeg" : path.substring(path.lastIndexOf('.') + 1)), body);
        }
    }

    /** The content of the multipart part with this name, or null; ISO-8859-1 keeps each byte as one char. */
    private static byte[] part(byte[] body, String boundary, String name) {
        String all = "\r\n" + new String(body, ISO_8859_1), delimiter = "\r\n--" + boundary;
        for (int at = all.indexOf(delimiter), head, next; at >= 0; at = next) {
            head = all.indexOf("\r\n\r\n", at);
            next = head < 0 ? -1 : all.indexOf(delimiter, head);
            if (next < 0) {
                return null;
            }
            if (all.substring(at, head).contains("name=\"" + name + "\"")) {
                return all.substring(head + 4, next).getBytes(ISO_8859_1);
            }
        }
        return null;
    }

    /** That page of the rows: pageNo from 1, pageSize rows (10 when absent). */
    private static JSONObject page(List<JSONObject> rows, Map<String, String> p) {
        int size = Math.max(1, Math.min(100, num(arg(p, "pageSize"), 10)));
        int from = (int) Math.min(rows.size(), (Math.max(1, num(arg(p, "pageNo"), 1)) - 1L) * size);
        JSONObject answer = new JSONObject(true);
        answer.put("data", rows.subList(from, Math.min(rows.size(), from + size)));
        return answer;
    }

    private Stream<JSONObject> inChannels(Map<String, String> p) {
        Set<String> channels = ids(arg(p, "channelIds"));
        return articles.stream().filter(a -> channels == null || channels.contains(a.getString("channelId")));
    }

    /** A comma list as a set; null (no filter) when blank. */
    private static Set<String> ids(String list) {
        return list.isEmpty() ? null : Arrays.stream(list.split(",")).map(String::trim).collect(Collectors.toSet());
    }

    private static List<JSONObject> rows(JSONArray array) {
        return array == null ? List.of() : array.toJavaList(JSONObject.class);
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String arg(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    /** The query's parameters and, on a POST that is not multipart, the form's; values trimmed, empty parts skipped. */
    private static Map<String, String> params(HttpExchange ex, boolean multipart) throws IOException {
        Map<String, String> p = new HashMap<>();
        String form = "POST".equals(ex.getRequestMethod()) && !multipart ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : "";
        for (String pair : (Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq != 0 && !pair.isEmpty()) {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8).trim());
            }
        }
        return p;
    }

    private static String session(HttpExchange ex) {
        Matcher m = SESSION.matcher(String.join("; ", ex.getRequestHeaders().getOrDefault("Cookie", List.of())));
        return m.find() ? m.group(1) : null;
    }

    private static String header(HttpExchange ex, String name) {
        return Objects.toString(ex.getRequestHeaders().getFirst(name), "").trim();
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void message(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, "application/json;charset=UTF-8", JSON.toJSONString(Map.of("message", message)).getBytes(UTF_8));
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}

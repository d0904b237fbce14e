/*
 * Stand-in for the servers the project talks to and that can't be had here: the stats server
 * (com.nl.lib) and the app's backend (every action of com.gartafen.quan.RequestUrl). JDK http
 * server only. It keeps users, SMS codes, third-party bindings, avatars and reports in memory and
 * computes each answer from the request; the config answers come from standin-data.properties,
 * and the images they name are drawn by this server; the chat's media are files under media/.
 * The SMS code it would send is printed.
 *
 * Run alone: java -cp target/test-classes backend.StandInServer [port]   (default 8390)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {
    public static final int DEFAULT_PORT = 8390;
    /** The path the stats library's ApiServices posts to. */
    public static final String STAT_PATH = "/common/app-real!receiveAndroidInfo.action";

    private static final Pattern JSON_PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
    private static final Pattern DIGIT = Pattern.compile("[1-9]");
    private static final String JSON = "application/json; charset=UTF-8";

    private static StandInServer shared;

    private final HttpServer server;
    private final Properties data = new Properties();
    private final Random random = new Random();
    /** Every stats report body received, oldest first. */
    public final List<String> statReports = new CopyOnWriteArrayList<>();
    /** The SMS code last sent to each phone and not yet checked. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Access records (muid, channel, mobDevice) and clicked option ids, oldest first. */
    public final List<Map<String, String>> accessRecords = new CopyOnWriteArrayList<>();
    public final List<String> extClicks = new CopyOnWriteArrayList<>();

    private final Set<String> verifiedPhones = new HashSet<>();
    private final Map<Integer, User> users = new HashMap<>();
    /** "loginMode:unionId-or-openId" to uid. */
    private final Map<String, Integer> identities = new HashMap<>();
    /** Third-party logins not yet bound to a phone, by device (muid). */
    private final Map<String, Map<String, String>> pendingLogins = new HashMap<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private int nextUid = 10001;

    private static class User {
        int uid;
        String phone, password, nickname, headImgUrl, birthday;
        Integer gender;
    }

    /** A JSON text, written as it is. */
    private record Json(String text) {
        public String toString() {
            return text;
        }
    }

    public StandInServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                StandInServer.class.getResourceAsStream("standin-data.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * One server for this class loader, on a free port; the settings the clients read
     * ("nl.stat.url", "quan.api.url") are pointed at it on each call, as each Robolectric sandbox
     * (class loader) of the JVM has a server of its own.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer(0);
        }
        System.setProperty("nl.stat.url", shared.url());
        System.setProperty("quan.api.url", shared.url());
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (STAT_PATH.equals(path) && "POST".equals(exchange.getRequestMethod())) {
                statReports.add(new String(body, StandardCharsets.UTF_8));
                reply(exchange, 200, JSON, "{\"recode\":\"10000\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                reply(exchange, 200, "image/png", image(path));
            } else if (avatars.containsKey(path)) {
                reply(exchange, 200, "image/jpeg", avatars.get(path));
            } else if (path.startsWith("/media/")) {
                media(exchange, path.substring(7));
            } else if (path.startsWith("/h5/")) {
                String page = "<html><body><h1>" + path.substring(4) + "</h1></body></html>";
                reply(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                String answer = answer(path.substring(1), params(exchange, body));
                byte[] json = (answer == null ? fail("no such path: " + path) : answer).getBytes(StandardCharsets.UTF_8);
                reply(exchange, answer == null ? 404 : 200, JSON, json);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, JSON, fail(e.toString()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The request's values: a flat JSON object, or the fields of a multipart form (a file part's
     * bytes are kept one char per byte, ISO-8859-1).
     */
    private static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> params = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                String value = part.substring(split + 4, part.length() - 2);
                boolean file = part.substring(0, split).contains("filename=");
                params.put(name.group(1), file ? value
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            Matcher pair = JSON_PAIR.matcher(new String(body, StandardCharsets.UTF_8));
            while (pair.find()) {
                params.put(unescape(pair.group(1)), pair.group(2) != null ? unescape(pair.group(2)) : pair.group(3));
            }
        }
        return params;
    }

    private synchronized String answer(String action, Map<String, String> p) {
        switch (action) {
            case "sms/sendRegCode":
                return sendCode(p.get("phone"), "phone".equals(p.get("bindFlag")) ? null : false);
            case "sms/sendForgotPwdCode":
                return sendCode(p.get("phone"), true);
            case "sms/checkCode":
                return checkCode(p.get("phone"), p.get("vCode"));
            case "user/login":
                return login(p);
            case "user/register":
                return setPassword(p, true);
            case "user/resetPwd":
                return setPassword(p, false);
            case "user/updatePwd":
                return updatePassword(p);
            case "user/updateInfo":
                return updateInfo(p);
            case "user/uploadAvatar":
                return uploadAvatar(p);
            case "user/bindThird":
                return bindThird(p);
            case "chat/first":
                return firstChat(p);
            case "chat/feedback":
                return feedback(p);
            case "chat/extClick":
                extClicks.add(p.get("id"));
                return ok();
            case "config/home":
            case "config/chatMenu":
            case "config/banners":
            case "config/splash":
            case "config/voiceTips":
                return "{\"code\":\"success\",\"message\":\"\","
                        + data.getProperty(action.substring(7)).replace("{base}", url()).substring(1);
            case "stat/access":
                accessRecords.add(p);
                return ok();
            case "city/code":
                String code = cityCodes().get(String.valueOf(p.get("cityName")).replaceAll("市$", ""));
                return code == null ? fail("未知城市") : ok("cityCode", Integer.parseInt(code));
            default:
                return null;
        }
    }

    /** mustExist: true for a registered phone only, false for a new one only, null for either. */
    private String sendCode(String phone, Boolean mustExist) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        boolean exists = byPhone(phone) != null;
        if (mustExist != null && exists != mustExist) {
            return fail(exists ? "该手机号已注册" : "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("phone", phone);
    }

    private String checkCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return fail("验证码错误");
        }
        smsCodes.remove(phone);
        verifiedPhones.add(phone);
        return ok("phone", phone);
    }

    private String login(Map<String, String> p) {
        int mode = Integer.parseInt(p.getOrDefault("loginMode", "0"));
        if (mode == 0) {
            User user = byPhone(p.get("account"));
            if (user == null) {
                return fail("该手机号未注册");
            }
            return Objects.equals(user.password, p.get("password")) ? loginAnswer(user, 0) : fail("密码错误");
        }
        if (identity(p) == null) {
            return fail("缺少第三方账号");
        }
        Integer uid = identities.get(identity(p));
        if (uid != null) {
            return loginAnswer(users.get(uid), mode);
        }
        pendingLogins.put(p.getOrDefault("muid", ""), p);
        return ok("bindPhone", 0);
    }

    /** Register (a bind included) or forgotten password, after the phone's code was checked. */
    private String setPassword(Map<String, String> p, boolean register) {
        String phone = p.get("phone");
        String password = p.get("password");
        if (!verifiedPhones.contains(phone)) {
            return fail("请先验证手机号");
        }
        if (password == null || password.length() < 6) {
            return fail("密码至少6位");
        }
        if (!password.equals(p.get("comfirmPasswd"))) {
            return fail("两次输入的密码不一致");
        }
        User user = byPhone(phone);
        if (user == null && !register) {
            return fail("该手机号未注册");
        }
        if (user == null) {
            user = new User();
            user.uid = nextUid++;
            user.phone = phone;
            users.put(user.uid, user);
        }
        verifiedPhones.remove(phone);
        user.password = password;
        int mode = 0;
        Map<String, String> third = "phone".equals(p.get("bindFlag")) ? pendingLogins.remove(p.getOrDefault("muid", "")) : null;
        if (third != null) {
            identities.put(identity(third), user.uid);
            mode = Integer.parseInt(third.get("loginMode"));
            user.nickname = user.nickname != null ? user.nickname : third.get("nickname");
            user.headImgUrl = user.headImgUrl != null ? user.headImgUrl : third.get("headImgUrl");
            user.gender = user.gender != null ? user.gender : gender(third.get("gender"));
        }
        return loginAnswer(user, mode);
    }

    private String updatePassword(Map<String, String> p) {
        User user = users.get(uid(p));
        if (user == null) {
            return fail("用户不存在");
        }
        if (!Objects.equals(user.password, p.get("oldPasswd"))) {
            return fail("原密码错误");
        }
        String password = p.get("password");
        if (password == null || password.length() < 6 || !password.equals(p.get("comfirmPasswd"))) {
            return fail("新密码至少6位且两次输入一致");
        }
        user.password = password;
        return ok();
    }

    private String updateInfo(Map<String, String> p) {
        User user = users.get(uid(p));
        if (user == null) {
            return fail("用户不存在");
        }
        user.nickname = p.getOrDefault("nickname", user.nickname);
        user.gender = p.containsKey("gender") ? Integer.valueOf(p.get("gender")) : user.gender;
        user.birthday = p.getOrDefault("birthday", user.birthday);
        return ok("userInfo", userInfo(user));
    }

    private String uploadAvatar(Map<String, String> p) {
        User user = users.get(uid(p));
        if (user == null || p.get("file") == null) {
            return fail(user == null ? "用户不存在" : "缺少图片");
        }
        String path = "/avatar/" + user.uid + "-" + (avatars.size() + 1) + ".jpg";
        avatars.put(path, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
        user.headImgUrl = url() + path.substring(1);
        return ok("headImg", user.headImgUrl);
    }

    private String bindThird(Map<String, String> p) {
        User user = users.get(uid(p));
        if (user == null || identity(p) == null) {
            return fail(user == null ? "用户不存在" : "缺少第三方账号");
        }
        Integer owner = identities.putIfAbsent(identity(p), user.uid);
        if (owner != null && owner != user.uid) {
            return fail("该账号已绑定其他用户");
        }
        return ok("bindRelations", bindRelations(user));
    }

    private String firstChat(Map<String, String> p) {
        User user = users.get(uid(p));
        String name = user == null || user.nickname == null ? "" : "，" + user.nickname;
        return ok("sayhello", "你好" + name + "！我是DoDo，想聊点什么？",
                "extendFeedBack", arr(List.of("附近好吃的", "唱首歌")));
    }

    /**
     * The reply to a chat text; words in it choose the form: 图 a picture, 语音 a voice message,
     * 歌 a song, 视频 a video, 吃/店 shops, 信用卡 credit cards, 卡片 cards, 段子/列表 a text
     * list, anything else a plain answer with two follow-up options. A digit 1-9 in the text is
     * the number of shops, cards or texts (3 otherwise).
     */
    private String feedback(Map<String, String> p) {
        String chat = p.getOrDefault("chat", "");
        Matcher digit = DIGIT.matcher(chat);
        int count = digit.find() ? Integer.parseInt(digit.group()) : 3;
        String city = p.getOrDefault("userCityName", "").replaceAll("市$", "");
        for (Map.Entry<String, String> named : cityCodes().entrySet()) {
            if (named.getValue().equals(p.get("cityCode"))) {
                city = named.getKey();
            }
        }
        String about = "关于“" + chat + "”，";
        if (chat.contains("图")) {
            return ok("feedBackType", 1, "feedBack", url() + "img/" + Math.abs(chat.hashCode()) + ".png");
        } else if (chat.contains("语音")) {
            return ok("feedBackType", 2, "feedBack", url() + "media/voice.mp3", "playTime", 3);
        } else if (chat.contains("歌")) {
            return screen(104, about + "来听这首歌", "media", obj("audioUrl", url() + "media/song.mp3", "playTime", 30));
        } else if (chat.contains("视频")) {
            return screen(103, about + "看看这个视频", "media",
                    obj("videoUrl", url() + "media/video.mp4", "playTime", 75, "clickUrl", url() + "h5/video.html"));
        }
        List<Object> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            if (chat.contains("吃") || chat.contains("店")) {
                items.add(obj("shopName", city + "好店" + i, "shopInfo", "人均" + (30 * i) + "元",
                        "thumbnail", url() + "img/shop" + i + ".png", "shopUrl", url() + "h5/shop" + i + ".html"));
            } else if (chat.contains("信用卡")) {
                items.add(obj("text", "信用卡" + i, "info", "免年费", "picUrl", url() + "img/credit" + i + ".png",
                        "url", url() + "h5/credit" + i + ".html"));
            } else if (chat.contains("卡片")) {
                items.add(obj("text", "卡片" + i, "picUrl", url() + "img/card" + i + ".png"));
            } else {
                items.add("第" + i + "条：" + chat);
            }
        }
        if (chat.contains("吃") || chat.contains("店")) {
            return ok("feedBackType", 3, "feedBack", (city.isEmpty() ? "附近" : city) + "有" + count + "家好店", "shopList", arr(items));
        } else if (chat.contains("信用卡")) {
            return screen(4, about + "推荐" + count + "张信用卡", "creditCards", arr(items).text,
                    "remindWord", arr(List.of("怎么申请", "额度多少")));
        } else if (chat.contains("卡片")) {
            return screen(101, about + "给你" + count + "张卡片", "mediaPics", arr(items));
        } else if (chat.contains("段子") || chat.contains("列表")) {
            return screen(102, about + "有这些", "textList", arr(items));
        }
        return ok("feedBackType", 0, "feedBack", "你说的是“" + chat + "”" + (city.isEmpty() ? "" : "，你在" + city),
                "extendFeedBack", arr(List.of(obj("id", 1, "value", "附近好吃的"), obj("id", 2, "value", "唱首歌"))));
    }

    private String screen(int type, String text, Object... screen) {
        Object[] rsp = new Object[screen.length + 2];
        rsp[0] = "feedback";
        rsp[1] = text;
        System.arraycopy(screen, 0, rsp, 2, screen.length);
        return ok("feedBackType", type, "feedBack", text, "screenRsp", obj(rsp));
    }

    private String loginAnswer(User user, int mode) {
        return ok("bindPhone", user.phone == null ? 0 : 1, "userInfo", userInfo(user),
                "bindAccounts", obj("currentLoginMode", mode, "bindRelations", bindRelations(user)));
    }

    private Json userInfo(User user) {
        return obj("userId", user.uid, "nickname", user.nickname, "headImgUrl", user.headImgUrl, "gender", user.gender,
                "birthday", user.birthday, "constellatory", starSign(user.birthday), "cookie", "sid-" + user.uid);
    }

    /** loginMode 0 phone, 1 WeChat, 2 Weibo, 3 QQ. */
    private Json bindRelations(User user) {
        List<Object> relations = new ArrayList<>();
        for (int mode = 0; mode <= 3; mode++) {
            boolean bound = mode == 0 && user.phone != null;
            for (Map.Entry<String, Integer> e : identities.entrySet()) {
                bound |= e.getKey().startsWith(mode + ":") && e.getValue() == user.uid;
            }
            relations.add(obj("loginMode", mode, "hasBind", bound ? 1 : 0));
        }
        return arr(relations);
    }

    private static String starSign(String birthday) {
        if (birthday == null || !birthday.matches("\\d{4}[-.]\\d{2}[-.]\\d{2}.*")) {
            return null;
        }
        String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] firstDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int month = Integer.parseInt(birthday.substring(5, 7));
        int day = Integer.parseInt(birthday.substring(8, 10));
        return signs[day < firstDays[month - 1] ? month - 1 : month];
    }

    private static Integer gender(String gender) {
        return gender == null ? null : ("女".equals(gender) || "1".equals(gender) ? 1 : 0);
    }

    private static String identity(Map<String, String> p) {
        String id = p.containsKey("unionId") ? p.get("unionId") : p.get("openId");
        return id == null ? null : p.get("loginMode") + ":" + id;
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (Objects.equals(user.phone, phone)) {
                return user;
            }
        }
        return null;
    }

    private static int uid(Map<String, String> p) {
        return Integer.parseInt(p.getOrDefault("uid", "0"));
    }

    private Map<String, String> cityCodes() {
        Map<String, String> codes = new HashMap<>();
        for (String city : data.getProperty("cities").split(",")) {
            codes.put(city.substring(0, city.indexOf(':')), city.substring(city.indexOf(':') + 1));
        }
        return codes;
    }

    /** The sounds are the app's own res/raw/show.mp3, the video a plain-colour placeholder. */
    private static void media(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("media/" + (name.endsWith(".mp3") ? "show.mp3" : name))) {
            if (in == null) {
                reply(exchange, 404, JSON, fail("no such media: " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", in.readAllBytes());
            }
        }
    }

    /** A solid picture, its colour taken from the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String ok(Object... pairs) {
        Object[] all = new Object[pairs.length + 4];
        all[0] = "code";
        all[1] = "success";
        all[2] = "message";
        all[3] = "";
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return obj(all).text;
    }

    private static String fail(String message) {
        return obj("code", "fail", "message", message).text;
    }

    private static Json obj(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(value(pairs[i])).append(':').append(value(pairs[i + 1]));
        }
        return new Json(json.append('}').toString());
    }

    private static Json arr(List<?> items) {
        StringBuilder json = new StringBuilder("[");
        for (Object item : items) {
            json.append(json.length() == 1 ? "" : ",").append(value(item));
        }
        return new Json(json.append(']').toString());
    }

    private static String value(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof Json) {
            return String.valueOf(value);
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = text.charAt(++i);
            if (e == 'u') {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
            }
        }
        return out.toString();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = new StandInServer(port);
        System.out.println("stand-in server on " + server.url());
    }
}

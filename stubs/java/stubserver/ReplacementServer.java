/*
 * Stand-in for the app's backend (https://ecrf.example) and for Qiniu's upload host, neither of
 * which can be had here: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, Gson)
 * serving every path of com.valredex.api.ApiService with the method it declares, and the Qiniu form
 * upload ("POST /"). Answers are computed by Backend from the in-memory State, loaded at start from
 * the seed file (default stubs/seed.json, relative to the working directory).
 *
 * Run: java -cp <classes>:<gson.jar> stubserver.ReplacementServer [port] [seed file]
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement server: start, url, stop, and accessors to its state for tests.
 */
public class ReplacementServer {

    public static final String DEFAULT_SEED = "stubs/seed.json";

    /** How a route checks its caller. */
    private enum Auth { NONE, COOKIE, SIGNED }

    private interface Handler {
        JsonElement handle(Backend.Call call);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Auth auth;
        final Handler handler;

        Route(String method, String path, Auth auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[^/]+\\}", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern SESSION_COOKIE = Pattern.compile("(?:^|;)\\s*usercenter\\.session\\.id=([^;]*)");

    private final State state;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    private final Backend backend;
    private final List<Route> routes = new ArrayList<>();

    private ReplacementServer(State state, int port) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        backend = new Backend(state, url);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        addRoutes();
    }

    /**
     * Starts a server seeded from stubs/seed.json on the port (0 = a free one).
     */
    public static ReplacementServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    /**
     * Starts a server seeded from the given file on the port (0 = a free one).
     */
    public static ReplacementServer start(int port, String seedPath) throws IOException {
        ReplacementServer s = new ReplacementServer(State.load(seedPath), port);
        s.server.start();
        Backend.log("listening on " + s.url);
        return s;
    }

    /** Starts on the port in args[0] (default 8080), seeded from args[1], and prints the URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer s = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println(s.url());
    }

    /** The base URL, e.g. http://127.0.0.1:PORT, for the system property valredex.api.url. */
    public String url() {
        return url;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------------------------------
    // accessors for tests (each under the state lock)

    /** The whole state; read or change it under synchronized (state()). */
    public State state() {
        return state;
    }

    /** The last SMS code issued for the mobile (register or reset), or null. */
    public String lastCode(String mobile) {
        synchronized (state) {
            return state.lastCodes.get(mobile);
        }
    }

    /** The captcha code drawn for the randomCode, while it is unused, or null. */
    public String captchaCode(String randomCode) {
        synchronized (state) {
            return state.captchas.get(randomCode);
        }
    }

    /** The bytes stored under the key by the upload endpoint, or null. */
    public byte[] upload(String key) {
        synchronized (state) {
            State.Upload u = state.uploads.get(key);
            return u == null ? null : u.data;
        }
    }

    /** The keys of every stored upload, in upload order. */
    public Set<String> uploadKeys() {
        synchronized (state) {
            return new LinkedHashSet<>(state.uploads.keySet());
        }
    }

    /** The images reported by img/add for the subject and form (every form when formId is null). */
    public List<State.Image> images(String subjectId, String formId) {
        synchronized (state) {
            List<State.Image> list = new ArrayList<>();
            for (State.Image i : state.images) {
                if (i.subject_id.equals(subjectId) && (formId == null || i.form_id.equals(formId))) {
                    list.add(i);
                }
            }
            return list;
        }
    }

    /** The account with this mobile, or null. */
    public State.User user(String mobile) {
        synchronized (state) {
            return state.userByMobile(mobile);
        }
    }

    /** Ends every session of the account, so its next call gets the expired-session answer. */
    public void expireSessions(String mobile) {
        synchronized (state) {
            State.User u = state.userByMobile(mobile);
            if (u != null) {
                state.sessions.removeIf(s -> s.userId.equals(u.id));
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // routes: every ApiService path with its declared method

    private void addRoutes() {
        Backend b = backend;
        route("POST", "/usercenter/login", Auth.NONE, b::login);
        route("POST", "/usercenter/registerApp", Auth.NONE, b::registerApp);
        route("POST", "/usercenter/resetpwd", Auth.NONE, b::resetPassword);
        route("POST", "/usercenter/sendResetPwdCode", Auth.NONE, b::sendResetPwdCode);
        route("POST", "/usercenter/changepwd", Auth.COOKIE, b::changePassword);
        route("POST", "/usercenter/modifyinfo", Auth.COOKIE, b::modifyInfo);
        route("POST", "/usercenter/sendRegisterCode", Auth.NONE, b::sendRegisterCode);
        route("POST", "/usercenter/getAppCaptcha", Auth.NONE, b::getAppCaptcha);
        route("GET", "/usercenter/userInfo", Auth.COOKIE, b::getUserInfo);
        route("GET", "/usercenter/data/provinceCity", Auth.NONE, b::getProvinceCity);
        route("GET", "/usercenter/data/province/city/institutions", Auth.NONE, b::getProvinceCityInstitutions);
        route("GET", "/usercenter/data/province/city/academys", Auth.NONE, b::getProvinceCityAcademies);
        route("GET", "/management/project/getProjects", Auth.SIGNED, b::getProjects);
        route("GET", "/management/general/upgrade", Auth.SIGNED, b::checkUpgrade);
        route("GET", "/management/proxy/survey/collecting/{projectId}/{subjectId}/subjectForms", Auth.SIGNED, b::getSubjectForms);
        route("GET", "/management/proxy/survey/collecting/{projectId}/subjectModules", Auth.SIGNED, b::getSubjectModules);
        route("POST", "/management/proxy/survey/collecting/addFollow", Auth.SIGNED, b::addFollow);
        route("GET", "/management/permission/getSitesForView", Auth.SIGNED, b::getSitesForView);
        route("GET", "/management/permission/projectRole", Auth.SIGNED, b::getProjectRoles);
        route("POST", "/management/permission/deleteProjectMember", Auth.SIGNED, b::deleteProjectMember);
        route("POST", "/management/permission/moveMember", Auth.SIGNED, b::moveMember);
        route("POST", "/management/project/projectRequestMember", Auth.SIGNED, b::requestProjectMember);
        route("POST", "/management/permission/getqr", Auth.SIGNED, b::getQrCode);
        route("POST", "/management/permission/linkPatient/mobile", Auth.SIGNED, b::linkPatientMobile);
        route("GET", "/management/collect/img/list", Auth.SIGNED, b::getImageList);
        route("POST", "/management/qiniu/uploadToken", Auth.SIGNED, b::getUploadToken);
        route("POST", "/management/collect/img/add", Auth.SIGNED, b::addImage);
        route("GET", "/management/permissionRole/getAllRoleByProject/{projectId}", Auth.SIGNED, b::getRolesByProject);
        route("GET", "/management/permissionRole/getInviteRoleByProject/{projectId}", Auth.SIGNED, b::getInviteRolesByProject);
        route("GET", "/management/permission/projectMemberList/{projectId}", Auth.SIGNED, b::getProjectMembers);
        route("POST", "/management/permission/projectSite/{projectId}", Auth.SIGNED, b::getProjectSite);
        route("GET", "/management/permission/projectSiteMemberList/{projectId}", Auth.SIGNED, b::getProjectSiteMembers);
        route("POST", "/management/permission/updateProjectSiteName/{siteId}", Auth.SIGNED, b::updateProjectSiteName);
    }

    private void route(String method, String path, Auth auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    // ---------------------------------------------------------------------------------------
    // request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(method) && "/".equals(path)) {
                qiniuUpload(ex, body);
                return;
            }
            if ("GET".equals(method) && path.startsWith("/file/")) {
                serveFile(ex, path.substring("/file/".length()));
                return;
            }
            Route route = null;
            Matcher matcher = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (m.matches()) {
                    pathKnown = true;
                    if (r.method.equals(method)) {
                        route = r;
                        matcher = m;
                        break;
                    }
                }
            }
            if (route == null) {
                int code = pathKnown ? 405 : 404;
                send(ex, code, "application/json", Backend.obj("status", code, "errorCode", code,
                        "errorMessage", pathKnown ? "Method not allowed" : "Not found").toString());
                return;
            }
            Backend.Call call = new Backend.Call();
            List<String[]> pairs = parseQuery(ex.getRequestURI().getRawQuery());
            call.query = new LinkedHashMap<>();
            for (String[] p : pairs) {
                call.query.putIfAbsent(p[0], p[1]);
            }
            call.path = new ArrayList<>();
            for (int i = 1; i <= matcher.groupCount(); i++) {
                call.path.add(matcher.group(i));
            }
            JsonObject answer;
            synchronized (state) {
                try {
                    if (route.auth == Auth.COOKIE) {
                        call.user = cookieUser(ex.getRequestHeaders().getFirst("Cookie"));
                    } else if (route.auth == Auth.SIGNED) {
                        call.user = signedUser(call.query);
                    }
                    JsonElement data = route.handler.handle(call);
                    answer = Backend.obj("status", 0);
                    if (data != null) {
                        answer.add("data", data);
                    }
                } catch (Backend.Refusal r) {
                    answer = Backend.obj("status", r.status, "errorCode", r.errorCode, "errorMessage", r.getMessage());
                }
            }
            send(ex, 200, "application/json;charset=utf-8", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Backend.obj("status", 500, "errorCode", 500,
                    "errorMessage", String.valueOf(e)).toString());
        } finally {
            ex.close();
        }
    }

    /** The caller of a cookie call, from usercenter.session.id. */
    private State.User cookieUser(String cookie) {
        if (cookie != null) {
            Matcher m = SESSION_COOKIE.matcher(cookie);
            if (m.find()) {
                State.Session s = state.sessionBySid(m.group(1).trim());
                if (s != null) {
                    return state.userById(s.userId);
                }
            }
        }
        throw Backend.expired();
    }

    /**
     * The caller of a signed call: uid names the user, vtoken = md5hex(token) picks the session,
     * and sign must equal UPPER(md5hex("k1=v1&...&key=<token>")) over the sorted names other than
     * sign, first value each, empty values skipped (as ApiClient.addSignature builds it).
     */
    private State.User signedUser(Map<String, String> query) {
        String uid = query.get("uid");
        String vtoken = query.get("vtoken");
        String sign = query.get("sign");
        if (uid == null || vtoken == null || sign == null) {
            throw Backend.expired();
        }
        for (State.Session s : state.sessions) {
            if (s.userId.equals(uid) && md5Hex(s.token).equals(vtoken)) {
                List<String> names = new ArrayList<>(query.keySet());
                names.remove("sign");
                Collections.sort(names);
                StringBuilder text = new StringBuilder();
                for (String name : names) {
                    String value = query.get(name);
                    if (value != null && !value.isEmpty()) {
                        text.append(name).append('=').append(value).append('&');
                    }
                }
                text.append("key=").append(s.token);
                if (md5Hex(text.toString()).toUpperCase().equals(sign)) {
                    return state.userById(uid);
                }
                break;
            }
        }
        throw Backend.expired();
    }

    // ---------------------------------------------------------------------------------------
    // Qiniu form upload and stored files

    /**
     * Qiniu's form upload: multipart token, key and file. The token must be one that
     * /management/qiniu/uploadToken issued and still valid. Answers {"key":..,"hash":..}.
     */
    private void qiniuUpload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (type != null) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                boundary = m.group(1);
            }
        }
        if (boundary == null) {
            qiniuAnswer(ex, 400, Backend.obj("error", "not a multipart request"));
            return;
        }
        Map<String, byte[]> parts = multipart(body, boundary);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        JsonObject answer;
        int code;
        synchronized (state) {
            // Only a lookup in upTokens and the deadline decide whether the upload is accepted.
            // The token's signature, bucket scope and other policy fields are never checked here,
            // unlike Qiniu, which verifies the signed upload policy before it accepts a file.
            State.UpToken t = token == null ? null : state.upTokens.get(token);
            if (token == null) {
                code = 401;
                answer = Backend.obj("error", "token not specified");
            } else if (t == null) {
                code = 401;
                answer = Backend.obj("error", "bad token");
            } else if (t.deadline < System.currentTimeMillis() / 1000) {
                code = 401;
                answer = Backend.obj("error", "expired token");
            } else if (file == null) {
                code = 400;
                answer = Backend.obj("error", "file not specified");
            } else {
                State.Upload u = new State.Upload();
                u.hash = etag(file);
                u.key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : u.hash;
                u.data = file;
                u.userId = t.userId;
                // A key that is already stored is replaced silently. Qiniu instead refuses a key
                // that already holds different content, unless the token's scope names that key.
                state.uploads.put(u.key, u);
                Backend.log("stored upload " + u.key + " (" + file.length + " bytes)");
                code = 200;
                // The answer is always just key and hash, and form fields such as crc32 or x:
                // variables are ignored. Qiniu, by contrast, checks a given crc32 and can shape
                // the answer through the policy's returnBody.
                answer = Backend.obj("key", u.key, "hash", u.hash);
            }
        }
        qiniuAnswer(ex, code, answer);
    }

    private void qiniuAnswer(HttpExchange ex, int code, JsonObject answer) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Backend.randomHex(8));
        send(ex, code, "application/json", answer.toString());
    }

    /** GET /file/<key>: a stored upload (the img_url of reported images and auth images). */
    private void serveFile(HttpExchange ex, String key) throws IOException {
        State.Upload u;
        synchronized (state) {
            u = state.uploads.get(key);
        }
        if (u == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String lower = key.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, u.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(u.data);
        }
    }

    /** The multipart/form-data parts by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher m = PART_NAME.matcher(headers);
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Qiniu's etag: url-safe base64 of 0x16 + SHA-1 (one 4 MB block), or 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            byte[] out;
            if (data.length <= block) {
                byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
                out = new byte[21];
                out[0] = 0x16;
                System.arraycopy(sha, 0, out, 1, 20);
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int i = 0; i < data.length; i += block) {
                    all.update(MessageDigest.getInstance("SHA-1").digest(
                            Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
                }
                out = new byte[21];
                out[0] = (byte) 0x96;
                System.arraycopy(all.digest(), 0, out, 1, 20);
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // plumbing

    /** The query's name/value pairs in order, form-decoded as OkHttp encodes them. */
    private static List<String[]> parseQuery(String raw) throws UnsupportedEncodingException {
        List<String[]> pairs = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            pairs.add(new String[]{URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
        }
        return pairs;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, as AppUtils.digest. */
    static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

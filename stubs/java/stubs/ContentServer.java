/*
 * STAND-IN, not part of the app: a small working replacement of the app's own content server
 * (https://203.0.113.10/..., its files over http), which cannot be had here. Its data come from stubs/content.json.
 * The app reaches it only through the JVM proxy settings (http(s).proxyHost=127.0.0.1,
 * http(s).proxyPort=<port>): OkHttp and HttpURLConnection then send absolute-form requests
 * ("GET http://203.0.113.10/files/... HTTP/1.1") here, and open https tunnels with CONNECT, which this
 * server ends with its own certificate for 203.0.113.10 (the key store javax.net.ssl.trustStore names,
 * which the build makes and the tests' JVM trusts). Requests are routed by their path; cleartext() names
 * those that reached the server's interface over plain http, as only its files should.
 * Nothing here contacts 203.0.113.10.
 *
 * State (fresh from the data file at each start): a token per device (/login/auth by imei and mac)
 * and every record of that device (scores, positions, learn time, mistakes, exams, wallet);
 * login state per token. Sign-in is a stand-in: signIn() marks the registered devices logged in
 * with the data file's user, as a phone scanning the login QR would. Billing is a stand-in that
 * answers unpaid; only markPaid(), called by a test, makes a course or level paid (for the
 * logged-in user). Images, QR images, the advert page and the update APK it names are made in code.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ContentServer {

    private static final String FILES = "http://203.0.113.10/files/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd");

    /** What one device (one token) has done. */
    private static class Device {
        String token;
        boolean loggedIn;
        int themeId;
        Map<Integer, Integer> scores = new HashMap<>();      // period id -> best exercise score
        Map<Integer, Integer> positions = new HashMap<>();   // period id -> last position (s)
        Map<Integer, Integer> lastScores = new HashMap<>();  // curriculum id -> last exercise score
        Map<String, Integer> learnTime = new HashMap<>();    // "yyyy-MM-dd/curriculumId" -> seconds
        Set<String> mastered = new HashSet<>();              // word ids answered right
        Set<String> mistakes = new LinkedHashSet<>();        // word ids in the mistake book
        Set<Integer> deposited = new HashSet<>();            // periods whose red packet is taken
        int[] finalLearn = new int[4];                       // curriculumId, levelId, periodId, time
        int examId;                                          // newest exam whose overview is unseen
        int wallet;
        List<JSONObject> notes = new ArrayList<>();          // red packet records, newest first
    }

    private static class Exam {
        int id;
        String token;
        int curriculumId;
        int score;
        int usedTime;
        List<String> correct;
        List<String> mistakes;
        String time;
    }

    private final HttpServer server;        // behind the https tunnels
    private final HttpServer plain;         // behind plain http
    private final ServerSocket front;       // the proxy port
    private final SSLContext tls;
    private final ExecutorService executor;
    private final JSONObject data;
    private final Map<Integer, JSONObject> curricula = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> levels = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> periods = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> themes = new LinkedHashMap<>();
    private final Map<String, JSONObject> words = new LinkedHashMap<>();
    private final Map<String, Integer> wordCurriculum = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final List<Exam> exams = new ArrayList<>();
    private final List<String> cleartext = new ArrayList<>();
    private int version;
    private boolean forced;
    private int newsIndex;
    private int situationDays = 7;
    private final Map<String, List<String>> failures = new HashMap<>();

    private ContentServer(int port) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("content.json")) {
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        for (JSONObject o : list("curricula")) curricula.put(o.getIntValue("id"), o);
        for (JSONObject o : list("levels")) levels.put(o.getIntValue("id"), o);
        for (JSONObject o : list("themes")) themes.put(o.getIntValue("id"), o);
        for (JSONObject o : list("words")) words.put(o.getString("id"), o);
        for (JSONObject o : list("periods")) {
            periods.put(o.getIntValue("id"), o);
            for (Object w : o.getJSONArray("words"))
                wordCurriculum.put(w.toString(), o.getIntValue("curriculumId"));
        }
        version = data.getJSONObject("version").getIntValue("version");
        forced = data.getJSONObject("version").getIntValue("forceUpdate") == 1;

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> handle(exchange, true));
        plain.setExecutor(executor);
        plain.createContext("/", exchange -> handle(exchange, false));
    }

    /** Starts a server on 127.0.0.1:port with fresh state from the data file. */
    public static ContentServer start(int port) {
        try {
            ContentServer contentServer = new ContentServer(port);
            contentServer.server.start();
            contentServer.plain.start();
            contentServer.executor.execute(contentServer::accept);
            return contentServer;
        } catch (IOException e) {
            throw new IllegalStateException("content server cannot start on port " + port, e);
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        plain.stop(0);
        executor.shutdownNow();
    }

    /** Each later request to the path is answered the given time late, as over a slow network. Only tests call it. */
    public void slow(String path, long millis) {
        server.createContext(path, exchange -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                exchange.close();
                return;
            }
            handle(exchange, true);
        });
    }

    /** Marks every registered device logged in with the data file's user, as a phone scan of the login QR would. */
    public synchronized void signIn() {
        for (Device d : devices.values())
            d.loggedIn = true;
    }

    /** Billing stand-in: type 1 = course (curriculum id), type 2 = level id. Only tests call it. */
    public synchronized void markPaid(int type, int id) {
        if (!(type == 1 && curricula.containsKey(id) || type == 2 && levels.containsKey(id)))
            throw new IllegalArgumentException("nothing to buy for type " + type + ", id " + id);
        paid.add(type + ":" + id);
    }

    /** The version info /login/auth and /login/userState report (the data file says 1, not forced). */
    public synchronized void setVersion(int version, boolean forced) {
        this.version = version;
        this.forced = forced;
    }

    /** The advert's click action: type 1 picture page, 2 web page (content = URL), 3 course (content = its id). Only tests call it. */
    public synchronized void setAdvert(int type, String content) {
        data.getJSONObject("advert").put("type", type);
        data.getJSONObject("advert").put("content", content);
    }

    /** How many past days /personal/home reports in its learning situation (7; 0 leaves it empty). Only tests call it. */
    public synchronized void setSituationDays(int days) {
        situationDays = days;
    }

    /** The paths of the server's interface (all but /files/) that were asked for over plain http. */
    public synchronized List<String> cleartext() {
        return new ArrayList<>(cleartext);
    }

    /** The next requests of the path fail, one per entry: "drop" closes the connection unanswered (a network error),
     *  "busy" answers status 5000 with no data, as a busy server would, "page" a gateway's error page, "empty" an
     *  empty body, as a faulty server would. Only tests call it. */
    public synchronized void failNext(String path, String... answers) {
        failures.computeIfAbsent(path, p -> new ArrayList<>()).addAll(Arrays.asList(answers));
    }

    private synchronized String nextFailure(String path) {
        List<String> next = failures.get(path);
        return next == null || next.isEmpty() ? null : next.remove(0);
    }

    // ------------------------------------------------------------------ HTTP

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> proxy(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection to the proxy port: a CONNECT opens a TLS tunnel (https), ended here; anything else is a
     *  plain request. Each goes on to its HTTP server inside. */
    private void proxy(Socket client) {
        try (Socket outer = client; Socket inner = new Socket()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            readLine(outer.getInputStream(), line);
            Socket from = outer;
            boolean tunnel = line.toString("ISO-8859-1").startsWith("CONNECT ");
            inner.connect((tunnel ? server : plain).getAddress());
            if (tunnel) {
                while (readLine(outer.getInputStream(), new ByteArrayOutputStream()) > 2) ;  // its headers
                outer.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(outer, "127.0.0.1", outer.getPort(), false);
                secure.setUseClientMode(false);
                from = secure;
                line.reset();
            }
            inner.getOutputStream().write(line.toByteArray());
            Socket to = from;
            executor.execute(() -> {
                try {
                    copy(inner.getInputStream(), to.getOutputStream());
                } catch (IOException ignored) {
                }
                close(outer);
            });
            copy(from.getInputStream(), inner.getOutputStream());
        } catch (IOException ignored) {
            // the app or the server closed the connection
        }
    }

    /** Reads one line, its CRLF included, into line; returns its length (0 at the end of the stream). */
    private static int readLine(InputStream in, ByteArrayOutputStream line) throws IOException {
        int b;
        while ((b = in.read()) != -1) {
            line.write(b);
            if (b == '\n')
                break;
        }
        return line.size();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; out.flush())
            out.write(buffer, 0, n);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange exchange, boolean tunnelled) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!tunnelled && !path.startsWith("/files/"))
                synchronized (this) {
                    cleartext.add(path);
                }
            Map<String, String> form = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
            if (path.startsWith("/files/")) {
                serveFile(exchange, path);
                return;
            }
            String failure = nextFailure(path);
            if (failure != null) {
                if (failure.equals("busy"))
                    send(exchange, 200, "application/json;charset=utf-8", JSON.toJSONString(result(5000, "服务器繁忙", null)).getBytes(StandardCharsets.UTF_8));
                else if (failure.equals("page"))
                    send(exchange, 502, "text/html", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
                else if (failure.equals("empty"))
                    send(exchange, 200, "application/json;charset=utf-8", new byte[0]);
                return;
            }
            Object answer;
            synchronized (this) {
                try {
                    answer = route(path, form, exchange.getRequestHeaders().getFirst("accessToken"));
                } catch (NumberFormatException e) {
                    answer = result(4000, "参数错误", null);
                }
            }
            if (answer == null)
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object route(String path, Map<String, String> form, String token) {
        switch (path) {
            case "/login/auth":
                return auth(form);
            case "/operation/getAds":
                return ok(advert());
            case "/operation/getNews":
                return news(devices.get(token));
        }
        Device d = devices.get(token);
        switch (path) {
            case "/login/userState": case "/login/logout":
            case "/lesson/listCurriculum": case "/lesson/listPeriod": case "/lesson/listLevel":
            case "/lesson/periodByLevel": case "/lesson/exercise": case "/lesson/wordExercise": case "/lesson/exam":
            case "/data/learnTimeData": case "/data/finalLearnData": case "/data/exerciseData":
            case "/data/examData": case "/data/mistakeData":
            case "/personal/home": case "/personal/listExam": case "/personal/examOverview":
            case "/personal/examDetails": case "/personal/mistakeExercise": case "/personal/walletMoney":
            case "/personal/redPacketNotes":
            case "/operation/listTheme": case "/operation/themeById": case "/operation/themeChoose":
            case "/operation/redPacketQrcode": case "/operation/deposit":
            case "/pay/buyQR":
                if (d == null)
                    return result(4001, "accessToken无效", null);
                break;
            default:
                return null;
        }
        switch (path) {
            case "/login/userState":
                return ok(userState(d));
            case "/login/logout":
                d.loggedIn = false;
                return ok(null);
            case "/lesson/listCurriculum": {
                JSONArray list = new JSONArray();
                for (JSONObject c : curricula.values())
                    list.add(curriculum(d, c));
                return ok(list);
            }
            case "/lesson/listPeriod": {
                int curriculumId = num(form, "curriculumId");
                List<JSONObject> chosen = new ArrayList<>();
                for (JSONObject p : periods.values())
                    if (p.getIntValue("curriculumId") == curriculumId)
                        chosen.add(p);
                return chosen.isEmpty() ? result(4004, "课程不存在", null) : ok(periodList(d, chosen));
            }
            case "/lesson/listLevel": {
                int curriculumId = num(form, "curriculumId");
                JSONArray list = new JSONArray();
                for (JSONObject level : levels.values())
                    if (level.getIntValue("curriculumId") == curriculumId)
                        list.add(level(d, level));
                return ok(list);
            }
            case "/lesson/periodByLevel": {
                int levelId = num(form, "levelId");
                List<JSONObject> chosen = new ArrayList<>();
                for (JSONObject p : periods.values())
                    if (p.getIntValue("levelId") == levelId)
                        chosen.add(p);
                return chosen.isEmpty() ? result(4004, "关卡不存在", null) : ok(periodList(d, chosen));
            }
            case "/lesson/exercise":
            case "/lesson/wordExercise": {
                JSONObject p = periods.get(num(form, "periodId"));
                if (p == null)
                    return result(4004, "课时不存在", null);
                JSONArray list = new JSONArray();
                for (Object id : p.getJSONArray("words"))
                    list.add(word(words.get(id.toString())));
                return ok(list);
            }
            case "/lesson/exam": {
                int curriculumId = num(form, "curriculumId");
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> w : words.entrySet())
                    if (list.size() < 10 && wordCurriculum.get(w.getKey()) == curriculumId)
                        list.add(word(w.getValue()));
                return list.isEmpty() ? result(4004, "课程不存在", null) : ok(list);
            }
            case "/data/learnTimeData": {
                JSONObject p = periods.get(num(form, "periodId"));
                if (p == null)
                    return result(4004, "课时不存在", null);
                String key = LocalDate.now() + "/" + p.getIntValue("curriculumId");
                d.learnTime.merge(key, num(form, "time"), Integer::sum);
                return ok(null);
            }
            case "/data/finalLearnData": {
                JSONObject p = periods.get(num(form, "periodId"));
                if (p == null)
                    return result(4004, "课时不存在", null);
                int time = num(form, "time");
                d.positions.put(p.getIntValue("id"), time);
                d.finalLearn = new int[]{p.getIntValue("curriculumId"), p.getIntValue("levelId"), p.getIntValue("id"), time};
                return ok(null);
            }
            case "/data/exerciseData": {
                JSONObject p = periods.get(num(form, "periodId"));
                if (p == null)
                    return result(4004, "课时不存在", null);
                int score = num(form, "score");
                d.scores.merge(p.getIntValue("id"), score, Math::max);
                d.lastScores.put(p.getIntValue("curriculumId"), score);
                learnWords(d, ids(form, "correctIds"), ids(form, "mistakeIds"));
                return ok(null);
            }
            case "/data/examData": {
                int curriculumId = num(form, "curriculumId");
                if (!curricula.containsKey(curriculumId))
                    return result(4004, "课程不存在", null);
                Exam exam = new Exam();
                exam.id = exams.size() + 1;
                exam.token = d.token;
                exam.curriculumId = curriculumId;
                exam.score = num(form, "score");
                exam.usedTime = num(form, "time");
                exam.correct = ids(form, "correctIds");
                exam.correct.addAll(ids(form, "correctIds4Ju"));
                exam.mistakes = ids(form, "mistakeIds");
                exam.mistakes.addAll(ids(form, "mistakeIds4Ju"));
                exam.time = LocalDateTime.now().format(TIME);
                exams.add(exam);
                d.examId = exam.id;
                learnWords(d, exam.correct, exam.mistakes);
                return ok(null);
            }
            case "/data/mistakeData":
                learnWords(d, ids(form, "correctIds"), ids(form, "mistakeIds"));
                return ok(null);
            case "/personal/home": {
                int curriculumId = num(form, "curriculumId");
                return curricula.containsKey(curriculumId) ? ok(personal(d, curriculumId)) : result(4004, "课程不存在", null);
            }
            case "/personal/listExam": {
                int curriculumId = num(form, "curriculumId");
                JSONArray list = new JSONArray();
                for (Exam exam : examsOf(d, curriculumId)) {
                    JSONObject o = new JSONObject(true);
                    o.put("correctNum", exam.correct.size());
                    o.put("mistakeNum", exam.mistakes.size());
                    o.put("time", exam.time);
                    o.put("usedTime", exam.usedTime);
                    o.put("score", exam.score);
                    list.add(0, o);
                }
                return ok(list);
            }
            case "/personal/examOverview": {
                Exam exam = examOf(d, num(form, "examId"));
                if (exam == null)
                    return result(4004, "考试不存在", null);
                if (d.examId == exam.id)
                    d.examId = 0;
                JSONObject o = new JSONObject(true);
                o.put("correctNum", exam.correct.size());
                o.put("curriculumId", exam.curriculumId);
                o.put("mistakeNum", exam.mistakes.size());
                o.put("score", exam.score);
                o.put("suggest", exam.score >= 90 ? "掌握得非常好,继续保持!"
                        : exam.score >= 60 ? "基础不错,把错题再练一练会更好。" : "还需努力,先从错题本里的单词开始复习吧。");
                o.put("time", exam.time);
                o.put("usedTime", exam.usedTime);
                return ok(o);
            }
            case "/personal/examDetails": {
                Exam exam = examOf(d, num(form, "examId"));
                if (exam == null)
                    return result(4004, "考试不存在", null);
                JSONArray list = new JSONArray();
                for (String id : exam.mistakes) {
                    JSONObject w = words.get(id);
                    if (w == null)
                        continue;
                    JSONObject o = new JSONObject(true);
                    o.put("content", w.getString("content"));
                    o.put("answer", w.getString("answer" + w.getString("right")));
                    o.put("translate", w.getString("translate"));
                    o.put("status", 0);
                    o.put("type", 1);
                    list.add(o);
                }
                return ok(list);
            }
            case "/personal/mistakeExercise": {
                int curriculumId = num(form, "curriculumId");
                JSONArray list = new JSONArray();
                for (String id : d.mistakes)
                    if (wordCurriculum.get(id) == curriculumId)
                        list.add(word(words.get(id)));
                return ok(list);
            }
            case "/personal/walletMoney": {
                JSONObject o = new JSONObject(true);
                o.put("money", d.wallet);
                return ok(o);
            }
            case "/personal/redPacketNotes":
                return ok(new JSONArray(new ArrayList<Object>(d.notes)));
            case "/operation/listTheme":
                return ok(new JSONArray(new ArrayList<Object>(themes.values())));
            case "/operation/themeById": {
                JSONObject theme = themes.get(num(form, "id"));
                return theme == null ? result(4004, "主题不存在", null) : ok(theme);
            }
            case "/operation/themeChoose": {
                int id = num(form, "id");
                if (!themes.containsKey(id))
                    return result(4004, "主题不存在", null);
                d.themeId = id;
                return ok(null);
            }
            case "/operation/redPacketQrcode":
            case "/operation/deposit": {
                JSONObject p = periods.get(num(form, "periodId"));
                if (p == null)
                    return result(4004, "课时不存在", null);
                int id = p.getIntValue("id");
                int flag = redPacketState(d, p);
                if (path.equals("/operation/deposit")) {
                    if (flag == 1) {
                        d.wallet += p.getIntValue("redPacketMoney");
                        d.deposited.add(id);
                        JSONObject note = new JSONObject(true);
                        note.put("money", p.getIntValue("redPacketMoney"));
                        note.put("time", LocalDateTime.now().format(TIME));
                        note.put("flag", 2);
                        d.notes.add(0, note);
                    }
                }
                JSONObject o = new JSONObject(true);
                o.put("qrcode", FILES + "qr/redpacket-" + id + "-" + d.token + ".png");
                o.put("flag", flag);
                return ok(o);
            }
            case "/pay/buyQR": {
                int type = num(form, "type");
                int id = num(form, "id");
                if (!(type == 1 && curricula.containsKey(id) || type == 2 && levels.containsKey(id)))
                    return result(4004, "商品不存在", null);
                JSONObject advert = data.getJSONObject("advert");
                JSONObject o = new JSONObject(true);
                o.put("beforeLessonVideo", advert.getString("beforeLesson"));
                o.put("registerQRCode", FILES + "qr/buy-" + type + "-" + id + "-" + d.token + ".png");
                o.put("learnGuideVideo", advert.getString("learnGuide"));
                o.put("advertisingGif", advert.getString("buyAdvert"));
                return ok(o);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ answers

    private Object auth(Map<String, String> form) {
        String device = form.get("imei") + "/" + form.get("mac");
        String token = deviceTokens.get(device);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            deviceTokens.put(device, token);
            Device d = new Device();
            d.token = token;
            devices.put(token, d);
        }
        JSONObject o = new JSONObject(true);
        o.put("accessToken", token);
        o.put("isLogined", devices.get(token).loggedIn);
        o.put("teacher121", "");
        o.put("versionInfo", versionInfo());
        return ok(o);
    }

    private JSONObject userState(Device d) {
        JSONObject user = data.getJSONObject("user");
        JSONObject o = new JSONObject(true);
        o.put("accessToken", d.token);
        o.put("loginStatus", d.loggedIn ? 1 : 0);
        if (d.loggedIn) {
            o.put("nickName", user.getString("nickName"));
            o.put("headImg", user.getString("headImg"));
        }
        o.put("type", d.loggedIn ? user.getIntValue("type") : 0);
        o.put("examId", d.loggedIn ? d.examId : 0);
        o.put("qrcode", FILES + "qr/login-" + d.token + ".png");
        JSONObject finalLearn = new JSONObject(true);
        finalLearn.put("curriculumId", d.finalLearn[0]);
        finalLearn.put("levelId", d.finalLearn[1]);
        finalLearn.put("periodId", d.finalLearn[2]);
        finalLearn.put("time", d.finalLearn[3]);
        o.put("finalLearn", finalLearn);
        o.put("versionInfo", versionInfo());
        return o;
    }

    private JSONObject versionInfo() {
        JSONObject o = new JSONObject(true);
        o.put("version", version);
        o.put("forceUpdate", forced ? 1 : 0);
        o.put("url", FILES + "qisuen-" + version + ".apk");
        o.put("desc", data.getJSONObject("version").getString("desc"));
        return o;
    }

    private JSONObject advert() {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"beforeLesson", "type", "learnGuide", "content", "titleImg", "title", "location"})
            o.put(key, data.getJSONObject("advert").get(key));
        return o;
    }

    private Object news(Device d) {
        JSONArray news = data.getJSONArray("news");
        JSONObject o = new JSONObject(true);
        o.put("isBinding", d != null && d.loggedIn ? data.getJSONObject("user").getIntValue("isBinding") : 0);
        o.put("message", news.getString(newsIndex++ % news.size()));
        o.put("parentalControl", FILES + "qr/parental-" + (d == null ? "guest" : d.token) + ".png");
        return ok(o);
    }

    private JSONObject curriculum(Device d, JSONObject c) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.getIntValue("id"));
        o.put("name", c.getString("name"));
        o.put("originalPrice", c.getFloatValue("originalPrice"));
        o.put("currentPrice", c.getFloatValue("currentPrice"));
        o.put("image", c.getString("image"));
        o.put("isBuy", d.loggedIn && paid.contains("1:" + c.getIntValue("id")) ? 1 : 0);
        return o;
    }

    private JSONObject level(Device d, JSONObject level) {
        boolean bought = paid.contains("2:" + level.getIntValue("id")) || paid.contains("1:" + level.getIntValue("curriculumId"));
        JSONObject o = new JSONObject(true);
        o.put("id", level.getIntValue("id"));
        o.put("name", level.getString("name"));
        o.put("isBuy", d.loggedIn && bought ? 1 : 0);
        o.put("originalPrice", level.getFloatValue("originalPrice"));
        o.put("currentPrice", level.getFloatValue("currentPrice"));
        return o;
    }

    private JSONArray periodList(Device d, List<JSONObject> chosen) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < chosen.size(); i++) {
            JSONObject p = chosen.get(i);
            int id = p.getIntValue("id");
            int syllabus = d.positions.getOrDefault(id, 0);
            int previousScore = i == 0 ? 100 : d.scores.getOrDefault(chosen.get(i - 1).getIntValue("id"), 0);
            int money = p.getIntValue("redPacketMoney");
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("name", p.getString("name"));
            o.put("videoUrl", p.getString("videoUrl"));
            o.put("timePoint", p.getString("timePoint"));
            o.put("duration", p.getIntValue("duration"));
            o.put("image", p.getString("image"));
            o.put("litimg", p.getString("litimg"));
            o.put("syllabus", syllabus);
            o.put("score", d.scores.getOrDefault(id, 0));
            o.put("isLock", previousScore < 60 && syllabus <= 0);
            o.put("isTest", false);
            o.put("isLevelUp", false);
            o.put("isLevelOver", false);
            o.put("isTestOver", false);
            o.put("redPacketFlag", money == 0 ? 0 : d.deposited.contains(id) ? 2 : 1);
            o.put("redPacketMoney", money);
            o.put("redPackDesc", p.getString("redPackDesc"));
            list.add(o);
        }
        return list;
    }

    private JSONObject word(JSONObject w) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"id", "content", "name", "phonetic", "speeach", "translate", "sentence", "soundUrl",
                "answerA", "answerB", "answerC", "answerD"})
            o.put(key, w.getString(key));
        o.put("answer", w.getString("answer" + w.getString("right")));
        o.put("type", 1);
        return o;
    }

    private JSONObject personal(Device d, int curriculumId) {
        List<Exam> mine = examsOf(d, curriculumId);
        int scoreSum = 0, questions = 0, usedTime = 0;
        for (Exam exam : mine) {
            scoreSum += exam.score;
            questions += exam.correct.size() + exam.mistakes.size();
            usedTime += exam.usedTime;
        }
        int avgScore = mine.isEmpty() ? 0 : Math.round(scoreSum / (float) mine.size());
        int avgTestTime = questions == 0 ? 0 : usedTime / questions;

        List<JSONObject> rank = new ArrayList<>();
        for (JSONObject other : list("rank")) {
            JSONObject o = new JSONObject(true);
            o.put("name", other.getString("name"));
            o.put("avgScore", other.getIntValue("avgScore"));
            o.put("testTime", other.getIntValue("testTime"));
            rank.add(o);
        }
        JSONObject me = null;
        if (!mine.isEmpty()) {
            me = new JSONObject(true);
            me.put("name", d.loggedIn ? data.getJSONObject("user").getString("nickName") : "我");
            me.put("avgScore", avgScore);
            me.put("testTime", avgTestTime);
            rank.add(me);
        }
        rank.sort((a, b) -> a.getIntValue("avgScore") != b.getIntValue("avgScore")
                ? b.getIntValue("avgScore") - a.getIntValue("avgScore")
                : a.getIntValue("testTime") - b.getIntValue("testTime"));
        for (int i = 0; i < rank.size(); i++) {
            rank.get(i).put("sort", i + 1);
            rank.get(i).put("scroeShow", rank.get(i).getIntValue("avgScore") + "分");
        }

        int masterWord = 0, mistakeWord = 0;
        for (String id : d.mastered)
            if (wordCurriculum.get(id) == curriculumId && !d.mistakes.contains(id))
                masterWord++;
        for (String id : d.mistakes)
            if (wordCurriculum.get(id) == curriculumId)
                mistakeWord++;

        JSONArray situation = new JSONArray();
        for (int i = situationDays - 1; i >= 0; i--) {
            LocalDate day = LocalDate.now().minusDays(i);
            JSONObject o = new JSONObject(true);
            o.put("date", day.format(DAY));
            o.put("learnTime", d.learnTime.getOrDefault(day + "/" + curriculumId, 0));
            situation.add(o);
        }

        JSONObject o = new JSONObject(true);
        o.put("walletMoney", d.wallet);
        o.put("currentRank", me == null ? rank.size() + 1 : rank.indexOf(me) + 1);
        o.put("masterWord", masterWord);
        o.put("mistakeWord", mistakeWord);
        o.put("lastScore", d.lastScores.getOrDefault(curriculumId, 0));
        o.put("examScore", mine.isEmpty() ? 0 : mine.get(mine.size() - 1).score);
        o.put("avgScore", avgScore);
        o.put("avgTestTime", avgTestTime);
        o.put("rank", rank);
        o.put("situation", situation);
        return o;
    }

    /** 0: no red packet, not logged in or the period not passed (score < 60); 1: to take; 2: taken. */
    private int redPacketState(Device d, JSONObject p) {
        int id = p.getIntValue("id");
        if (!d.loggedIn || p.getIntValue("redPacketMoney") == 0 || d.scores.getOrDefault(id, 0) < 60)
            return 0;
        return d.deposited.contains(id) ? 2 : 1;
    }

    private void learnWords(Device d, List<String> correct, List<String> mistakes) {
        for (String id : correct) {
            if (words.containsKey(id)) {
                d.mastered.add(id);
                d.mistakes.remove(id);
            }
        }
        for (String id : mistakes)
            if (words.containsKey(id))
                d.mistakes.add(id);
    }

    private List<Exam> examsOf(Device d, int curriculumId) {
        List<Exam> mine = new ArrayList<>();
        for (Exam exam : exams)
            if (exam.token.equals(d.token) && exam.curriculumId == curriculumId)
                mine.add(exam);
        return mine;
    }

    private Exam examOf(Device d, int examId) {
        for (Exam exam : exams)
            if (exam.id == examId && exam.token.equals(d.token))
                return exam;
        return null;
    }

    private static JSONObject ok(Object data) {
        return result(2000, "请求成功", data);
    }

    private static JSONObject result(int status, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("message", message);
        if (data != null)
            o.put("data", data);
        return o;
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : data.getJSONArray(key))
            list.add((JSONObject) o);
        return list;
    }

    private static int num(Map<String, String> form, String key) {
        String value = form.get(key);
        if (value == null)
            throw new NumberFormatException("missing " + key);
        return Integer.parseInt(value.trim());
    }

    private static List<String> ids(Map<String, String> form, String key) {
        List<String> ids = new ArrayList<>();
        String value = form.get(key);
        if (value != null)
            for (String id : value.split(","))
                if (!id.trim().isEmpty())
                    ids.add(id.trim());
        return ids;
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                form.put(key, value);
            }
        }
    }

    // ------------------------------------------------------------------ files

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.toLowerCase();
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")) {
            send(exchange, 200, "image/png", png(path, name.startsWith("/files/qr/") ? 64 : 32));
        } else if (name.endsWith(".apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk(path));
        } else if (name.endsWith(".html")) {
            String title = data.getJSONObject("advert").getString("title");
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1></body></html>";
            send(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A solid-colour PNG whose colour depends on the path. */
    private static byte[] png(String path, int size) throws IOException {
        int hash = path.hashCode();
        byte[] rgb = {(byte) (64 + (hash & 0xBF)), (byte) (64 + ((hash >> 8) & 0xBF)), (byte) (64 + ((hash >> 16) & 0xBF))};
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                System.arraycopy(rgb, 0, raw, y * (1 + size * 3) + 1 + x * 3, 3);
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished())
            idat.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, size);
        writeInt(header, size);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        writeInt(out, body.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** A fake update package (a zip of about 48 KB), so the download has several progress steps. */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("STAND-IN.txt"));
            zip.write(("Stand-in update package served by stubs.ContentServer for " + path + "; not an app.\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("filler.bin"));
            byte[] filler = new byte[48 * 1024];
            new Random(path.hashCode()).nextBytes(filler);
            zip.write(filler);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ plumbing

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

// Stand-in for the app's server (https://www.service-host.example/eyeprotect/...): not the real
// server; written from the requests liet.EyeProtectManager sends and the replies it reads.
// Users, tasks, balances, signs and cash records live in memory; every reply is computed from the
// requests. The reward-video stand-in posts a verified reward to ad/rewardCallback (server to server),
// which records the user's daily sign. Success is {"state":"0","data":...}; a failure is {"state":"1","msg":...}.
package eyeprotect.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EyeProtectServer {

    /** The tasks the app shows (10, 13, 14): id to name and reward in fen. */
    private static final int[] TASK_IDS = {10, 13, 14};
    private static final String[] TASK_NAMES = {"观看全屏视频", "点击互动广告", "观看激励视频"};
    private static final long[] TASK_REWARDS = {10, 100, 30};
    /** The daily sign's reward in fen, paid once a day through the reward callback. */
    private static final long SIGN_REWARD = 20;

    private static class User {
        String userId;
        String nickname;
        long balance;
        long total;
        String signDay;
        final Set<Integer> doneTasks = new HashSet<>();
        final JsonArray cashRecords = new JsonArray();
    }

    private final HttpServer server;
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();

    private EyeProtectServer(HttpServer server) {
        this.server = server;
    }

    public static EyeProtectServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final EyeProtectServer s = new EyeProtectServer(http);
        http.createContext("/eyeprotect/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        EyeProtectServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("EyeProtectServer at " + s.baseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String path = exchange.getRequestURI().getPath().substring("/eyeprotect/".length());
        JsonObject reply;
        if (path.equals("main/register") || path.equals("main/register_xiaomi")) {
            reply = register(p.get("code"));
        } else if (path.equals("main/getUserInfo")) {
            User user = usersById.get(p.get("userId"));
            reply = user == null ? fail("用户不存在") : ok(userJson(user));
        } else if (path.equals("task/getTaskList")) {
            reply = taskList(usersById.get(p.get("userId")));
        } else if (path.equals("task/syncTaskResult")) {
            reply = syncTask(usersById.get(p.get("userId")), p.get("taskId"));
        } else if (path.equals("ad/rewardCallback")) {
            reply = sign(usersById.get(p.get("userId")));
        } else if (path.equals("main/getCash")) {
            reply = getCash(usersById.get(p.get("userId")), p.get("amount"), p.get("name"), p.get("account"));
        } else {
            reply = fail("未知接口: " + path);
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject register(String code) {
        if (code == null || code.isEmpty()) {
            return fail("缺少code");
        }
        User user = usersByCode.get(code);
        if (user == null) {
            user = new User();
            user.userId = "u" + (usersById.size() + 1);
            user.nickname = "微信用户" + (usersById.size() + 1);
            usersByCode.put(code, user);
            usersById.put(user.userId, user);
        }
        return ok(userJson(user));
    }

    private JsonObject taskList(User user) {
        if (user == null) {
            return fail("用户不存在");
        }
        JsonArray tasks = new JsonArray();
        for (int i = 0; i < TASK_IDS.length; i++) {
            JsonObject task = new JsonObject();
            task.addProperty("taskId", TASK_IDS[i]);
            task.addProperty("taskName", TASK_NAMES[i]);
            task.addProperty("des", "完成可得" + yuan(TASK_REWARDS[i]) + "元");
            task.addProperty("state", user.doneTasks.contains(TASK_IDS[i]) ? 1 : 0);
            tasks.add(task);
        }
        return ok(tasks);
    }

    private JsonObject syncTask(User user, String taskId) {
        if (user == null) {
            return fail("用户不存在");
        }
        for (int i = 0; i < TASK_IDS.length; i++) {
            if (String.valueOf(TASK_IDS[i]).equals(taskId)) {
                if (!user.doneTasks.add(TASK_IDS[i])) {
                    return fail("任务已完成");
                }
                user.balance += TASK_REWARDS[i];
                user.total += TASK_REWARDS[i];
                JsonObject reply = ok(userJson(user));
                reply.addProperty("reward", yuan(TASK_REWARDS[i]));
                return reply;
            }
        }
        return fail("没有这个任务: " + taskId);
    }

    private JsonObject sign(User user) {
        if (user == null) {
            return fail("用户不存在");
        }
        if (today().equals(user.signDay)) {
            return fail("今天已签到");
        }
        user.signDay = today();
        user.balance += SIGN_REWARD;
        user.total += SIGN_REWARD;
        return ok(userJson(user));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private JsonObject getCash(User user, String amount, String name, String account) {
        if (user == null) {
            return fail("用户不存在");
        }
        if (name == null || name.isEmpty() || account == null || account.isEmpty()) {
            return fail("缺少姓名或账号");
        }
        long fen;
        try {
            fen = new BigDecimal(amount).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            return fail("金额不是数字: " + amount);
        }
        if (fen <= 0) {
            return fail("金额须大于0");
        }
        if (fen > user.balance) {
            return fail("余额不足");
        }
        user.balance -= fen;
        JsonObject record = new JsonObject();
        record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        record.addProperty("text", "-" + yuan(fen));
        user.cashRecords.add(record);
        return ok(userJson(user));
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.userId);
        json.addProperty("nickname", user.nickname);
        json.addProperty("headImg", "");
        json.addProperty("balance", user.balance / 100.0);
        json.addProperty("total_mount", user.total / 100.0);
        json.addProperty("hasSign", today().equals(user.signDay) ? 1 : 0);
        json.add("cashRecords", user.cashRecords.deepCopy());
        return json;
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("state", "0");
        json.add("data", data);
        return json;
    }

    private static JsonObject fail(String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("state", "1");
        json.addProperty("msg", msg);
        return json;
    }

    /** Query parameters, then the body's: a JSON object or a url-encoded form. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        putForm(p, exchange.getRequestURI().getRawQuery());
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        String body = bytes.toString("UTF-8").trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            putForm(p, body);
        }
        return p;
    }

    private static void putForm(Map<String, String> p, String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}

/*
 * Stand-in for the company's server, which cannot be had here: REST under /api/v1 and the websocket at
 * /wsapi, over TLS on 127.0.0.1:443, answering from its data file (company.json) and from what happened
 * since it started. Typed commands on standard input stand for what people do elsewhere:
 *   scan [projectId]        a phone scans the QR code shown (default: the data file's project)
 *   clock <userId> in|out   a worker clocks in or out at a gate
 *   enter <userId>          a worker enters the project
 *   leave <userId>          a worker leaves the project
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import fi.iki.elonen.NanoWSD;

public class CompanyServer extends NanoWSD {
    private static final int SUCCESS = 1000;
    private static final int REFUSED = 4001;
    private static final String QR_LOGIN = "employee.consumer.QRLogin";
    private static final String QR_LOGIN_FOR_APP = "employee.consumer.QRLoginForApp";
    private static final String SUBSCRIBE_CLOCK = "operation.consumer.SubScribeAttendNotify";
    private static final String SUBSCRIBE_WORKER_IN = "operation.consumer.SubScribeWorkerInNotify";
    private static final String SUBSCRIBE_WORKER_OUT = "operation.consumer.SubScribeWorkerOutNotify";
    private static final String REAL_TIME_PEOPLE_NUM = "operation.consumer.RealTimePeopleNum";
    private static final Set<String> SUBSCRIPTIONS = new HashSet<>(Arrays.asList(SUBSCRIBE_CLOCK, SUBSCRIBE_WORKER_IN, SUBSCRIBE_WORKER_OUT, REAL_TIME_PEOPLE_NUM));
    private static final Pattern PROJECT_INFO = Pattern.compile("/api/v1/project_tvset/(\\d+)/");

    private final JSONObject project;
    private final int projectId;
    private final Map<Long, JSONObject> workers = new LinkedHashMap<>();
    private final Set<Long> members = new LinkedHashSet<>();
    private final Set<String> sids = new HashSet<>();
    private final List<JSONObject> entryExits = new ArrayList<>();
    //日期 -> 用户 -> 当天最后一次考勤 "HH:mm:ss.ffffff,状态"
    private final Map<String, Map<Long, String>> attendance = new HashMap<>();
    private final Map<Socket, Set<String>> subscriptions = new LinkedHashMap<>();
    private Socket qrSocket;

    public CompanyServer(File data, File keystore, String password) throws Exception {
        super("127.0.0.1", 443);
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        project = json.getJSONObject("project");
        projectId = project.getIntValue("id");
        for (JSONObject worker : json.getJSONArray("workers").toJavaList(JSONObject.class)) {
            workers.put(worker.getLong("user_id"), worker);
            if (worker.getBooleanValue("in_project")) {
                members.add(worker.getLong("user_id"));
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        makeSecure(ssl.getServerSocketFactory(), null);
    }

    public static void main(String[] args) throws Exception {
        CompanyServer server = new CompanyServer(new File(args[0]), new File(args[1]), args[2]);
        server.start(0, false);
        System.out.println("company server on 127.0.0.1:443; commands: scan [projectId], clock <userId> in|out, enter <userId>, leave <userId>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                System.out.println(server.command(line.trim()));
            }
        }
        server.stop();
    }

    /**
     * Carries out a typed command and says what it did.
     */
    public synchronized String command(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "scan":
                    if (qrSocket == null) {
                        return "no QR code is shown";
                    }
                    String sid = UUID.randomUUID().toString();
                    sids.add(sid);
                    JSONObject message = new JSONObject();
                    message.put("project_id", words.length > 1 ? Integer.parseInt(words[1]) : projectId);
                    JSONObject login = new JSONObject();
                    login.put("sid", sid);
                    login.put("push_message", message);
                    send(qrSocket, QR_LOGIN_FOR_APP, SUCCESS, login);
                    qrSocket = null;
                    return "scanned, sid " + sid;
                case "clock":
                    return clock(Long.parseLong(words[1]), "in".equals(words[2]));
                case "enter":
                case "leave":
                    return enterOrLeave(Long.parseLong(words[1]), "enter".equals(words[0]));
                default:
                    return "unknown command: " + line;
            }
        } catch (RuntimeException e) {
            return "bad command: " + line + " (" + e + ")";
        }
    }

    private String clock(long userId, boolean in) {
        if (!members.contains(userId)) {
            return "not in the project: " + userId;
        }
        int status = in ? 1 : 2;
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSSSSS"));
        attendance.computeIfAbsent(LocalDate.now().toString(), day -> new HashMap<>()).put(userId, time + "," + status);
        JSONObject worker = workers.get(userId);
        JSONObject clock = new JSONObject();
        clock.put("user_id", userId);
        clock.put("realname", worker.getString("name"));
        clock.put("team_name", worker.getString("team"));
        clock.put("work_type_name", worker.getString("work_type"));
        clock.put("type", status);
        JSONObject push = new JSONObject();
        push.put("return_list", new JSONArray(Arrays.asList(clock)));
        push(SUBSCRIBE_CLOCK, "AttendanceInstantAdd", push);
        push(REAL_TIME_PEOPLE_NUM, REAL_TIME_PEOPLE_NUM, peopleNum());
        return worker.getString("name") + (in ? " clocked in at " : " clocked out at ") + time;
    }

    private String enterOrLeave(long userId, boolean entry) {
        if (!workers.containsKey(userId) || members.contains(userId) == entry) {
            return (entry ? "cannot enter: " : "cannot leave: ") + userId;
        }
        if (entry) {
            members.add(userId);
        } else {
            members.remove(userId);
        }
        JSONObject row = new JSONObject();
        row.put("project", projectId);
        row.put("user", userId);
        row.put("entry", entry);
        row.put("modify_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")));
        entryExits.add(row);
        JSONObject push = new JSONObject();
        push.put("user_id", userId);
        if (entry) {
            push(SUBSCRIBE_WORKER_IN, "ProcessCreate", push);
        } else {
            push(SUBSCRIBE_WORKER_OUT, "WorkerContractTerminate", push);
        }
        push(REAL_TIME_PEOPLE_NUM, REAL_TIME_PEOPLE_NUM, peopleNum());
        return workers.get(userId).getString("name") + (entry ? " entered the project" : " left the project");
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String authorization = session.getHeaders().get("authorization");
        synchronized (this) {
            if (authorization == null || !sids.contains(authorization.replaceFirst("^SID ", ""))) {
                return json(Response.Status.UNAUTHORIZED, "{\"detail\":\"unknown SID\"}");
            }
            Map<String, String> parameters = new HashMap<>();
            session.getParameters().forEach((key, values) -> parameters.put(key, values.get(0)));
            boolean ours = String.valueOf(projectId).equals(parameters.get("project_id"));
            Matcher matcher = PROJECT_INFO.matcher(session.getUri());
            switch (session.getUri()) {
                case "/api/v1/hpFaceIdentify/":
                    return page(ours ? faces(parameters.get("user_id")) : new JSONArray(), parameters);
                case "/api/v1/last_attendance/":
                    return page(ours ? lastAttendance(parameters.getOrDefault("day", LocalDate.now().toString())) : new JSONArray(), parameters);
                case "/api/v1/project_user_entryexit/":
                    JSONArray rows = new JSONArray();
                    String after = parameters.getOrDefault("modify_time", "");
                    for (JSONObject row : entryExits) {
                        if (ours && row.getString("modify_time").compareTo(after) > 0) {
                            rows.add(row);
                        }
                    }
                    return json(Response.Status.OK, rows.toJSONString());
                default:
                    if (matcher.matches() && Integer.parseInt(matcher.group(1)) == projectId) {
                        return json(Response.Status.OK, project.toJSONString());
                    }
                    return json(Response.Status.NOT_FOUND, "{\"detail\":\"not found\"}");
            }
        }
    }

    private JSONArray faces(String userIds) {
        Set<Long> wanted = new HashSet<>();
        if (userIds != null) {
            for (String id : userIds.split(",")) {
                wanted.add(Long.parseLong(id.trim()));
            }
        }
        JSONArray faces = new JSONArray();
        for (long userId : members) {
            if (userIds == null || wanted.contains(userId)) {
                JSONObject worker = workers.get(userId);
                JSONObject contract = new JSONObject();
                contract.put("team__name", worker.getString("team"));
                contract.put("worktype__name", worker.getString("work_type"));
                JSONObject face = new JSONObject();
                face.put("user_id", userId);
                face.put("visitorName", worker.getString("name"));
                face.put("faceImage", "");
                face.put("contract", contract);
                faces.add(face);
            }
        }
        return faces;
    }

    private JSONArray lastAttendance(String day) {
        JSONArray results = new JSONArray();
        for (Map.Entry<Long, String> record : attendance.getOrDefault(day, new HashMap<>()).entrySet()) {
            if (members.contains(record.getKey())) {
                JSONObject row = new JSONObject();
                row.put("user_id", record.getKey());
                row.put("ret", record.getValue());
                results.add(row);
            }
        }
        return results;
    }

    private Response page(JSONArray all, Map<String, String> parameters) {
        int page = Integer.parseInt(parameters.getOrDefault("page", "1"));
        int size = Integer.parseInt(parameters.getOrDefault("page_size", "100"));
        int from = Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        JSONObject body = new JSONObject();
        body.put("count", all.size());
        body.put("next", to < all.size() ? "?page=" + (page + 1) : null);
        body.put("results", new JSONArray(all.subList(from, to)));
        return json(Response.Status.OK, body.toJSONString());
    }

    //各班组签约人数及今天在场人数
    private JSONObject peopleNum() {
        Map<String, Integer> total = new TreeMap<>();
        Map<String, Integer> actual = new TreeMap<>();
        Map<Long, String> today = attendance.getOrDefault(LocalDate.now().toString(), new HashMap<>());
        for (long userId : members) {
            String team = workers.get(userId).getString("team");
            total.merge(team, 1, Integer::sum);
            if (today.getOrDefault(userId, "").endsWith(",1")) {
                actual.merge(team, 1, Integer::sum);
            }
        }
        List<String> teams = new ArrayList<>(total.keySet());
        JSONObject numbers = new JSONObject();
        numbers.put("total", teamCounts(total, teams));
        numbers.put("actual", teamCounts(actual, teams));
        return numbers;
    }

    private static JSONArray teamCounts(Map<String, Integer> counts, List<String> teams) {
        JSONArray array = new JSONArray();
        counts.forEach((team, count) -> {
            JSONObject row = new JSONObject();
            row.put("team__name", team);
            row.put("team_id__count", count);
            row.put("team_id", teams.indexOf(team) + 1);
            array.add(row);
        });
        return array;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Socket(handshake);
    }

    private synchronized void onRequest(Socket socket, String text) {
        JSONObject request = JSON.parseObject(text);
        String path = request.getJSONObject("command").getString("path");
        JSONObject parameters = request.getJSONObject("parameters");
        if (QR_LOGIN.equals(path)) {
            qrSocket = socket;
            JSONObject qr = new JSONObject();
            qr.put("qr_sid", UUID.randomUUID().toString());
            send(socket, path, SUCCESS, qr);
        } else if (!SUBSCRIPTIONS.contains(path)) {
            send(socket, path, REFUSED, new JSONObject());
        } else if (!sids.contains(parameters.getString("sid")) || parameters.getIntValue("project_id") != projectId) {
            send(socket, path, REFUSED, new JSONObject());
        } else {
            subscriptions.computeIfAbsent(socket, s -> new HashSet<>()).add(path);
            send(socket, path, SUCCESS, REAL_TIME_PEOPLE_NUM.equals(path) ? peopleNum() : new JSONObject());
        }
    }

    private void push(String subscription, String path, JSONObject data) {
        subscriptions.forEach((socket, paths) -> {
            if (paths.contains(subscription)) {
                send(socket, path, SUCCESS, data);
            }
        });
    }

    private static void send(Socket socket, String path, int code, JSONObject data) {
        JSONObject command = new JSONObject();
        command.put("path", path);
        JSONObject envelope = new JSONObject();
        envelope.put("command", command);
        envelope.put("code", code);
        envelope.put("msg", code == SUCCESS ? "success" : "refused");
        envelope.put("data", data);
        try {
            socket.send(envelope.toJSONString());
        } catch (IOException e) {
            System.err.println("send failed: " + e);
        }
    }

    private static Response json(Response.IStatus status, String body) {
        return newFixedLengthResponse(status, "application/json", body);
    }

    private class Socket extends WebSocket {
        Socket(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            synchronized (CompanyServer.this) {
                subscriptions.remove(this);
            }
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
            onRequest(this, message.getTextPayload());
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }
    }
}

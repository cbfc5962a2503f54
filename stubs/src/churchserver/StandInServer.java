/*
 * STAND-IN: a small working replacement for the church's REST server, which cannot be had here.
 * It answers the app's calls from data loaded out of a JSON seed file (stubs/seed.json) and kept in
 * memory, stores what the app posts, and serves the media files beside the seed file
 * (stubs/Mediafiles/...). Written from the app's callers only.
 *
 * Seed strings of the form "M0-14T09:00:00" or "M-1-20T09:00:00" are dates in this month or the
 * one before; strings starting with "/Mediafiles/" are sent as full URLs of this server.
 */
package churchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	private static final Pattern RELATIVE_MONTH = Pattern.compile("^M(-?\\d+)-(.*)$");

	/** Lists of the seed, as the server keeps them; the app's posts are added here. */
	public final JSONObject data;
	private final File mediaRoot;
	private final HttpServer http;
	private int nextId = 1000;

	public StandInServer(int port, File seed) throws Exception {
		data = (JSONObject) resolveMonths(new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
		mediaRoot = seed.getAbsoluteFile().getParentFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stand-in church server at " + server.baseUrl());
	}

	private static Object resolveMonths(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				o.put(key, resolveMonths(o.get(key)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, resolveMonths(a.get(i)));
			}
		} else if (value instanceof String) {
			Matcher m = RELATIVE_MONTH.matcher((String) value);
			if (m.matches()) {
				return YearMonth.now().plusMonths(Integer.parseInt(m.group(1))) + "-" + m.group(2);
			}
		}
		return value;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/Mediafiles/")) {
				sendFile(ex, new File(mediaRoot, path.substring(1)));
			} else if ("POST".equals(ex.getRequestMethod())) {
				send(ex, post(path, q), "");
			} else {
				Object body = get(path, q);
				if (body instanceof Integer) send(ex, (Integer) body, "");
				else if (body == null) send(ex, 404, "");
				else send(ex, 200, withUrls(body));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "");
		}
	}

	private Object get(String path, Map<String, String> q) throws JSONException {
		switch (path) {
		case "/api/Servers/GetServersList": {
			JSONArray servers = data.getJSONArray("servers");
			for (int i = 0; i < servers.length(); i++) {
				servers.getJSONObject(i).put("ServerUrl", baseUrl());
			}
			return servers;
		}
		case "/api/Members/LoginMember": {
			JSONObject m = find("members", "UserName", q.get("userId"));
			return m != null && m.getString("UserPwd").equals(q.get("userPassword")) ? 200 : 401;
		}
		case "/api/Members/ChangePass": {
			JSONObject m = find("members", "UserName", q.get("userId"));
			if (m == null) return 404;
			m.put("UserPwd", q.get("newPass"));
			return 200;
		}
		case "/api/Members/EmailPassword": {
			if (find("members", "Email", q.get("em")) == null) return 404;
			data.getJSONArray("passwordEmails").put(q.get("em"));
			return 200;
		}
		case "/api/Sermon/GetSermonsListByMonth": return byMonth("sermons", "TopicDate", q);
		case "/api/NewsAnn/GetNewsAndAnnouncementByMonth": return byMonth("news", "DatePosted", q);
		case "/api/Schedule/GetServiceLocationsList": return data.getJSONArray("locations");
		case "/api/Schedule/GetAllServiceScheduleList": return data.getJSONArray("schedules");
		case "/api/AskThePastorAPI/GetQAList": return byMonth("questions", "PostedDate", q);
		case "/api/AskThePastorAPI/GetAllQA": return byMonth("questions", "PostedDate", q);
		case "/api/PastorCodeAPI": return data.getJSONArray("pastorCodes");
		case "/api/ForTheYouthAPI/GetForTheYouthListByMonth": return byMonth("youth", "PostedDate", q);
		case "/api/MaterialAPI/GetMaterialListByMonth": return byMonth("material", "PostedDate", q);
		case "/api/ReviewSheetAPI/GetReviewSheetListByMonth": return byMonth("reviewSheets", "PostedDate", q);
		case "/api/VideoList/GetVideosListByMonth": return byMonth("videos", "PostedDate", q);
		case "/api/ConnectDVDAPI/GetConnectDVDListByMonth": return byMonth("connectDvd", "PostedDate", q);
		case "/api/SpecialVideoAPI/GetVideoListByMonth": return byMonth("specialVideos", "PostedDate", q);
		case "/api/WorshipSongsAPI/GetWorshipSongListByMonth": return byMonth("songs", "PostedDate", q);
		default: return null;
		}
	}

	private int post(String path, Map<String, String> f) throws JSONException {
		switch (path) {
		case "/api/Members":
			if (find("members", "UserName", f.get("UserName")) != null) return 300;
			data.getJSONArray("members").put(new JSONObject(f).put("MemberId", String.valueOf(nextId++)));
			return 200;
		case "/api/iServeAPI":
			if (find("iServe", "Email", f.get("Email")) != null) return 300;
			data.getJSONArray("iServe").put(new JSONObject(f).put("SignupId", String.valueOf(nextId++)));
			return 200;
		case "/api/VisitationAPI":
			data.getJSONArray("visits").put(new JSONObject(f).put("VisitId", String.valueOf(nextId++)));
			return 200;
		case "/api/AskThePastorAPI": {
			// always with seconds: LocalDateTime.toString() drops them when they are 0
			String now = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
			if (f.getOrDefault("Id", "").isEmpty()) {
				data.getJSONArray("questions").put(new JSONObject(f).put("Id", String.valueOf(nextId++))
						.put("PostedDate", now).put("Answer", JSONObject.NULL).put("AnswerDate", JSONObject.NULL));
				return 200;
			}
			JSONObject question = find("questions", "Id", f.get("Id"));
			if (question == null) return 404;
			question.put("Answer", f.get("Answer")).put("AnswerDate", now);
			return 200;
		}
		default:
			return 404;
		}
	}

	/** The rows of a list whose date falls in the asked month and year, for the asked server and member. */
	private JSONArray byMonth(String list, String dateField, Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray all = data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			String date = row.getString(dateField);
			if (q.containsKey("serverId") && !q.get("serverId").equals(row.optString("ServerId"))) continue;
			if (q.containsKey("userId") && !q.get("userId").equals(row.optString("UserId"))) continue;
			if (q.containsKey("yr") && Integer.parseInt(date.substring(0, 4)) != Integer.parseInt(q.get("yr"))) continue;
			if (q.containsKey("mon") && Integer.parseInt(date.substring(5, 7)) != Integer.parseInt(q.get("mon"))) continue;
			rows.put(row);
		}
		return rows;
	}

	private JSONObject find(String list, String field, String value) throws JSONException {
		JSONArray all = data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(field).equals(value)) return all.getJSONObject(i);
		}
		return null;
	}

	/** The answer as text, with the media paths made full URLs of this server ("/" may come escaped). */
	private String withUrls(Object value) {
		return value.toString().replace("\"\\/Mediafiles\\/", "\"/Mediafiles/")
				.replace("\"/Mediafiles/", "\"" + baseUrl() + "/Mediafiles/");
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String val = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
		}
		return map;
	}

	private void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.getCanonicalPath().startsWith(new File(mediaRoot, "Mediafiles").getCanonicalPath()) || !file.isFile()) {
			send(ex, 404, "");
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}

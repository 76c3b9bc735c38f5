/*
 * Answers from memory and local files without checking any credentials, so it accepts Twitter and
 * MailChimp calls that the real services would refuse.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the servers the app talks to and that can't be had here: the app's own backend
 * (content update checks, file lists and files, promotional JSON and images, users, finished
 * workouts and stats, the Mira switch), the Mira beacon service (region maps, beacon reports), the
 * two calls of Twitter's REST API that twitter4j makes (account settings, status update) and the
 * three calls of MailChimp's API 2.0 that the e-mail list makes (lists/subscribe, lists/unsubscribe,
 * lists/update-member).
 *
 * It serves on 127.0.0.1 only. The content folder is the app's power20_root (by default
 * src/main/assets/power20_root); the data file (by default stubs/backend/backend.json) holds, per
 * app name, the Mira switch and the workout name shown in stats, and, per Mira api key, the region
 * map. Users, workouts, tweets, Mira reports and MailChimp's lists are kept in memory; GET /record
 * lists them.
 *
 * Run: java stubs/backend/Power20Backend.java [--updating] PORT [CONTENT_FOLDER [DATA_FILE]]
 * (--updating: every backend call answers 503, the server being updated; Twitter, Mira and
 * MailChimp still answer). Tests: start(port, content), then stop().
 */
public class Power20Backend {

	private static final String DEFAULT_CONTENT = "src/main/assets/power20_root";
	private static final String DEFAULT_DATA = "stubs/backend/backend.json";

	private final HttpServer server;
	private final ExecutorService executor;
	private final File content;
	private final Map<String, Object> data;
	private volatile boolean updating;
	private volatile boolean log;

	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private final List<Map<String, Object>> workouts = new ArrayList<>();
	private final List<String> tweets = new ArrayList<>();
	private final List<String> miraRequests = new ArrayList<>();
	private final List<Map<String, Object>> miraReports = new ArrayList<>();
	private final Map<String, Map<String, Map<String, Object>>> mailChimpLists = new LinkedHashMap<>();
	private long mailChimpMembers;

	public static void main(String[] args) throws Exception {
		List<String> rest = new ArrayList<>(Arrays.asList(args));
		boolean updating = rest.remove("--updating");
		if (rest.isEmpty()) {
			System.err.println("usage: java stubs/backend/Power20Backend.java [--updating] PORT [CONTENT_FOLDER [DATA_FILE]]");
			System.exit(2);
		}
		int port = Integer.parseInt(rest.get(0));
		File content = new File(rest.size() > 1 ? rest.get(1) : DEFAULT_CONTENT);
		File data = new File(rest.size() > 2 ? rest.get(2) : DEFAULT_DATA);
		Power20Backend backend = start(port, content, data);
		backend.setUpdating(updating);
		backend.log = true;
		System.out.println("backend on http://127.0.0.1:" + backend.getPort() + "/ serving " + content
				+ (updating ? " (answering 503: server being updated)" : ""));
	}

	/**
	 * Starts serving content (a power20_root folder) on 127.0.0.1:port (0 picks a free port), with
	 * the default data file.
	 */
	public static Power20Backend start(int port, File content) throws IOException {
		return start(port, content, new File(DEFAULT_DATA));
	}

	public static Power20Backend start(int port, File content, File data) throws IOException {
		return new Power20Backend(port, content, data);
	}

	@SuppressWarnings("unchecked")
	private Power20Backend(int port, File content, File dataFile) throws IOException {
		if (!new File(content, "applications").isDirectory()) {
			throw new IOException("not a content folder: " + content);
		}
		this.content = content.getCanonicalFile();
		this.data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		executor = Executors.newFixedThreadPool(8, runnable -> {
			Thread thread = new Thread(runnable, "backend");
			thread.setDaemon(true);
			return thread;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * While set, every call of the app's backend answers 503 (the server being updated); Twitter,
	 * Mira, MailChimp and /record still answer.
	 */
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public synchronized Map<String, Map<String, Object>> getUsers() {
		return new LinkedHashMap<>(users);
	}

	public synchronized List<Map<String, Object>> getWorkouts() {
		return new ArrayList<>(workouts);
	}

	public synchronized List<String> getTweets() {
		return new ArrayList<>(tweets);
	}

	public synchronized List<String> getMiraRequests() {
		return new ArrayList<>(miraRequests);
	}

	public synchronized List<Map<String, Object>> getMiraReports() {
		return new ArrayList<>(miraReports);
	}

	/** The addresses on a MailChimp list, in the order they joined it. */
	public synchronized List<String> getMailChimpList(String listId) {
		return new ArrayList<>(mailChimpLists.getOrDefault(listId, Collections.emptyMap()).keySet());
	}

	// ---------------------------------------------------------------- dispatch

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Reply reply;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			reply = route(exchange, method, path, new String(body, StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply = json(500, status(500, String.valueOf(e)));
		}
		if (log) {
			System.out.println(method + " " + exchange.getRequestURI() + " -> " + reply.code);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.code, reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(HttpExchange exchange, String method, String path, String body) throws Exception {
		if (path.equals("/record")) {
			return json(200, record());
		}
		if (path.startsWith("/twitter/")) {
			return twitter(path.substring("/twitter/".length()), body);
		}
		if (path.startsWith("/mira/")) {
			return mira(path.substring("/mira/".length()), exchange.getRequestURI().getRawQuery(), body);
		}
		if (path.startsWith("/mailchimp/")) {
			return mailChimp(path.substring("/mailchimp/".length()), body);
		}
		if (updating) {
			return json(503, status(503, "Server being updated"));
		}
		String[] s = path.substring(1).split("/");
		switch (s[0]) {
		case "check_text_update":
		case "check_image_update":
			if (s.length == 3) {
				return checkUpdate(s[1], s[0].equals("check_image_update"), s[2]);
			}
			break;
		case "glue_json_files":
		case "translatable_json_files": {
			String folder = s[0].equals("glue_json_files") ? "other_assets" : "text_assets";
			if (s.length == 4 && s[1].equals("get_file")) {
				return file(appFolder(s[2]), folder + "/" + s[3].replace('>', '/') + ".json", "application/json");
			}
			if (s.length == 4 && s[1].equals("get_promotional_json") && folder.equals("text_assets")) {
				return file(content, "promotional_material/" + s[2] + "/promotional_info.json", "application/json");
			}
			if (s.length == 3 && s[2].equals("list")) {
				return jsonList(s[1], folder);
			}
			break;
		}
		case "image_resources":
			if (s.length == 4 && s[1].equals("get_promotional_image")) {
				return file(content, "promotional_material/images/" + s[3] + "/" + s[2] + ".png", "image/png");
			}
			if (s.length == 4 && s[3].equals("list")) {
				return imageList(exchange, s[1], s[2]);
			}
			if (s.length == 5 && s[3].equals("get_file")) {
				// images>workout_frames>pushup_1 at ldpi is other_assets/images/workout_frames/ldpi/pushup_1.png
				String name = s[4].replace('>', '/');
				int slash = name.lastIndexOf('/');
				String dir = slash < 0 ? "" : name.substring(0, slash + 1);
				return file(appFolder(s[1]), "other_assets/" + dir + s[2] + "/" + name.substring(slash + 1) + ".png", "image/png");
			}
			break;
		case "create_login_user":
			return createLoginUser(body);
		case "update_user_workout":
			return updateUserWorkout(body);
		case "get_user_stats":
			return getUserStats(body);
		case "get_app_mira_switch":
			return miraSwitch(body);
		default:
			break;
		}
		return json(404, status(404, "Not found: " + method + " " + path));
	}

	// ---------------------------------------------------------------- content

	private File appFolder(String app) {
		return new File(content, "applications/" + app);
	}

	/**
	 * Answers {"update_necessary": bool, "current_time_seconds": now}: an update is necessary when
	 * a file of that kind (JSON for text, PNG for images) is newer than the seconds sent.
	 */
	private Reply checkUpdate(String app, boolean images, String sinceText) throws IOException {
		File folder = appFolder(app);
		if (!folder.isDirectory()) {
			return json(404, status(404, "Unknown app: " + app));
		}
		long since;
		try {
			since = Long.parseLong(sinceText);
		} catch (NumberFormatException e) {
			return json(400, status(400, "Bad seconds: " + sinceText));
		}
		long newest = 0;
		for (File f : files(images ? new File(folder, "other_assets/images") : folder, images ? ".png" : ".json")) {
			newest = Math.max(newest, f.lastModified() / 1000);
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("update_necessary", newest > since);
		answer.put("current_time_seconds", System.currentTimeMillis() / 1000);
		return json(200, answer);
	}

	/**
	 * [{"name": "workouts>workout_0_0"}, ...]: each JSON file of the folder, relative to it, with
	 * '>' for '/' and without its extension.
	 */
	private Reply jsonList(String app, String folderName) throws IOException {
		File folder = new File(appFolder(app), folderName);
		if (!folder.isDirectory()) {
			return json(404, status(404, "Unknown app: " + app));
		}
		List<Object> list = new ArrayList<>();
		for (File f : files(folder, ".json")) {
			String name = relative(folder, f);
			list.add(Collections.singletonMap("name", name.substring(0, name.length() - ".json".length()).replace('/', '>')));
		}
		return json(200, list);
	}

	/**
	 * [{"name": "images>workout_frames>pushup_1", "url": ...}, ...]: each PNG kept in a folder
	 * named after the resolution (other_assets/images/workout_frames/ldpi/pushup_1.png), named
	 * relative to other_assets without the resolution folder.
	 */
	private Reply imageList(HttpExchange exchange, String app, String resolution) throws IOException {
		File folder = new File(appFolder(app), "other_assets");
		if (!folder.isDirectory()) {
			return json(404, status(404, "Unknown app: " + app));
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
		List<Object> list = new ArrayList<>();
		for (File f : files(new File(folder, "images"), ".png")) {
			if (!f.getParentFile().getName().equals(resolution)) {
				continue;
			}
			String dir = relative(folder, f.getParentFile().getParentFile());
			String file = f.getName().substring(0, f.getName().length() - ".png".length());
			String name = (dir + "/" + file).replace('/', '>');
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("name", name);
			entry.put("url", base + "image_resources/" + app + "/" + resolution + "/get_file/" + name);
			list.add(entry);
		}
		return json(200, list);
	}

	private Reply file(File base, String relativePath, String type) throws IOException {
		File f = new File(base, relativePath).getCanonicalFile();
		if (!f.toPath().startsWith(base.getCanonicalFile().toPath()) || !f.isFile()) {
			return json(404, status(404, "No such file: " + relativePath));
		}
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}

	private static List<File> files(File folder, String extension) throws IOException {
		if (!folder.isDirectory()) {
			return Collections.emptyList();
		}
		try (Stream<Path> walk = Files.walk(folder.toPath())) {
			return walk.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(extension)).sorted().map(Path::toFile)
					.collect(Collectors.toList());
		}
	}

	private static String relative(File folder, File f) {
		return folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	// ---------------------------------------------------------------- users and workouts

	private static final String COMPLETED_ON_SENT = "yyyy-MM-dd HH:mm:ss";
	private static final String COMPLETED_ON_ANSWERED = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/** Body {"facebook_id", "app_name"}; the user is kept. */
	private synchronized Reply createLoginUser(String body) {
		Map<String, Object> request = jsonObject(body);
		if (request == null || isBlank(request.get("facebook_id"))) {
			return json(400, status(400, "facebook_id is required"));
		}
		users.put(String.valueOf(request.get("facebook_id")), request);
		return json(200, serviceResponse(request));
	}

	/** Body {"facebook_id", "app_name", "completed_on": "yyyy-MM-dd HH:mm:ss" (GMT)}; kept. */
	private synchronized Reply updateUserWorkout(String body) {
		Map<String, Object> request = jsonObject(body);
		if (request == null || isBlank(request.get("facebook_id")) || isBlank(request.get("completed_on"))) {
			return json(400, status(400, "facebook_id and completed_on are required"));
		}
		workouts.add(request);
		return json(200, serviceResponse(request));
	}

	/**
	 * Body {"facebook_id", "time_period": days}; answers {"facebook_id", "workout_details":
	 * [{"workout_name", "completed_on": "yyyy-MM-ddTHH:mm:ssZ"}]}, newest first.
	 */
	private synchronized Reply getUserStats(String body) {
		Map<String, Object> request = jsonObject(body);
		if (request == null || isBlank(request.get("facebook_id"))) {
			return json(400, status(400, "facebook_id is required"));
		}
		String facebookId = String.valueOf(request.get("facebook_id"));
		Object days = request.get("time_period");
		long from = System.currentTimeMillis() - (days instanceof Number ? ((Number) days).longValue() : 30) * 24 * 60 * 60 * 1000;
		SimpleDateFormat sent = utcFormat(COMPLETED_ON_SENT);
		SimpleDateFormat answered = utcFormat(COMPLETED_ON_ANSWERED);
		List<Date> dates = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Map<String, Object> workout : workouts) {
			if (!facebookId.equals(String.valueOf(workout.get("facebook_id")))) {
				continue;
			}
			Date completedOn;
			try {
				completedOn = sent.parse(String.valueOf(workout.get("completed_on")));
			} catch (ParseException e) {
				continue;
			}
			if (completedOn.getTime() >= from) {
				int at = 0;
				while (at < dates.size() && !dates.get(at).before(completedOn)) {
					at++;
				}
				dates.add(at, completedOn);
				names.add(at, workoutName(String.valueOf(workout.get("app_name"))));
			}
		}
		List<Object> details = new ArrayList<>();
		for (int i = 0; i < dates.size(); i++) {
			Map<String, Object> detail = new LinkedHashMap<>();
			detail.put("workout_name", names.get(i));
			detail.put("completed_on", answered.format(dates.get(i)));
			details.add(detail);
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("facebook_id", facebookId);
		answer.put("workout_details", details);
		return json(200, serviceResponse(answer));
	}

	/** Body {"app_name"}; answers {"mira_api_switch": bool} from the data file (off if not listed). */
	private Reply miraSwitch(String body) {
		Map<String, Object> request = jsonObject(body);
		if (request == null || isBlank(request.get("app_name"))) {
			return json(400, status(400, "app_name is required"));
		}
		Object on = appData(String.valueOf(request.get("app_name"))).get("mira_api_switch");
		return json(200, serviceResponse(Collections.singletonMap("mira_api_switch", Boolean.TRUE.equals(on))));
	}

	private String workoutName(String app) {
		Object name = appData(app).get("workout_name");
		return name != null ? String.valueOf(name) : app;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> appData(String app) {
		Object apps = data.get("apps");
		Object entry = apps instanceof Map ? ((Map<String, Object>) apps).get(app) : null;
		return entry instanceof Map ? (Map<String, Object>) entry : Collections.emptyMap();
	}

	// ---------------------------------------------------------------- Twitter

	/**
	 * GET account/settings.json and POST statuses/update.json (form parameter status, kept), as
	 * twitter4j calls them under twitter4j.restBaseURL=http://127.0.0.1:PORT/twitter/.
	 */
	private synchronized Reply twitter(String path, String body) throws Exception {
		// Returns the same fixed settings for every request, unlike Twitter, which returns the
		// settings of the account the request is signed for.
		if (path.equals("account/settings.json")) {
			// the fields twitter4j's AccountSettings requires
			Map<String, Object> sleepTime = new LinkedHashMap<>();
			sleepTime.put("enabled", false);
			sleepTime.put("start_time", null);
			sleepTime.put("end_time", null);
			Map<String, Object> settings = new LinkedHashMap<>();
			settings.put("screen_name", "local");
			settings.put("language", "en");
			settings.put("allow_dms_from", "following");
			settings.put("sleep_time", sleepTime);
			return json(200, settings);
		}
		// The OAuth Authorization header is never read, so unsigned posts are kept, where Twitter
		// answers 401. A repeated text is also accepted, while Twitter refuses a duplicate status.
		if (path.equals("statuses/update.json")) {
			String text = null;
			for (String pair : body.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), "UTF-8").equals("status")) {
					text = URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
				}
			}
			if (text == null) {
				return json(403, Collections.singletonMap("errors", Collections.singletonList(twitterError(170, "Missing required parameter: status."))));
			}
			tweets.add(text);
			SimpleDateFormat createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			createdAt.setTimeZone(TimeZone.getTimeZone("UTC"));
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("id", 1);
			user.put("screen_name", "local");
			Map<String, Object> status = new LinkedHashMap<>();
			status.put("id", tweets.size());
			status.put("text", text);
			status.put("created_at", createdAt.format(new Date()));
			status.put("user", user);
			return json(200, status);
		}
		return json(404, Collections.singletonMap("errors", Collections.singletonList(twitterError(34, "Sorry, that page does not exist."))));
	}

	private static Map<String, Object> twitterError(int code, String message) {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("code", code);
		error.put("message", message);
		return error;
	}

	// ---------------------------------------------------------------- Mira

	/**
	 * GET region_map?api_key=K answers {"regions": {regionUUID: {serviceUUID: {charUUID: hex}}}}
	 * from the data file's "mira_region_maps"; POST beacon_report keeps its JSON body.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Reply mira(String path, String query, String body) throws Exception {
		if (path.equals("region_map")) {
			String key = null;
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("api_key=")) {
					key = URLDecoder.decode(pair.substring("api_key=".length()), "UTF-8");
				}
			}
			miraRequests.add("region_map api_key=" + key);
			Object maps = data.get("mira_region_maps");
			Object regions = maps instanceof Map ? ((Map<String, Object>) maps).get(key) : null;
			if (regions == null) {
				return json(404, Collections.singletonMap("error", "Unknown api_key: " + key));
			}
			return json(200, Collections.singletonMap("regions", regions));
		}
		if (path.equals("beacon_report")) {
			Map<String, Object> report = jsonObject(body);
			if (report == null) {
				return json(400, Collections.singletonMap("error", "A JSON object is required"));
			}
			miraRequests.add("beacon_report");
			miraReports.add(report);
			return json(200, Collections.singletonMap("ok", true));
		}
		return json(404, Collections.singletonMap("error", "Not found: " + path));
	}

	// ---------------------------------------------------------------- MailChimp

	/**
	 * POST lists/subscribe.json, lists/unsubscribe.json and lists/update-member.json as
	 * ecwid-mailchimp sends them under mailchimp.server=http://127.0.0.1:PORT/mailchimp/: a JSON
	 * body {"apikey", "id": list, "email": {"email"}, ...}. Errors take MailChimp's form, HTTP 500
	 * with {"status": "error", "code", "name", "error"}.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Reply mailChimp(String path, String body) {
		Map<String, Object> request = jsonObject(body);
		// Any non-blank apikey is accepted, while MailChimp answers Invalid_ApiKey for a key that
		// belongs to no account.
		if (request == null || isBlank(request.get("apikey"))) {
			return mailChimpError(104, "Invalid_ApiKey", "An API key is required");
		}
		Object given = request.get("email") instanceof Map ? ((Map<String, Object>) request.get("email")).get("email") : null;
		if (isBlank(request.get("id")) || isBlank(given)) {
			return mailChimpError(-100, "ValidationError", "id and email.email are required");
		}
		String email = String.valueOf(given);
		// A list is created for any id on first use, so calls naming a list that does not exist
		// succeed here, while MailChimp answers them with an error.
		Map<String, Map<String, Object>> list = mailChimpLists.computeIfAbsent(String.valueOf(request.get("id")), id -> new LinkedHashMap<>());
		Map<String, Object> member = list.get(email);
		switch (path) {
		case "lists/subscribe.json":
			if (member != null && !Boolean.TRUE.equals(request.get("update_existing"))) {
				return mailChimpError(214, "List_AlreadySubscribed", email + " is already subscribed to the list");
			}
			if (member == null) {
				member = new LinkedHashMap<>();
				member.put("email", email);
				member.put("euid", String.format("%010x", ++mailChimpMembers));
				member.put("leid", String.valueOf(mailChimpMembers));
				list.put(email, member);
			}
			return json(200, member);
		case "lists/unsubscribe.json":
		case "lists/update-member.json":
			if (member == null) {
				return mailChimpError(215, "List_NotSubscribed", email + " is not subscribed to the list");
			}
			list.remove(email);
			if (path.equals("lists/unsubscribe.json")) {
				return json(200, Collections.singletonMap("complete", true));
			}
			Object merge = request.get("merge_vars") instanceof Map ? ((Map<String, Object>) request.get("merge_vars")).get("new-email") : null;
			member.put("email", isBlank(merge) ? email : merge);
			list.put(String.valueOf(member.get("email")), member);
			return json(200, member);
		default:
			return mailChimpError(-90, "Invalid_Method", "Unknown method: " + path);
		}
	}

	private static Reply mailChimpError(int code, String name, String message) {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("status", "error");
		error.put("code", code);
		error.put("name", name);
		error.put("error", message);
		return json(500, error);
	}

	// ---------------------------------------------------------------- record

	private synchronized Map<String, Object> record() {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("users", new ArrayList<Object>(users.values()));
		record.put("workouts", new ArrayList<Object>(workouts));
		record.put("tweets", new ArrayList<Object>(tweets));
		record.put("mira_requests", new ArrayList<Object>(miraRequests));
		record.put("mira_reports", new ArrayList<Object>(miraReports));
		Map<String, Object> lists = new LinkedHashMap<>();
		for (String id : mailChimpLists.keySet()) {
			lists.put(id, getMailChimpList(id));
		}
		record.put("mailchimp_lists", lists);
		return record;
	}

	// ---------------------------------------------------------------- helpers

	private static Reply json(int code, Object value) {
		return new Reply(code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	/** {"status": {"code", "message"}, "response": value}, the shape of the POST calls' answers. */
	private static Map<String, Object> serviceResponse(Object response) {
		Map<String, Object> answer = status(200, "OK");
		answer.put("response", response);
		return answer;
	}

	private static Map<String, Object> status(int code, String message) {
		Map<String, Object> status = new LinkedHashMap<>();
		status.put("code", code);
		status.put("message", message);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", status);
		return answer;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> jsonObject(String text) {
		try {
			Object value = Json.parse(text);
			return value instanceof Map ? (Map<String, Object>) value : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean isBlank(Object value) {
		return value == null || String.valueOf(value).isEmpty();
	}

	private static SimpleDateFormat utcFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Just enough JSON: objects (LinkedHashMap), arrays (ArrayList), strings, numbers (Long or
	 * Double), booleans and null.
	 */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json json = new Json(text);
			Object value = json.value();
			json.space();
			if (json.i != text.length()) {
				throw json.error("trailing text");
			}
			return value;
		}

		static String write(Object value) {
			StringBuilder out = new StringBuilder();
			write(value, out);
			return out.toString();
		}

		private static void write(Object value, StringBuilder out) {
			if (value == null || value instanceof Boolean || value instanceof Number) {
				out.append(value);
			} else if (value instanceof Map) {
				out.append('{');
				String comma = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					out.append(comma);
					write(String.valueOf(e.getKey()), out);
					out.append(':');
					write(e.getValue(), out);
					comma = ",";
				}
				out.append('}');
			} else if (value instanceof List) {
				out.append('[');
				String comma = "";
				for (Object item : (List<?>) value) {
					out.append(comma);
					write(item, out);
					comma = ",";
				}
				out.append(']');
			} else {
				out.append('"');
				for (char c : value.toString().toCharArray()) {
					if (c == '"' || c == '\\') {
						out.append('\\').append(c);
					} else if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
				out.append('"');
			}
		}

		private Object value() {
			space();
			if (i >= s.length()) {
				throw error("value expected");
			}
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				space();
				if (peek('}')) {
					return map;
				}
				do {
					space();
					String key = string();
					space();
					expect(':');
					map.put(key, value());
					space();
				} while (peek(','));
				expect('}');
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				space();
				if (peek(']')) {
					return list;
				}
				do {
					list.add(value());
					space();
				} while (peek(','));
				expect(']');
				return list;
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String number = s.substring(start, i);
			try {
				return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
			} catch (NumberFormatException e) {
				throw error("bad value");
			}
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			while (i < s.length() && s.charAt(i) != '"') {
				char c = s.charAt(i++);
				if (c == '\\' && i < s.length()) {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': out.append('\n'); break;
					case 't': out.append('\t'); break;
					case 'r': out.append('\r'); break;
					case 'b': out.append('\b'); break;
					case 'f': out.append('\f'); break;
					case 'u':
						if (i + 4 > s.length()) {
							throw error("bad escape");
						}
						out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
						break;
					default: out.append(e);
					}
				} else {
					out.append(c);
				}
			}
			expect('"');
			return out.toString();
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private boolean peek(char c) {
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) {
				throw error("'" + c + "' expected");
			}
		}

		private IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at " + i);
		}
	}
}

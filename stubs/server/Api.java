// Stands in for the app's server, which cannot be had: the data (seed.txt, plus what users post,
// kept in memory while the server runs) and every path that the app's sources call.
// Replies are {"status":0,"info":"...","data":...}; status 1 with "令牌过期" for a bad token,
// status 2 with a Chinese message for any other failure.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Api {
	/** Base of every picture URL in replies; any of the app's host names reaches this server. */
	static final String BASE = "http://api.overseas.example";

	static final Map<String, String[]> FIELDS = new HashMap<>();
	static {
		FIELDS.put("picture", new String[] { "name", "color" });
		FIELDS.put("country", new String[] { "id", "name", "cost" });
		FIELDS.put("city", new String[] { "id", "country_id", "name", "cost" });
		FIELDS.put("school", new String[] { "id", "level", "place", "name", "english_name", "picture", "introduction" });
		FIELDS.put("user", new String[] { "id", "phone", "password", "nickname", "avatar", "balance" });
		FIELDS.put("news", new String[] { "id", "title", "ctime", "content" });
		FIELDS.put("video", new String[] { "id", "category_name", "title", "picture", "abstract", "add_time", "last_update_time", "video" });
	}

	/** Seed records by kind, in file order. */
	final Map<String, List<Map<String, String>>> seed = new HashMap<>();
	/** Served files: "/pic/NAME" (seed pictures) and "/upload/N.EXT" (uploaded files). */
	final Map<String, byte[]> files = new HashMap<>();
	/** token -> user id; every token handed out stays valid while the server runs. */
	final Map<String, String> tokens = new HashMap<>();
	/** Posted records, oldest first. */
	final List<Map<String, String>> studyApplies = new ArrayList<>();
	final List<Map<String, String>> requests = new ArrayList<>();
	final List<Map<String, String>> skills = new ArrayList<>();
	final List<Map<String, String>> feedback = new ArrayList<>();
	int nextId = 1000;
	final SecureRandom random = new SecureRandom();

	Api(Path seedFile) throws IOException {
		for (String kind : FIELDS.keySet()) {
			seed.put(kind, new ArrayList<>());
		}
		for (String line : Files.readAllLines(seedFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\\|", -1);
			String[] names = FIELDS.get(cells[0]);
			if (names == null || cells.length != names.length + 1) {
				throw new IOException("bad seed line: " + line);
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < names.length; i++) {
				row.put(names[i], cells[i + 1]);
			}
			seed.get(cells[0]).add(row);
		}
		for (Map<String, String> pic : seed.get("picture")) {
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(Integer.parseInt(pic.get("color"), 16)));
			g.fillRect(0, 0, 160, 120);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			files.put("/pic/" + pic.get("name"), out.toByteArray());
		}
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** The reply for an API path ("user/login"), or null for an unknown path. */
	synchronized String call(String path, Map<String, String> p, Map<String, StubServer.Upload> up) {
		switch (path) {
		case "user/login":
			return login(p);
		case "user/balance": {
			Map<String, String> u = auth(p, true);
			return u == null ? expired() : ok("获取成功", Integer.parseInt(u.get("balance")));
		}
		case "user/repasswd":
			return repasswd(p);
		case "feedback/add": {
			Map<String, String> u = auth(p, false);
			if (u == null) {
				return expired();
			}
			feedback.add(row("id", next(), "uid", u.get("id"), "content", value(p, "content"), "ctime", now()));
			return ok("反馈成功", "");
		}
		case "common/get_service_list":
			return ok("获取成功", pick(seed.get("country"), "id", "name", "cost"));
		case "common/get_service_child":
			return serviceChild(p);
		case "common/get_city_list":
			return cityList();
		case "apply/select_school":
			return selectSchool(p);
		case "apply/school_view":
			return schoolView(p);
		case "apply/study_apply":
			return studyApply(p, up);
		case "apply/my_study_apply": {
			Map<String, String> u = auth(p, true);
			return u == null ? expired() : ok("获取成功", mine(studyApplies, u));
		}
		case "apply/study_apply_view":
			return studyApplyView(p);
		case "apply/cancel":
			return cancel(p);
		case "apply/sign_apply":
			return postRequest(p, "1");
		case "apply/transfer_apply":
			return postRequest(p, "3");
		case "apply/homestay_apply":
			return postRequest(p, "4");
		case "apply/sign_list":
			return requestList("1");
		case "apply/transfer_list":
			return requestList("3");
		case "apply/homestay_list":
			return requestList("4");
		case "apply/my_apply": {
			Map<String, String> u = auth(p, true);
			return u == null ? expired() : ok("获取成功", mine(requests, u));
		}
		case "apply/response":
			return response(p);
		case "skills/study_skills":
			return postSkill(p, up, "1");
		case "skills/visa_skills":
			return postSkill(p, up, "2");
		case "skills/guardian_skills":
			return postSkill(p, up, "3");
		case "skills/transfer_skills":
			return postSkill(p, up, "4");
		case "skills/homestay_skills":
			return postSkill(p, up, "5");
		case "skills/my_skills_list":
			return mySkills(p);
		case "index/new_view":
			return newView(p);
		case "Video/video_list":
			return videoList();
		default:
			return null;
		}
	}

	// ---- users

	String login(Map<String, String> p) {
		Map<String, String> u = find("user", "phone", value(p, "phone"));
		if (u == null) {
			return fail(2, "该手机号未注册");
		}
		if (!u.get("password").equals(value(p, "passwd"))) {
			return fail(2, "密码错误");
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		tokens.put(token.toString(), u.get("id"));
		return ok("登录成功", obj("id", u.get("id"), "token", token.toString(), "nickname", u.get("nickname"),
				"head_pic", pic(u.get("avatar"))));
	}

	String repasswd(Map<String, String> p) {
		Map<String, String> u = auth(p, true);
		if (u == null) {
			return expired();
		}
		if (!u.get("password").equals(value(p, "oldpwd"))) {
			return fail(2, "原密码错误");
		}
		u.put("password", value(p, "newpwd"));
		return ok("密码修改成功", "");
	}

	/**
	 * The user of the token, or null when the token is missing or unknown, or (withUid) when the
	 * request's uid is not the token's user.
	 */
	Map<String, String> auth(Map<String, String> p, boolean withUid) {
		String uid = tokens.get(value(p, "token"));
		if (uid == null || (withUid && !uid.equals(value(p, "uid")))) {
			return null;
		}
		return find("user", "id", uid);
	}

	// ---- places and schools

	String serviceChild(Map<String, String> p) {
		if (find("country", "id", value(p, "id")) == null) {
			return fail(2, "该国家不存在");
		}
		List<Map<String, String>> cities = new ArrayList<>();
		for (Map<String, String> c : seed.get("city")) {
			if (c.get("country_id").equals(value(p, "id"))) {
				cities.add(c);
			}
		}
		return ok("获取成功", pick(cities, "id", "name", "cost"));
	}

	String cityList() {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> country : seed.get("country")) {
			List<Object> cities = new ArrayList<>();
			for (Map<String, String> c : seed.get("city")) {
				if (c.get("country_id").equals(country.get("id"))) {
					cities.add(obj("id", c.get("id"), "name", c.get("name")));
				}
			}
			out.add(obj("id", country.get("id"), "name", country.get("name"), "city_list", cities));
		}
		return ok("获取成功", out);
	}

	/**
	 * Filters: type = level; city = "Country" or "Country-City", a prefix of the school's place
	 * (an empty side of the dash means any); school_name = part of the Chinese or English name.
	 * "" means any.
	 */
	String selectSchool(Map<String, String> p) {
		String level = value(p, "type").trim();
		String place = value(p, "city").trim();
		String name = value(p, "school_name").trim().toLowerCase();
		int dash = place.indexOf('-');
		String country = dash < 0 ? place : place.substring(0, dash);
		String city = dash < 0 ? "" : place.substring(dash + 1);
		List<Object> out = new ArrayList<>();
		for (Map<String, String> s : seed.get("school")) {
			String where = s.get("place");
			String schoolCity = where.substring(where.indexOf('-') + 1);
			boolean placeOk;
			if (!country.isEmpty() && !city.isEmpty()) {
				placeOk = where.startsWith(country + "-" + city);
			} else if (!country.isEmpty()) {
				placeOk = where.startsWith(country);
			} else {
				placeOk = schoolCity.startsWith(city);
			}
			if ((level.isEmpty() || s.get("level").equals(level)) && placeOk
					&& (name.isEmpty() || s.get("name").toLowerCase().contains(name)
							|| s.get("english_name").toLowerCase().contains(name))) {
				out.add(obj("id", s.get("id"), "img_url", pic(s.get("picture")), "city", where, "name", s.get("name"),
						"english_name", s.get("english_name")));
			}
		}
		return ok("获取成功", out);
	}

	String schoolView(Map<String, String> p) {
		Map<String, String> s = find("school", "id", value(p, "school_id"));
		if (s == null) {
			return fail(2, "该学校不存在");
		}
		return ok("获取成功", obj("id", s.get("id"), "name", s.get("name"), "image", pic(s.get("picture")),
				"introduction", s.get("introduction")));
	}

	// ---- study / tour / exchange applications

	String studyApply(Map<String, String> p, Map<String, StubServer.Upload> up) {
		Map<String, String> u = auth(p, true);
		if (u == null) {
			return expired();
		}
		studyApplies.add(row("id", next(), "uid", u.get("id"), "school_name", value(p, "school_name"),
				"type", value(p, "type"), "status", "0", "ctime", now(),
				"study_image_url", store(up.get("study_image")), "passport_url", store(up.get("passport")),
				"application_url", store(up.get("qualification"))));
		return ok("申请已提交", "");
	}

	String studyApplyView(Map<String, String> p) {
		Map<String, String> a = byId(studyApplies, value(p, "id"));
		if (a == null) {
			return fail(2, "该申请不存在");
		}
		return ok("获取成功", obj("id", a.get("id"), "school_name", a.get("school_name"), "type", a.get("type"),
				"ctime", a.get("ctime"), "status", a.get("status"), "study_image_url", a.get("study_image_url"),
				"passport_url", a.get("passport_url"), "application_url", a.get("application_url")));
	}

	String cancel(Map<String, String> p) {
		Map<String, String> u = auth(p, false);
		if (u == null) {
			return expired();
		}
		Map<String, String> a = byId(studyApplies, value(p, "id"));
		if (a == null || !a.get("uid").equals(u.get("id"))) {
			return fail(2, "该申请不存在");
		}
		studyApplies.remove(a);
		return ok("申请已取消", "");
	}

	// ---- visa / transfer / homestay requests (type 1, 3, 4)

	String postRequest(Map<String, String> p, String type) {
		Map<String, String> u = auth(p, true);
		if (u == null) {
			return expired();
		}
		requests.add(row("id", next(), "uid", u.get("id"), "type", type, "status", "0", "ctime", now(),
				"school_name", value(p, "school_name"), "go_time", value(p, "go_time"),
				"city_name", value(p, "city_name"), "describe", value(p, "desc")));
		return ok("发布成功", "");
	}

	String requestList(String type) {
		List<Object> out = new ArrayList<>();
		for (int i = requests.size() - 1; i >= 0; i--) {
			Map<String, String> r = requests.get(i);
			if (r.get("type").equals(type)) {
				Map<String, String> u = find("user", "id", r.get("uid"));
				out.add(obj("id", r.get("id"), "school_name", r.get("school_name"), "ctime", r.get("ctime"),
						"city_name", r.get("city_name"), "go_time", r.get("go_time"), "describe", r.get("describe"),
						"user_name", u.get("nickname"), "user_avatar", pic(u.get("avatar"))));
			}
		}
		return ok("获取成功", out);
	}

	String response(Map<String, String> p) {
		if (find("user", "id", value(p, "uid")) == null) {
			return fail(2, "该用户不存在");
		}
		Map<String, String> r = byId(requests, value(p, "apply_id"));
		if (r == null) {
			return fail(2, "该申请不存在");
		}
		r.put("status", "1");
		r.put("responder", value(p, "uid"));
		return ok("响应成功", "");
	}

	/** The user's records, newest first, as {id, school_name, status, type, ctime, school_image}. */
	List<Object> mine(List<Map<String, String>> records, Map<String, String> u) {
		List<Object> out = new ArrayList<>();
		for (int i = records.size() - 1; i >= 0; i--) {
			Map<String, String> r = records.get(i);
			if (r.get("uid").equals(u.get("id"))) {
				Map<String, String> s = find("school", "name", r.get("school_name"));
				out.add(obj("id", r.get("id"), "school_name", r.get("school_name"), "status", r.get("status"),
						"type", r.get("type"), "ctime", r.get("ctime"), "school_image", s == null ? "" : pic(s.get("picture"))));
			}
		}
		return out;
	}

	// ---- certifications (type 1 study, 2 visa, 3 guardian, 4 transfer, 5 homestay)

	String postSkill(Map<String, String> p, Map<String, StubServer.Upload> up, String type) {
		Map<String, String> u = auth(p, true);
		if (u == null) {
			return expired();
		}
		Map<String, String> r = row("id", next(), "uid", u.get("id"), "type", type, "status", "0", "ctime", now(),
				"school_name", value(p, "school_name"), "self_introduction", value(p, "self_introduction"),
				"city", value(p, "city"), "city_name", value(p, "city_name"));
		for (Map.Entry<String, StubServer.Upload> e : up.entrySet()) {
			r.put(e.getKey(), store(e.getValue()));
		}
		skills.add(r);
		return ok("提交成功，请等待审核", "");
	}

	String mySkills(Map<String, String> p) {
		Map<String, String> u = auth(p, true);
		if (u == null) {
			return expired();
		}
		List<Object> out = new ArrayList<>();
		for (int i = skills.size() - 1; i >= 0; i--) {
			Map<String, String> r = skills.get(i);
			if (r.get("uid").equals(u.get("id"))) {
				out.add(obj("id", r.get("id"), "city", r.get("city"), "ctime", r.get("ctime"), "type", r.get("type"),
						"status", r.get("status")));
			}
		}
		return ok("获取成功", out);
	}

	// ---- news and videos

	String newView(Map<String, String> p) {
		Map<String, String> n = find("news", "id", value(p, "id"));
		if (n == null) {
			return fail(2, "该资讯不存在");
		}
		return ok("获取成功", obj("id", n.get("id"), "title", n.get("title"), "ctime", n.get("ctime"), "content", n.get("content")));
	}

	String videoList() {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> v : seed.get("video")) {
			out.add(obj("category_name", v.get("category_name"), "title", v.get("title"), "image", pic(v.get("picture")),
					"abstract", v.get("abstract"), "last_update_time", v.get("last_update_time"),
					"add_time", v.get("add_time"), "video", v.get("video"), "video_id", v.get("id")));
		}
		return ok("获取成功", obj("video_list", out));
	}

	// ---- helpers

	/** Keeps an uploaded file and returns the URL it is served at ("" when the part is missing). */
	String store(StubServer.Upload f) {
		if (f == null) {
			return "";
		}
		String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : "";
		String path = "/upload/" + next() + ext.replaceAll("[^A-Za-z0-9.]", "");
		files.put(path, f.bytes);
		return BASE + path;
	}

	static String pic(String name) {
		return name == null || name.isEmpty() ? "" : BASE + "/pic/" + name;
	}

	String next() {
		return String.valueOf(nextId++);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	Map<String, String> find(String kind, String key, String value) {
		for (Map<String, String> r : seed.get(kind)) {
			if (r.get(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	static Map<String, String> byId(List<Map<String, String>> records, String id) {
		for (Map<String, String> r : records) {
			if (r.get("id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	static List<Object> pick(List<Map<String, String>> rows, String... keys) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> r : rows) {
			Map<String, Object> o = new LinkedHashMap<>();
			for (String k : keys) {
				o.put(k, r.get(k));
			}
			out.add(o);
		}
		return out;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	static String ok(String info, Object data) {
		return StubServer.json(obj("status", 0, "info", info, "data", data));
	}

	static String fail(int status, String info) {
		return StubServer.json(obj("status", status, "info", info, "data", ""));
	}

	static String expired() {
		return fail(1, "令牌过期");
	}
}

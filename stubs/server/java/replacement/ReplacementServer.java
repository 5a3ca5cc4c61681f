/*
 * Replacement for the servers the app names, which can't be had here: weather, city search,
 * news, navigation (with favicons), statistics, and the push SDK stand-in's push server. It
 * answers from the plain data files in stubs/server/data. The app's URLs stay as they are:
 * startAsProxy() points the JVM's proxy properties at this server, which then sees absolute
 * request targets and routes by path.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {

	private static final Path DATA = Paths.get("stubs", "server", "data");

	private static final String[] WEEKDAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/** Each statistics post's form fields, in the order they came. */
	public final List<Map<String, String>> statistics = new CopyOnWriteArrayList<Map<String, String>>();

	/** What the push server answers; data/push.json at the start. */
	public volatile String pushAnswer;

	private final HttpServer mServer;

	private ReplacementServer() throws IOException {
		pushAnswer = new String(read("push.json"), StandardCharsets.UTF_8);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static ReplacementServer startAsProxy() throws IOException {
		ReplacementServer server = new ReplacementServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.mServer.getAddress().getPort()));
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.equals("/weather/get_weather.php")) {
				body = weather(query.get("city"));
			} else if (path.equals("/float_statistic/getCity.php")) {
				type = "text/plain; charset=utf-8";
				body = cities(query.get("key"));
			} else if (path.equals("/plugin_news.html")) {
				body = read("news.json");
			} else if (path.equals("/plugin_navi.html")) {
				body = read("navi.json");
			} else if (path.equals("/float_statistic/send_data.php")) {
				Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				statistics.add(fields);
				System.out.println("statistic: " + fields);
				body = "{\"error_code\":0}".getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/push/get_push.php")) {
				body = pushAnswer.getBytes(StandardCharsets.UTF_8);
			} else if (path.matches("/favicon_\\w+\\.png")) {
				type = "image/png";
				body = read(path.substring(1));
			} else {
				body = null;
			}
		} catch (IOException | JSONException e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The city's weather in the data file, dated from today; an unknown city gets no results. */
	private static byte[] weather(String city) throws IOException, JSONException {
		JSONObject all = new JSONObject(new String(read("weather.json"), StandardCharsets.UTF_8));
		JSONObject answer = new JSONObject();
		JSONObject data = city == null ? null : all.optJSONObject(city);
		if (data == null) {
			answer.put("error", -3).put("status", "No result available");
			return answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		LocalDate day = LocalDate.now();
		JSONArray days = data.getJSONArray("days");
		JSONArray weatherData = new JSONArray();
		for (int i = 0; i < days.length(); i++, day = day.plusDays(1)) {
			JSONArray values = days.getJSONArray(i);
			String date = WEEKDAYS[day.getDayOfWeek().getValue() - 1];
			if (i == 0) {
				date += " " + day.getMonthValue() + "月" + day.getDayOfMonth() + "日 (实时：" + data.getInt("now") + "℃)";
			}
			weatherData.put(new JSONObject().put("date", date).put("weather", values.getString(0))
					.put("wind", values.getString(1)).put("temperature", values.getString(2)));
		}
		JSONArray index = new JSONArray().put(new JSONObject().put("title", "穿衣").put("des", data.getString("dress")));
		JSONObject result = new JSONObject().put("currentCity", city).put("pm25", data.getInt("pm25"))
				.put("index", index).put("weather_data", weatherData);
		answer.put("error", 0).put("status", "success").put("results", new JSONArray().put(result));
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The cities of the data file that contain the key, joined by @, or null. */
	private static byte[] cities(String key) throws IOException, JSONException {
		JSONObject all = new JSONObject(new String(read("weather.json"), StandardCharsets.UTF_8));
		List<String> found = new ArrayList<String>();
		for (Iterator<String> names = all.keys(); names.hasNext();) {
			String name = names.next();
			if (key != null && !key.isEmpty() && name.contains(key)) {
				found.add(name);
			}
		}
		return (found.isEmpty() ? "null" : String.join("@", found)).getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static byte[] read(String name) throws IOException {
		return Files.readAllBytes(DATA.resolve(name));
	}
}

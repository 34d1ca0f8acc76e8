/*
 * Stand-in for the servers the app calls, which can't be had here: the weather feed
 * (www.google.com/ig/api), the skin server (apps.example and its fonts at skins.example/Fonts/) and
 * the time-zone feed (timezone.example). It listens on 127.0.0.1 port 80 and answers by host name
 * from its own data in stubs/data; stubs/hosts maps the names to 127.0.0.1 for the app's JVM.
 * Run it alone from the repository root with: java stubs/StandIn.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandIn {
	static final File DATA = new File("stubs/data");
	final Map<String, List<Double>> ratings = new HashMap<>();
	final Set<String> rated = new HashSet<>();
	// The folder whose subfolders are the skins listed
	public File skins = new File(DATA, "skins");
	HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-in listening on 127.0.0.1:80");
	}

	public static StandIn start() throws IOException {
		StandIn standIn = new StandIn();
		standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		standIn.server.createContext("/", standIn::handle);
		standIn.server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		try {
			if (host.equals("www.google.com") && path.equals("/ig/api")) {
				send(exchange, 200, weather(param(query, "weather").split(",")[0]).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("timezone.example") && path.startsWith("/timezone/")) {
				send(exchange, 200, timeZone(Double.parseDouble(path.split("/")[3])).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("apps.example") && path.equals("/uploads/app.xml")) {
				send(exchange, 200, skinList().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("apps.example") && path.equals("/rating.php")) {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(exchange, 200, rate(param(form, "skin_name"), param(form, "udid"), Double.parseDouble(param(form, "rating")))
						.getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("apps.example") && path.startsWith("/uploads/")) {
				sendFile(exchange, new File(DATA, "skins/" + path.substring("/uploads/".length())));
			} else if (host.equals("skins.example") && path.startsWith("/Fonts/")) {
				sendFile(exchange, new File(DATA, "fonts/" + path.substring("/Fonts/".length())));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static String param(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(name))
				return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
		}
		return "";
	}

	/**
	 * The current conditions of a city in data/weather.txt (city,condition,°C); °F is computed.
	 * A city not in the table gets a reply without current_conditions.
	 */
	static String weather(String city) throws IOException {
		for (String line : Files.readAllLines(new File(DATA, "weather.txt").toPath())) {
			String[] f = line.split(",");
			if (f.length == 3 && f[0].trim().equalsIgnoreCase(city.trim())) {
				int c = Integer.parseInt(f[2].trim());
				return "<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather><forecast_information><city data=\""
						+ f[0] + "\"/></forecast_information><current_conditions><condition data=\"" + f[1]
						+ "\"/><temp_f data=\"" + Math.round(c * 9 / 5.0 + 32) + "\"/><temp_c data=\"" + c
						+ "\"/></current_conditions></weather></xml_api_reply>";
			}
		}
		return "<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather><problem_cause data=\"\"/></weather></xml_api_reply>";
	}

	/**
	 * The current UTC time shifted by round(longitude / 15) hours.
	 */
	static String timeZone(double longitude) {
		ZonedDateTime local = ZonedDateTime.now(ZoneOffset.UTC).plusHours(Math.round(longitude / 15));
		return "<timezone><localtime>" + local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
				+ "</localtime></timezone>";
	}

	/**
	 * One Skin for each folder in data/skins, its rating the mean of the ratings taken for it.
	 */
	synchronized String skinList() {
		StringBuilder xml = new StringBuilder("<skins>");
		File[] folders = skins.listFiles(File::isDirectory);
		for (File folder : folders == null ? new File[0] : folders) {
			String base = "http://apps.example/uploads/" + folder.getName() + "/";
			List<Double> taken = ratings.getOrDefault(folder.getName(), new ArrayList<>());
			String mean = taken.isEmpty() ? "" : String.valueOf(taken.stream().mapToDouble(Double::doubleValue).average().getAsDouble());
			xml.append("<Skin><skin_path>").append(base).append("skin.xml</skin_path><skin_name>").append(folder.getName())
					.append("</skin_name><rating>").append(mean).append("</rating><preview>").append(base)
					.append("preview.html</preview></Skin>");
		}
		return xml.append("</skins>").toString();
	}

	/**
	 * "true" the first time a device rates a skin, "false" after.
	 */
	synchronized String rate(String skin, String udid, double rating) {
		if (!rated.add(skin + "\n" + udid))
			return "false";
		ratings.computeIfAbsent(skin, k -> new ArrayList<>()).add(rating);
		return "true";
	}

	static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (file.isFile() && file.getCanonicalPath().startsWith(DATA.getCanonicalPath() + File.separator))
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		else
			send(exchange, 404, new byte[0]);
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

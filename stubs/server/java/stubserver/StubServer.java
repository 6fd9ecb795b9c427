/*
 * Stand-in for the app's back-end server, which can't be had: a small HTTP server that keeps its data in
 * memory, seeded from stubs/server/data.json, and computes every answer from that data and the request.
 * Its port and paths come from the app's own setting, src/main/assets/config.properties.
 * Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
 * (run with java -cp, an optional first argument overrides the port); tests start it in-process with
 * StubServer.start().
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StubServer {

	/** A JSON POST call of the app. */
	public interface Api {
		JSONObject answer(JSONObject request) throws Exception;
	}

	/** A page, a file or a multipart upload, handled as it comes. */
	public interface Raw {
		void handle(HttpExchange exchange) throws Exception;
	}

	public static final String CONFIG = "src/main/assets/config.properties";
	/** Seeded images and videos, served from stubs/server/files. */
	public static final String FILES = "/FoodManageSys/files/";
	private static StubServer running;

	public final Properties config = new Properties();
	public final Store store;
	private final Map<String, Api> apis = new LinkedHashMap<String, Api>();
	private final Map<String, Raw> raws = new LinkedHashMap<String, Raw>();
	private final HttpServer http;

	private StubServer(int port) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(CONFIG), StandardCharsets.UTF_8);
		config.load(in);
		in.close();
		String base = config.getProperty("server");
		if (port <= 0) {
			port = URI.create(base).getPort();
		}
		store = new Store(base.substring(0, base.lastIndexOf(':') + 1) + port);
		UserApi.register(this);
		PublicApi.register(this);
		SettingApi.register(this);
		AddressApi.register(this);
		OrderCreateApi.register(this);
		OrderListApi.register(this);
		OrderDetailApi.register(this);
		MessageApi.register(this);
		StatisticsApi.register(this);
		TraceApi.register(this);
		raw(FILES, this::file);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts the server once per JVM on the port of the app's setting. */
	public static synchronized StubServer start() throws Exception {
		if (running == null) {
			running = new StubServer(0);
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Server stand-in listening at " + server.store.base);
	}

	public void on(String urlKey, Api api) {
		apis.put(config.getProperty(urlKey), api);
	}

	/** The call registered for a URL key. */
	public Api api(String urlKey) {
		return apis.get(config.getProperty(urlKey));
	}

	public void raw(String pathPrefix, Raw raw) {
		raws.put(pathPrefix, raw);
	}

	private void file(HttpExchange ex) throws Exception {
		String name = ex.getRequestURI().getPath().substring(FILES.length());
		Path file = Paths.get("stubs/server/files", name);
		if (name.contains("/") || !Files.isRegularFile(file)) {
			reply(ex, 404, "text/plain", ("no such file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(ex, name.endsWith(".mp4") ? "video/mp4" : "image/png", Files.readAllBytes(file));
	}

	private void dispatch(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		try {
			synchronized (store) {
				Api api = apis.get(path);
				if (api != null) {
					String text = new String(body(ex), StandardCharsets.UTF_8).trim();
					JSONObject request = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
					JSONObject answer = api.answer(request);
					reply(ex, "application/json;charset=UTF-8", JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
							SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
					return;
				}
				for (Map.Entry<String, Raw> e : raws.entrySet()) {
					if (path.startsWith(e.getKey())) {
						e.getValue().handle(ex);
						return;
					}
				}
			}
			reply(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	public static byte[] body(HttpExchange ex) throws Exception {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static Map<String, String> query(HttpExchange ex) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	public static void reply(HttpExchange ex, String contentType, byte[] bytes) throws Exception {
		reply(ex, 200, contentType, bytes);
	}

	private static void reply(HttpExchange ex, int status, String contentType, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

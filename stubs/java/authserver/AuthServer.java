/*
 * Stand-in for the app's authentication/certification server, which cannot be had here.
 * HTTPS on 127.0.0.1:443, same paths for every host name the app uses (stubs/hosts maps them here,
 * stubs/truststore.p12 trusts the certificate in stubs/server.p12, whose SANs list every name).
 * Data (apps, terms, image resources, notices, registered tags, companies) is seeded from one JSON
 * file (stubs/server-data.json); devices, agreements, actions and reports are kept in memory (devices
 * and agreements also in a state file, when one is given, so that they outlast a run).
 * Every reply is HTTP 200 JSON with the outcome in result.code (1000 ok, 2000 invalid request,
 * 2114 newer version required); terms are served as text/plain and company logos as PNG.
 *
 * Start alone (from the project root; needs root for port 443):
 *   java -cp $HOME/.m2/repository/org/codehaus/jackson/jackson-core-asl/1.9.13/jackson-core-asl-1.9.13.jar:$HOME/.m2/repository/org/codehaus/jackson/jackson-mapper-asl/1.9.13/jackson-mapper-asl-1.9.13.jar stubs/java/authserver/AuthServer.java [data file [state file]]
 *
 * Key and trust stores (password "authserver"), remade from stubs/ with:
 *   H="idc.app-server.example api.service.example idc.service.example cert-server.example cert.service.example report.service.example dev.app-server.example dev.service.example idc.authsvc.example dev.authsvc.example"
 *   SAN=$(for h in $H; do printf 'dns:%s,' $h; done)
 *   keytool -genkeypair -alias authserver -keyalg RSA -keysize 2048 -validity 36500 -dname CN=idc.app-server.example \
 *     -ext "SAN=${SAN%,}" -keystore server.p12 -storetype PKCS12 -storepass authserver -keypass authserver
 *   keytool -exportcert -alias authserver -keystore server.p12 -storepass authserver -rfc -file /tmp/authserver.pem
 *   keytool -importcert -noprompt -alias authserver -file /tmp/authserver.pem -keystore truststore.p12 -storetype PKCS12 -storepass authserver
 *   printf '127.0.0.1 localhost %s\n' "$H" > hosts
 */
package authserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class AuthServer {
	public static final String PASSWORD = "authserver";
	public static final Path KEY_STORE = Paths.get("stubs", "server.p12");
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private HttpsServer m_objServer;
	private ExecutorService m_objExecutor;
	private JsonNode m_objData;
	private final Map<String, JsonNode> m_mapDevices = new HashMap<String, JsonNode>();
	private final List<ObjectNode> m_listAgreements = new ArrayList<ObjectNode>();
	private final List<ObjectNode> m_listActions = new ArrayList<ObjectNode>();
	private final List<ObjectNode> m_listReports = new ArrayList<ObjectNode>();
	private Path m_pathState;

	/** Thrown for a request that cannot be served; becomes result.code. */
	private static class Fail extends Exception {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server-data.json");
		start(data, args.length > 1 ? Paths.get(args[1]) : null);
		System.out.println("AuthServer: https://127.0.0.1:443/ serving " + data);
	}

	/** Starts the stand-in on 127.0.0.1:443 with the data of dataFile and the key in stubs/server.p12. */
	public static AuthServer start(Path dataFile) throws Exception {
		return start(dataFile, null);
	}

	/** As start(dataFile), the devices and agreements kept in stateFile (if not null) from run to run. */
	public static AuthServer start(Path dataFile, Path stateFile) throws Exception {
		AuthServer s = new AuthServer();
		s.load(dataFile);
		s.m_pathState = stateFile;
		if (stateFile != null && Files.exists(stateFile)) {
			JsonNode state = MAPPER.readTree(stateFile.toFile());
			for (Iterator<Map.Entry<String, JsonNode>> it = state.path("devices").getFields(); it.hasNext(); ) {
				Map.Entry<String, JsonNode> d = it.next();
				s.m_mapDevices.put(d.getKey(), d.getValue());
			}
			for (JsonNode a : state.path("agreements")) {
				s.m_listAgreements.add((ObjectNode) a);
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(KEY_STORE)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.m_objServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), 443), 0);
		s.m_objServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.m_objServer.createContext("/", s::handle);
		s.m_objExecutor = Executors.newFixedThreadPool(4);
		s.m_objServer.setExecutor(s.m_objExecutor);
		s.m_objServer.start();
		return s;
	}

	/** (Re)reads the data file; devices, agreements, actions and reports are kept. */
	public synchronized void load(Path dataFile) throws IOException {
		m_objData = MAPPER.readTree(Files.newBufferedReader(dataFile, StandardCharsets.UTF_8));
	}

	/** The requests kept of api/action ("action") or api/report ("report"), oldest first. */
	public synchronized List<ObjectNode> kept(String name) {
		return new ArrayList<ObjectNode>(name.equals("report") ? m_listReports : m_listActions);
	}

	public void stop() {
		m_objServer.stop(0);
		m_objExecutor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("api/")) {
				ObjectNode resp;
				try {
					synchronized (this) {
						resp = api(path.substring(4), ex.getRequestHeaders().getFirst("Content-Type"), body);
					}
				} catch (Fail f) {
					resp = result(f.code, f.getMessage());
				}
				send(ex, 200, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(resp));
			} else if (path.startsWith("terms/")) {
				String[] p = path.split("/");
				JsonNode text = p.length == 4 && p[3].endsWith(".txt") ? data().path("terms").path(p[1]).path(p[2]).path(p[3].replace(".txt", "")) : null;
				if (text != null && text.isTextual()) {
					send(ex, 200, "text/plain; charset=UTF-8", text.getTextValue().getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				}
			} else if (isLogo(path)) {
				// a plain solid placeholder logo, coloured from its path
				BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
				int[] px = new int[96 * 96];
				Arrays.fill(px, path.hashCode() & 0x7F7F7F);
				img.setRGB(0, 0, 96, 96, px, 0, 96);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				send(ex, 200, "image/png", out.toByteArray());
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(result(4000, "internal server error")));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private synchronized JsonNode data() {
		return m_objData;
	}

	private boolean isLogo(String path) {
		for (JsonNode c : data().path("companies")) {
			if (path.equals(c.path("ci").getTextValue())) {
				return true;
			}
		}
		return false;
	}

	private ObjectNode api(String name, String contentType, byte[] body) throws Fail, IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		JsonNode req;
		try {
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parts = multipart(contentType, body);
				body = parts.get("application/json");
			}
			req = body == null ? null : MAPPER.readTree(new String(body, StandardCharsets.UTF_8));
		} catch (IOException e) {
			req = null;
		}
		if (req == null || !req.isObject()) {
			throw new Fail(2000, "request is not a JSON object");
		}
		ObjectNode resp = result(1000, "OK");
		switch (name) {
		case "auth":
			auth(req, resp);
			saveState();
			break;
		case "agree": {
			device(req);
			if (!req.path("agreements").path("term").asBoolean()) {
				throw new Fail(2000, "agreements.term must be true");
			}
			ObjectNode a = MAPPER.createObjectNode();
			a.put("pushToken", text(req, "pushToken"));
			a.put("termVersion", current("term"));
			a.put("locationVersion", current("location"));
			a.put("location", req.path("agreements").path("location").asBoolean());
			a.put("dtAgreement", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			m_listAgreements.add(a);
			saveState();
			break;
		}
		case "termHistory": {
			String lang = language(device(req));
			ObjectNode a = lastAgreement(text(req, "pushToken"));
			if (a == null) {
				throw new Fail(2000, "the terms have not been agreed to");
			}
			ObjectNode info = resp.putObject("agreementInfo");
			info.put("term", true);
			info.put("termUrl", termUrl("term", a.path("termVersion").asInt(), lang));
			info.put("location", a.path("location").asBoolean());
			info.put("locationUrl", termUrl("location", a.path("locationVersion").asInt(), lang));
			info.put("dtAgreement", a.path("dtAgreement").asText());
			break;
		}
		case "imageResource": {
			device(req);
			String app = app(req);
			for (JsonNode i : data().path("imageResources")) {
				if (app.equals(i.path("appCode").asText()) && i.path("resolution").asText().equals(text(req, "resolution"))) {
					ObjectNode domain = resp.putObject("domains").putObject("domain");
					domain.put("code", app);
					ObjectNode image = domain.putObject("images").putObject("image");
					image.put("type", i.path("type").asInt());
					image.put("resolution", i.path("resolution").asText());
					image.put("version", i.path("version").asText());
					image.put("url", i.path("url").asText());
					image.put("size", i.path("size").asInt());
					break;
				}
			}
			break;
		}
		case "noticeNew": {
			device(req);
			List<JsonNode> list = notices(true);
			resp.put("count", list.size());
			resp.putArray("notices").addAll(list);
			break;
		}
		case "noticeList": {
			device(req);
			int page = req.path("page").asInt(), count = req.path("count").asInt();
			if (page < 1 || count < 1) {
				throw new Fail(2000, "page and count must be 1 or more");
			}
			List<JsonNode> all = notices(false);
			List<JsonNode> list = all.subList(Math.min(all.size(), (page - 1) * count), Math.min(all.size(), page * count));
			resp.put("totalPage", (all.size() + count - 1) / count);
			resp.put("page", page);
			resp.put("totalCount", all.size());
			resp.put("count", list.size());
			resp.putArray("notices").addAll(list);
			break;
		}
		case "action": {
			device(req);
			if (!req.path("type").isInt()) {
				throw new Fail(2000, "type must be a number");
			}
			((ObjectNode) req).put("receivedAt", System.currentTimeMillis());
			m_listActions.add((ObjectNode) req);
			break;
		}
		case "certHybrid":
			device(req);
			certify(req.path("certification"), resp);
			break;
		case "report": {
			device(req);
			ObjectNode r = (ObjectNode) req;
			ObjectNode files = r.putObject("files");
			for (Map.Entry<String, byte[]> p : parts.entrySet()) {
				if (!p.getKey().equals("application/json")) {
					files.put(p.getKey(), p.getValue().length);
				}
			}
			m_listReports.add(r);
			resp.put("reportIndex", String.valueOf(m_listReports.size()));
			break;
		}
		default:
			throw new Fail(2000, "unknown request api/" + name);
		}
		return resp;
	}

	/** Writes the devices and agreements to the state file, when one is given. */
	private void saveState() throws IOException {
		if (m_pathState != null) {
			ObjectNode state = MAPPER.createObjectNode();
			state.putPOJO("devices", m_mapDevices);
			state.putPOJO("agreements", m_listAgreements);
			MAPPER.writeValue(m_pathState.toFile(), state);
		}
	}

	private void auth(JsonNode req, ObjectNode resp) throws Fail {
		String token = text(req.path("device"), "pushToken");
		String app = app(req);
		String version = text(req, "appVersion");
		if (token == null || version == null) {
			throw new Fail(2000, "appVersion and device.pushToken are required");
		}
		if (compareVersions(version, data().path("apps").path(app).path("minVersion").asText()) < 0) {
			throw new Fail(2114, "a newer version of the app must be installed");
		}
		m_mapDevices.put(token, req.path("device"));
		String lang = language(req.path("device"));
		ObjectNode last = lastAgreement(token);
		int term = current("term"), location = current("location");
		boolean changed = last != null && (last.path("termVersion").asInt() < term || last.path("locationVersion").asInt() < location);
		resp.put("authResult", last == null ? "2000" : changed ? "2001" : "1000");
		ObjectNode agreements = resp.putObject("agreements");
		agreements.put("changed", changed);
		ObjectNode a = agreements.putObject("agreement");
		a.put("term", last != null);
		a.put("termUrl", termUrl("term", term, lang));
		a.put("location", last != null && last.path("location").asBoolean());
		a.put("locationUrl", termUrl("location", location, lang));
		a.put("dtAgreement", last == null ? "" : last.path("dtAgreement").asText());
		resp.put("checkEnv", false);
	}

	/**
	 * Verdict: no code ("NONE") or the app's own verdict neither 100 nor 200 (300: retry) gives 300;
	 * a code not registered gives 200; a registered code gives the app's verdict (100 with the
	 * company block, or 200 when the app's security-mark check failed on it, a copied tag).
	 */
	private void certify(JsonNode c, ObjectNode resp) {
		String code = text(c, "hybridCode");
		int claim = c.path("result").asInt();
		String company = code == null ? null : data().path("tags").path(code).getTextValue();
		int verdict, detail;
		if (code == null || code.equals("NONE") || (claim != 100 && claim != 200)) {
			verdict = 300;
			detail = claim == 300 ? c.path("resultDetail").asInt(301) : 301;
		} else {
			verdict = company == null ? 200 : claim;
			detail = verdict;
		}
		ObjectNode cert = resp.putObject("certification");
		cert.put("result", verdict);
		cert.put("resultDetail", detail);
		cert.put("score", c.path("score").asDouble());
		cert.put("msg", verdict == 100 ? "GENUINE" : verdict == 200 ? "COUNTERFEIT" : "REVALIDATION");
		if (verdict == 100) {
			resp.put("company", data().path("companies").path(company));
		}
	}

	private List<JsonNode> notices(boolean popupOnly) {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode n : data().path("notices")) {
			if (!popupOnly || n.path("popup").asBoolean()) {
				ObjectNode item = MAPPER.createObjectNode();
				item.putAll((ObjectNode) n);
				item.remove("popup");
				list.add(item);
			}
		}
		list.sort((a, b) -> a.path("dtPublished").asText().equals(b.path("dtPublished").asText())
				? b.path("index").asInt() - a.path("index").asInt()
				: b.path("dtPublished").asText().compareTo(a.path("dtPublished").asText()));
		return list;
	}

	private JsonNode device(JsonNode req) throws Fail {
		JsonNode d = m_mapDevices.get(text(req, "pushToken"));
		if (d == null) {
			throw new Fail(2000, "unknown pushToken");
		}
		return d;
	}

	private String app(JsonNode req) throws Fail {
		String app = text(req, "appCode");
		if (app == null || !data().path("apps").has(app)) {
			throw new Fail(2000, "unknown appCode");
		}
		return app;
	}

	private ObjectNode lastAgreement(String token) {
		for (int i = m_listAgreements.size() - 1; i >= 0; i--) {
			if (m_listAgreements.get(i).path("pushToken").asText().equals(token)) {
				return m_listAgreements.get(i);
			}
		}
		return null;
	}

	/** The current version of terms of the kind ("term" or "location"): the highest in the data. */
	private int current(String kind) {
		int max = 0;
		for (Iterator<String> it = data().path("terms").path(kind).getFieldNames(); it.hasNext();) {
			max = Math.max(max, Integer.parseInt(it.next()));
		}
		return max;
	}

	private static String termUrl(String kind, int version, String lang) {
		return "terms/" + kind + "/" + version + "/" + lang + ".txt";
	}

	private static String language(JsonNode device) {
		String lang = device.path("language").asText();
		return lang.equals("kr") || lang.equals("zh") ? lang : "en";
	}

	private static String text(JsonNode n, String field) {
		JsonNode v = n.path(field);
		return v.isValueNode() && !v.isNull() && !v.asText().isEmpty() ? v.asText() : null;
	}

	/** Compares dotted versions ("01.00.01") number by number. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i].trim()) : 0) - (i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static ObjectNode result(int code, String msg) {
		ObjectNode resp = MAPPER.createObjectNode();
		ObjectNode r = resp.putObject("result");
		r.put("code", String.valueOf(code));
		r.put("msg", msg);
		return resp;
	}

	/** Splits a multipart/form-data body into its parts by name (a file part's name is its file name). */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) {
			return parts;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (n.find()) {
				String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				parts.put(n.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}
}

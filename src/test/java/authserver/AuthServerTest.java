/*
 * Starts one AuthServer over a scratch copy of the stub data and calls its JSON APIs over HTTPS at
 * several host names, checking the result codes it returns. Class setup copies
 * stubs/server-data.json to a temp file so that a test can rewrite the data and call load on the
 * running server without touching the stub, and teardown stops the server before deleting the
 * copy. Every test shares that one server and its state, so each uses its own push token (dev-a,
 * dev-n, dev-c). Helpers build the auth and multipart certHybrid bodies, post them, and read the
 * result code or verdict out of the reply tree.
 */
package authserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HTTPS by the app's host names: stubs/hosts and the trust store come from surefire's argLine. */
public class AuthServerTest {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static Path s_data;
	private static AuthServer s_server;

	@BeforeClass
	public static void start() throws Exception {
		// createTempFile has already made an empty file, so the copy below needs REPLACE_EXISTING
		// or it would fail because the target exists.
		s_data = Files.createTempFile("server-data", ".json");
		Files.copy(Paths.get("stubs/server-data.json"), s_data, StandardCopyOption.REPLACE_EXISTING);
		s_server = AuthServer.start(s_data);
	}

	@AfterClass
	public static void stop() throws IOException {
		s_server.stop();
		Files.delete(s_data);
	}

	private static JsonNode post(String host, String api, String json) throws IOException {
		return post(host, api, "application/json", json.getBytes(UTF_8));
	}

	private static JsonNode post(String host, String api, String type, byte[] body) throws IOException {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + host + ":443/api/" + api).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		// Any status other than 200 fails here, before the body is parsed.
		assertEquals(200, c.getResponseCode());
		return MAPPER.readTree(c.getInputStream());
	}

	/**
	 * The token and version are pasted into the JSON unescaped, so callers pass plain ids and
	 * version strings.
	 */
	private static JsonNode auth(String token, String version) throws IOException {
		return post("idc.app-server.example", "auth", "{\"appCode\":\"AYCA199999\",\"appVersion\":\"" + version
				+ "\",\"device\":{\"pushToken\":\"" + token + "\",\"language\":\"en\"}}");
	}

	private static String code(JsonNode r) {
		// getTextValue gives null when result.code is missing or not text, so a reply without a
		// code fails the equality check instead of throwing.
		return r.path("result").path("code").getTextValue();
	}

	@Test
	public void authGatesVersionAndFollowsAgreementToCurrentTerms() throws Exception {
		// Version 01.00.00 is refused with 2114 while 01.00.01 passes, and agreeing for a token
		// that never called auth answers 2000.
		assertEquals("2114", code(auth("dev-a", "01.00.00")));
		assertEquals("2000", code(post("api.service.example", "agree", "{\"pushToken\":\"nobody\",\"agreements\":{\"term\":true}}")));

		JsonNode r = auth("dev-a", "01.00.01");
		assertEquals("1000", code(r));
		// Before any agreement, auth answers 2000 and points at version 3 of the English terms.
		assertEquals("2000", r.path("authResult").getTextValue());
		String termUrl = r.path("agreements").path("agreement").path("termUrl").getTextValue();
		assertEquals("terms/term/3/en.txt", termUrl);
		// The terms text is served from the host root, not under /api.
		String text = new String(new URL("https://idc.app-server.example:443/" + termUrl).openStream().readAllBytes(), UTF_8);
		assertTrue(text, text.startsWith("Terms of Service (version 3)"));

		assertEquals("1000", code(post("api.service.example", "agree", "{\"pushToken\":\"dev-a\",\"agreements\":{\"term\":true,\"location\":true}}")));
		r = auth("dev-a", "01.00.01");
		assertEquals("1000", r.path("authResult").getTextValue());
		assertEquals(false, r.path("agreements").path("changed").asBoolean());

		// a newer terms version in the data: the device agreed to an older one
		String data = new String(Files.readAllBytes(s_data), UTF_8);
		// Inserts a version 4 entry at the start of the term object; the replace only matches if
		// the stub spells it exactly as "term": {. load re-reads the file without restarting, and
		// the device's earlier agreement now counts as outdated, giving 2001 and changed true.
		Files.write(s_data, data.replace("\"term\": {", "\"term\": { \"4\": { \"en\": \"Terms v4\" },").getBytes(UTF_8));
		s_server.load(s_data);
		r = auth("dev-a", "01.00.01");
		assertEquals("2001", r.path("authResult").getTextValue());
		assertEquals(true, r.path("agreements").path("changed").asBoolean());
		assertEquals("terms/term/4/en.txt", r.path("agreements").path("agreement").path("termUrl").getTextValue());
	}

	@Test
	public void noticesArePopupOnlyOrPaged() throws Exception {
		auth("dev-n", "01.00.01");
		assertEquals(2, post("api.service.example", "noticeNew", "{\"pushToken\":\"dev-n\"}").path("count").asInt());

		JsonNode p1 = post("api.service.example", "noticeList", "{\"pushToken\":\"dev-n\",\"count\":2,\"page\":1}");
		JsonNode p2 = post("api.service.example", "noticeList", "{\"pushToken\":\"dev-n\",\"count\":2,\"page\":2}");
		// With 3 notices and 2 per page: ceil(3/2) gives totalPage 2; page 1 holds 2 notices
		// starting at index 3, and page 2 holds the 1 left, index 1.
		assertEquals("2 3 2 2 3", p1.path("totalPage") + " " + p1.path("totalCount") + " " + p1.path("count") + " "
				+ p1.path("notices").size() + " " + p1.path("notices").get(0).path("index"));
		assertEquals("2 3 1 1 1", p2.path("page") + " " + p2.path("totalCount") + " " + p2.path("count") + " "
				+ p2.path("notices").size() + " " + p2.path("notices").get(0).path("index"));
	}

	private static JsonNode cert(int claim, String hybridCode) throws IOException {
		// The image part is 8 zero bytes named HYBRID.png, and the JSON part is named
		// application/json; claim is the verdict the client proposes.
		HttpEntity multipart = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.addBinaryBody("HYBRID.png", new byte[8], ContentType.APPLICATION_OCTET_STREAM, "HYBRID.png")
				.addTextBody("application/json", "{\"pushToken\":\"dev-c\",\"certification\":{\"result\":" + claim
						+ ",\"hybridCode\":\"" + hybridCode + "\",\"score\":0.5}}", ContentType.APPLICATION_JSON)
				.build();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		multipart.writeTo(body);
		// The body is buffered and posted with the entity's own Content-Type, which carries the
		// multipart boundary the server needs to split the parts.
		return post("cert-server.example", "certHybrid", multipart.getContentType().getValue(), body.toByteArray());
	}

	private static int verdict(JsonNode r) {
		// asInt yields 0 when the node is missing.
		return r.path("certification").path("result").asInt();
	}

	@Test
	public void certHybridVerdictFromRegisteredTags() throws Exception {
		auth("dev-c", "01.00.01");
		// Claim 100 with a registered code stays 100 and returns the company's ci image path.
		JsonNode r = cert(100, "0511222301");
		assertEquals(100, verdict(r));
		assertEquals("ci/1122.png", r.path("company").path("ci").getTextValue());
		assertEquals("image/png", new URL("https://cert.service.example:443/ci/1122.png").openConnection().getContentType());

		assertEquals(200, verdict(cert(200, "0511222301")));
		// Claim 100 with an unregistered code comes back as 200, while claims 200 and 300 come
		// back unchanged, even with code NONE.
		assertEquals(200, verdict(cert(100, "0599999901")));
		assertEquals(300, verdict(cert(300, "0511222301")));
		assertEquals(300, verdict(cert(300, "NONE")));
	}
}

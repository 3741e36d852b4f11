// Stand-in for WhiteHat Sentinel's REST API (/api), as the Sentinel connector (101) calls it: sites (DAST assets) and
// applications (SAST assets) listed, read and their tags updated; DAST vulnerabilities listed, read with the texts
// written for their site, and updated (retest asked for, status set); SAST vulnerabilities listed and read. Every
// request asks for JSON (format=json) and carries the API key in the "Key" header, URL encoded.
package com.selvovo.stubs.servers.sentinel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for WhiteHat Sentinel's REST API as the Sentinel connector calls it. Every request must carry the secret it
 * was started with as its API key, in the "Key" header (URL encoded, as the connector sends it); otherwise it answers
 * Sentinel's plain text 401 refusal. The user is not checked: an API key alone names the account. Sites, applications
 * and the vulnerabilities found on them are a seed made at start, kept in memory with ids and times set by the
 * stand-in; a site's verified open vulnerabilities are counted from the stored DAST vulnerabilities.
 */
public class SentinelServer extends StandIn {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
			.withZone(ZoneOffset.UTC);
	private static final String[] RATINGS = { "note", "low", "medium", "high", "critical", "urgent" };
	private static final Set<String> STATUSES = Set.of("open", "closed", "accepted", "invalid");

	private final Map<Long, JsonObject> sites = new LinkedHashMap<>();
	private final Map<Long, JsonObject> applications = new LinkedHashMap<>();
	private final Map<Long, JsonObject> vulns = new LinkedHashMap<>();
	private final Map<Long, JsonObject> sourceVulns = new LinkedHashMap<>();

	public SentinelServer(String user, String secret) {
		super(user, secret);
		JsonObject storefront = site("Storefront", "https://shop.example.com", "Retail", "completed", "pci");
		JsonObject portal = site("Partner portal", "https://partners.example.com", "Retail", "scanning");
		JsonObject billing = application("Billing service", "Java", "payments");
		JsonObject mobile = application("Mobile API", "JavaScript");
		vuln(storefront, "Cross Site Scripting", 4, "open", "https://shop.example.com/search?q=",
				"Cross site scripting lets an attacker run script in a visitor's browser.",
				"<p>Seen on the search page only.</p>", "Encode all output written into HTML.",
				"<p>The search template is in web/search.html.</p>");
		vuln(storefront, "SQL Injection", 5, "open", "https://shop.example.com/cart",
				"SQL injection lets an attacker change the queries sent to the database.", null,
				"Send values as parameters of prepared statements.", null);
		vuln(portal, "Insufficient Transport Layer Protection", 2, "accepted", "https://partners.example.com/",
				"Weak ciphers are offered.", null, "Offer TLS 1.2 and later only.", null);
		sourceVuln(billing, "Hard-coded Password", "high", "open",
				"A password is written in the source of InvoiceClient.java.");
		sourceVuln(mobile, "Path Traversal", "medium", "open", "A file name from the request is used as it is.");
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		String key = exchange.header("Key");
		return key != null && URLDecoder.decode(key, StandardCharsets.UTF_8).equals(secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.text(401, exchange.header("Key") == null ? "No API key given" : "Invalid API key");
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.text(404, "Not found");
	}

	@Override
	protected void routes() {
		route("GET", "/api/site", exchange -> list(exchange, sites));
		route("GET", "/api/site/{id}", exchange -> get(exchange, sites));
		route("PUT", "/api/site/{id}", exchange -> updateAsset(exchange, sites));
		route("GET", "/api/application", exchange -> list(exchange, applications));
		route("GET", "/api/application/{id}", exchange -> get(exchange, applications));
		route("PUT", "/api/application/{id}", exchange -> updateAsset(exchange, applications));
		route("GET", "/api/vuln", exchange -> list(exchange, vulns));
		route("GET", "/api/vuln/{id}", exchange -> get(exchange, vulns));
		route("PUT", "/api/vuln/{id}", this::updateVuln);
		route("GET", "/api/source_vuln", exchange -> list(exchange, sourceVulns));
		route("GET", "/api/source_vuln/{id}", exchange -> get(exchange, sourceVulns));
	}

	// seed

	private JsonObject site(String label, String url, String industry, String scanStatus, String... tags) {
		JsonObject site = asset(sites, label, tags);
		site.addProperty("siteUrl", url);
		site.addProperty("industry", industry);
		site.addProperty("serviceLevel", "PE");
		site.addProperty("serviceType", "dast");
		site.addProperty("activationDate", DATE.format(now()));
		site.addProperty("activeUser", 1);
		site.addProperty("assessmentComplete", 1);
		site.addProperty("speed", 2.5);
		site.addProperty("lastCompletedScan", "completed".equals(scanStatus) ? DATE.format(now()) : null);
		JsonObject status = new JsonObject();
		status.addProperty("status", scanStatus);
		site.add("assetScanStatus", status);
		return site;
	}

	private JsonObject application(String label, String language, String... tags) {
		JsonObject application = asset(applications, label, tags);
		application.addProperty("language", language);
		application.addProperty("assetScanStatus", "completed");
		return application;
	}

	private JsonObject asset(Map<Long, JsonObject> store, String label, String... tags) {
		long id = nextId();
		JsonObject asset = new JsonObject();
		asset.addProperty("id", id);
		asset.addProperty("label", label);
		asset.addProperty("clientId", 7);
		asset.addProperty("organization", "Example Retail");
		asset.addProperty("assetOwnerName", "Dana Security");
		asset.addProperty("customAssetId", "EX-" + id);
		asset.addProperty("assetPhase", "production");
		asset.addProperty("status", "active");
		asset.addProperty("description", label + " of Example Retail");
		asset.add("tags", strings(List.of(tags)));
		asset.addProperty("modified", DATE.format(now()));
		store.put(id, asset);
		return asset;
	}

	private void vuln(JsonObject site, String vulnClass, int risk, String status, String url, String description,
			String descriptionPrepend, String solution, String solutionPrepend) {
		JsonObject vuln = found(vulns, vulnClass, status);
		vuln.addProperty("site", site.get("id").getAsLong());
		vuln.addProperty("siteName", site.get("label").getAsString());
		vuln.addProperty("risk", risk);
		vuln.addProperty("url", url);
		vuln.addProperty("retestPending", 0);
		JsonObject descriptionTexts = new JsonObject();
		descriptionTexts.addProperty("description", description);
		descriptionTexts.addProperty("descriptionPrepend", descriptionPrepend);
		vuln.add("description", descriptionTexts);
		JsonObject solutionTexts = new JsonObject();
		solutionTexts.addProperty("solution", solution);
		solutionTexts.addProperty("solutionPrepend", solutionPrepend);
		vuln.add("solution", solutionTexts);
	}

	private void sourceVuln(JsonObject application, String vulnClass, String severity, String status,
			String description) {
		JsonObject vuln = found(sourceVulns, vulnClass, status);
		vuln.addProperty("application", application.get("id").getAsLong());
		vuln.addProperty("applicationName", application.get("label").getAsString());
		vuln.addProperty("severity", severity);
		vuln.addProperty("description", description);
	}

	private JsonObject found(Map<Long, JsonObject> store, String vulnClass, String status) {
		long id = nextId();
		String time = DATE.format(now());
		JsonObject vuln = new JsonObject();
		vuln.addProperty("id", id);
		vuln.addProperty("class", vulnClass);
		vuln.addProperty("status", status);
		vuln.addProperty("found", time);
		vuln.addProperty("modified", time);
		store.put(id, vuln);
		return vuln;
	}

	// reading

	private synchronized void list(Exchange exchange, Map<Long, JsonObject> store) throws IOException {
		if (!askedForJson(exchange)) {
			return;
		}
		JsonArray collection = new JsonArray();
		for (JsonObject item : store.values()) {
			JsonObject answer = answer(item);
			// lists carry no texts; an item read alone does
			answer.remove("description");
			answer.remove("solution");
			collection.add(answer);
		}
		JsonObject body = new JsonObject();
		body.add("collection", collection);
		exchange.json(200, body);
	}

	private synchronized void get(Exchange exchange, Map<Long, JsonObject> store) throws IOException {
		JsonObject item = find(exchange, store);
		if (item == null || !askedForJson(exchange)) {
			return;
		}
		JsonObject answer = answer(item);
		if (store == vulns) {
			// the texts written for the site come only when asked for
			if (!"custom".equals(exchange.query("display_description"))) {
				answer.getAsJsonObject("description").remove("descriptionPrepend");
			}
			if (!"custom".equals(exchange.query("display_solution"))) {
				answer.getAsJsonObject("solution").remove("solutionPrepend");
			}
		}
		exchange.json(200, answer);
	}

	/**
	 * A copy of a stored item to answer; a site with its verified open vulnerabilities counted per rating.
	 */
	private JsonObject answer(JsonObject item) {
		JsonObject answer = item.deepCopy();
		if (sites.get(item.get("id").getAsLong()) == item) {
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (int risk = RATINGS.length - 1; risk >= 0; risk--) {
				for (JsonObject vuln : vulns.values()) {
					if (vuln.get("site").getAsLong() == item.get("id").getAsLong()
							&& "open".equals(vuln.get("status").getAsString()) && vuln.get("risk").getAsInt() == risk) {
						counts.merge(RATINGS[risk], 1, Integer::sum);
					}
				}
			}
			answer.add("openVulnerabilities", GSON.toJsonTree(counts));
		}
		return answer;
	}

	// updating

	private synchronized void updateAsset(Exchange exchange, Map<Long, JsonObject> store) throws IOException {
		JsonObject asset = find(exchange, store);
		if (asset == null || !askedForJson(exchange)) {
			return;
		}
		JsonObject changes = exchange.jsonObject();
		for (String name : changes.keySet()) {
			if (!name.equals("tags")) {
				exchange.text(400, "Field " + name + " cannot be changed");
				return;
			}
		}
		if (changes.has("tags")) {
			JsonElement tags = changes.get("tags");
			asset.add("tags", tags.isJsonNull() ? new JsonArray() : tags.getAsJsonArray());
		}
		asset.addProperty("modified", DATE.format(now()));
		exchange.json(200, answer(asset));
	}

	private synchronized void updateVuln(Exchange exchange) throws IOException {
		JsonObject vuln = find(exchange, vulns);
		if (vuln == null || !askedForJson(exchange)) {
			return;
		}
		JsonObject changes = exchange.jsonObject();
		for (String name : changes.keySet()) {
			JsonElement value = changes.get(name);
			if (name.equals("status") && value.isJsonPrimitive() && STATUSES.contains(value.getAsString())) {
				continue;
			}
			if (!name.equals("retestPending") || !value.isJsonPrimitive()) {
				exchange.text(400, "Invalid value of " + name + ": " + value);
				return;
			}
		}
		if (changes.has("status")) {
			vuln.addProperty("status", changes.get("status").getAsString());
		}
		if (changes.has("retestPending")) {
			JsonPrimitive retest = changes.getAsJsonPrimitive("retestPending");
			boolean pending = retest.isBoolean() ? retest.getAsBoolean() : retest.getAsDouble() != 0;
			vuln.addProperty("retestPending", pending ? 1 : 0);
		}
		vuln.addProperty("modified", DATE.format(now()));
		exchange.json(200, answer(vuln));
	}

	// helpers

	/**
	 * The stored item of the path's id, or null once the 404 is answered.
	 */
	private JsonObject find(Exchange exchange, Map<Long, JsonObject> store) throws IOException {
		JsonObject item = null;
		try {
			item = store.get(Long.parseLong(exchange.pathVariable("id")));
		} catch (NumberFormatException e) {
			// no such id
		}
		if (item == null) {
			notFound(exchange);
		}
		return item;
	}

	/**
	 * Whether the request asks for JSON, the only format served here; a 400 is answered otherwise.
	 */
	private static boolean askedForJson(Exchange exchange) throws IOException {
		// Sentinel answers other formats, such as XML, while this stub refuses anything but
		// format=json with a 400.
		if ("json".equals(exchange.query("format"))) {
			return true;
		}
		exchange.text(400, "Only format=json is served");
		return false;
	}

	private static JsonArray strings(List<String> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}
}

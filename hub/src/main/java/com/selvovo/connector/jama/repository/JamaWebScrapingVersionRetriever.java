/*
 * Reads the server's version text by fetching the login page as plain text through a request
 * processor that sets English Accept-Language. It then uses Jsoup to take the text of the first
 * span with class j-login-version-number. hasPatchMethodAvailable treats hosted-cloud servers as
 * capable. For any other server it parses the scraped text, requiring major 9 or higher, or major
 * 8 with a minor of at least 13.
 */
package com.selvovo.connector.jama.repository;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.PlaintextDeserializer;
import com.selvovo.artifacts.rest.data.PlaintextSerializer;
import com.selvovo.connector.jama.rest.JamaCustomHeaders;
import com.selvovo.connector.jama.rest.JamaRestResponseProcessor;

import java.util.Locale;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JamaWebScrapingVersionRetriever {
	private static final Logger LOGGER = LoggerFactory.getLogger(JamaWebScrapingVersionRetriever.class);

	private final RestClient client;
	private final ArtifactRepository repository;

	public JamaWebScrapingVersionRetriever(RestClient client, ArtifactRepository repository) {
		this.client = client;
		this.repository = repository;
	}

	public boolean hasPatchMethodAvailable() {
		/*
		 * Return true if the version is at or above 8.13
		 */
		if (JamaRetrieveRepositoryStateOperation.isJamaCloudServer(repository)) {
			return true;
		}

		Optional<String> version = scrapeVersion();

		if (!version.isPresent()) {
			return false;
		}

		return determineIfVersionHasPatch(version.get());
	}

	Optional<String> scrapeVersion() {
		try {
			// Any exception from the request or the parsing, including a page without the span, is
			// logged as a warning and becomes an empty Optional.
			String response = client.with(new JamaWebScrapingRequestProcessor(repository))
					.with(new JamaRestResponseProcessor(new PlaintextDeserializer()))
					.withBasePath("")
					.doGet("/login.req", String.class);

			Document document = Jsoup.parse(response);
			Element versionNumberSpan = document.select("span.j-login-version-number").first();
			return Optional.ofNullable(versionNumberSpan.text());
		} catch (Exception e) {
			LOGGER.warn("Unable to scrape login page for version number", e);
			return Optional.empty();
		}
	}

	@VisibleForTesting
	boolean determineIfVersionHasPatch(String versionString) {

		// The text must begin with the product prefix, ignoring case, or no number is examined.
		if (!versionString.toLowerCase(Locale.ENGLISH)
				.startsWith("jama")) {
			return false;
		}

		String[] versionParts = versionString.split(" ");
		// The first space-separated token whose leading dot segment parses as a number decides the
		// result. Example: a prefix word followed by 8.20.1 gives major 8 and minor 20, so true,
		// while 8 alone or 7.9 gives false and 10.0 gives true.
		for (String string : versionParts) {
			String[] versionNumbers = string.split("\\.");
			Long major = Longs.tryParse(versionNumbers[0]);
			if (major == null) {
				continue;
			}
			long majorVersion = major;
			if (majorVersion < 8) {
				return false;
			}
			if (majorVersion == 8 && versionNumbers.length <= 1) {
				return false;
			}
			if (majorVersion == 8 && versionNumbers.length > 1) {
				Long minor = Longs.tryParse(versionNumbers[1]);
				return minor != null && minor >= 13;
			}
			return true;
		}
		return false;
	}

	/**
	 * Used only for the login-page request. It serializes payloads as plain text and applies
	 * JamaCustomHeaders for the repository before the language header.
	 */
	static class JamaWebScrapingRequestProcessor extends RequestProcessor {
		private final ArtifactRepository repository;

		public JamaWebScrapingRequestProcessor(ArtifactRepository repository) {
			super(new PlaintextSerializer());
			this.repository = repository;
		}

		@Override
		public void process(RestRequest restRequest, @Nullable Object requestPayload) {
			JamaCustomHeaders.setCustomHeaderWhenPresent(restRequest, repository);

			// Request the page in English so the version text can be parsed.
			restRequest.httpHeader("Accept-Language", "en-US,en;q=0.9");
		}
	}

}

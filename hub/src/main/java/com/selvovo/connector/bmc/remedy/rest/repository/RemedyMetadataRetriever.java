/*
 * Reads Remedy application properties over REST in two GET requests. The first request finds the
 * Application GUID of the row whose Property Value is the product name. The second fetches the
 * Property Name and Property Value of every row with that GUID. Those rows yield the version,
 * taken from the first row named Version, and a joined name/value list, both wrapped in a
 * RemedyMetadata. Each getRemedyMetadata call issues both requests again, since nothing is cached.
 */
package com.selvovo.connector.bmc.remedy.rest.repository;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyMetadataRetriever {
	private static final String PROP_NAME = "Property Name";
	private static final String PROP_VALUE = "Property Value";
	private static final String VERSION_INFO_UNOBTAINABLE = "Remedy REST version unknown";

	private final RestClient restClient;

	public RemedyMetadataRetriever(RestClient restClient) {
		this.restClient = restClient;
	}

	public RemedyMetadata getRemedyMetadata() {
		List<RemedyRestEntry> metadata = getMetadataEntries();
		return new RemedyMetadata(getVersion(metadata), getAdditionalMetadata(metadata));
	}

	/**
	 * When no GUID is found this returns an empty list, so getVersion falls back to the
	 * unknown-version text and getAdditionalMetadata yields an empty string.
	 */
	private List<RemedyRestEntry> getMetadataEntries() {
		final String applicationGuid = getApplicationGuid(restClient);
		if (applicationGuid != null) {
			final String uri = buildUri("Application GUID", applicationGuid, PROP_NAME, PROP_VALUE);
			return restClient.createGet(uri).execute(RemedyRestResponse.class).getPayload().getEntries();
		}
		return ImmutableList.of();
	}

	private String getVersion(List<RemedyRestEntry> metadata) {
		// Only the first row whose Property Name equals "Version" is used; further such rows are
		// ignored.
		RemedyRestEntry restEntry = metadata.stream().filter(entry -> isVersionProperty(entry)).findFirst().orElse(null);
		if (restEntry != null) {
			return restEntry.getAttributeAsStringChecked(PROP_VALUE);
		}
		return VERSION_INFO_UNOBTAINABLE;
	}

	private String getAdditionalMetadata(List<RemedyRestEntry> metadata) {
		List<String> additionalMetadata = new ArrayList<>();
		// Each row becomes "name: value" and the rows are joined with "; ", so rows A=1 and B=2
		// give "A: 1; B: 2".
		metadata.stream().forEach(entry -> additionalMetadata.add(formatMetadataEntry(entry)));
		return Joiner.on("; ").join(additionalMetadata);
	}

	@Nullable
	private static String getApplicationGuid(RestClient client) {
		final String uri = buildUri(PROP_VALUE, "BMC Remedy Action Request System", "Application GUID");
		final RemedyRestEntry restEntry = client.createGet(uri).execute(RemedyRestResponse.class).getPayload()
				.getSingleEntry();
		if (restEntry != null) {
			return restEntry.getAttributeAsStringChecked("Application GUID");
		}
		return null;
	}

	private static String buildUri(String queryKey, String queryValue, String... fields) {
		// Doubled quotes in the MessageFormat pattern emit one literal quote, so ("Application
		// GUID", "abc") gives 'Application GUID'="abc", which fills the template's {qualification}
		// placeholder while the field names, comma-joined, fill {fields}.
		final String qualification = MessageFormat.format("''{0}''=\"{1}\"", queryKey, queryValue);
		return UriUtil.replacePathSegments(
				"/SHARE:Application_Properties?q={qualification}&fields=values({fields})",
				qualification, String.join(",", fields));
	}

	private static boolean isVersionProperty(RemedyRestEntry entry) {
		return entry.getAttributeAsStringChecked(PROP_NAME).equals("Version");
	}

	private static String formatMetadataEntry(RemedyRestEntry entry) {
		return MessageFormat.format("{0}: {1}", entry.getAttributeAsStringChecked(PROP_NAME),
				entry.getAttributeAsStringChecked(PROP_VALUE));
	}
}

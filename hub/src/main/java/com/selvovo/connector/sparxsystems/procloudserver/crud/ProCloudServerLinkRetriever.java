/*
 * Reads a resource's links from the linked-resources endpoint and writes them into entity fields.
 * The response mixes ordinary link descriptions with one that carries a map from link id to target
 * id. The first such description resolves each other link's target. Links are grouped by the field
 * whose identity is the link's type followed by its direction, and each group is applied to its
 * field through the conversion.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerLinkDescription;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerLinkedResourcesWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerLinkRetriever {

	private final RestClient restClient;
	private final Schema schema;
	private final ToEntityValueConversion conversion;

	public ProCloudServerLinkRetriever(RestClient restClient, Schema schema, ToEntityValueConversion conversion) {
		this.restClient = restClient;
		this.schema = schema;
		this.conversion = conversion;
	}

	/**
	 * If no description carries link references, nothing is applied, even when ordinary link
	 * descriptions are present.
	 */
	public void retrieveAssociations(String guid) {
		List<ProCloudServerLinkDescription> linkDescriptions = restClient.createGet("/am/linkedresources/{guid}/", guid)
				.execute(ProCloudServerLinkedResourcesWrapper.class).getPayload().getLinksInformation();

		Map<String, String> linkReferenceMap = getLinkReferenceMap(linkDescriptions);
		if (linkReferenceMap != null) {
			addLinks(linkDescriptions, linkReferenceMap);
		}
	}

	@Nullable
	private Map<String, String> getLinkReferenceMap(List<ProCloudServerLinkDescription> linkDescriptions) {
		for (ProCloudServerLinkDescription linkDescription : linkDescriptions) {
			if (isReferenceMap(linkDescription)) {
				return linkDescription.getLinkReferences();
			}
		}
		return null;
	}

	private boolean isReferenceMap(ProCloudServerLinkDescription linkDescription) {
		return linkDescription.getLinkReferences() != null;
	}

	private void addLinks(List<ProCloudServerLinkDescription> linkDescriptions,
			Map<String, String> linkReferenceMap) {
		Map<Field<?>, List<String>> fieldValueMap = new HashMap<>();
		for (ProCloudServerLinkDescription linkDescription : linkDescriptions) {
			if (!isReferenceMap(linkDescription)) {
				addToFieldValueMap(linkReferenceMap, fieldValueMap, linkDescription);
			}
		}
		applyValues(fieldValueMap);
	}

	private void addToFieldValueMap(Map<String, String> linkReferenceMap, Map<Field<?>, List<String>> fieldValueMap,
			ProCloudServerLinkDescription linkDescription) {
		// The identity is a plain concatenation, so type "A" with direction "B" looks up the field
		// "AB".
		String linkFieldIdentity = linkDescription.getType() + linkDescription.getLinkDirection();
		Field<?> linkField = schema.getFieldByIdentity(linkFieldIdentity);
		// A link id missing from the reference map adds a null target.
		String linkTargetId = linkReferenceMap.get(linkDescription.getLinkId());
		// Links for the same field accumulate in one list in response order.
		if (fieldValueMap.containsKey(linkField)) {
			List<String> targets = fieldValueMap.get(linkField);
			targets.add(linkTargetId);
			fieldValueMap.put(linkField, targets);
		} else {
			List<String> targets = new ArrayList<>();
			targets.add(linkTargetId);
			fieldValueMap.put(linkField, targets);
		}
	}

	/**
	 * Each field receives its whole target list in a single conversion.
	 */
	private void applyValues(Map<Field<?>, List<String>> fieldValueMap) {
		for (Map.Entry<Field<?>, List<String>> entry : fieldValueMap.entrySet()) {
			conversion.convert(entry.getValue()).applyTo(entry.getKey());
		}
	}

}

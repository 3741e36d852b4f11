package com.selvovo.connector.whitehat.sentinel.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.convert.SentinelToEntityValueConverter;
import com.selvovo.connector.whitehat.sentinel.model.SentinelCollection;
import com.selvovo.connector.whitehat.sentinel.model.SentinelConvertableModel;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelFieldBuilders;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelFields;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists every object of the searched type. Vulnerabilities are handed on oldest modification first; assets in the
 * order the server lists them. Assets are summarised by their name, vulnerabilities by their class.
 */
public class SentinelCollectionSearchOperation extends SearchArtifactOperation {

	/**
	 * Both summary fields map to the artifact summary and differ only in the model value source,
	 * "label" for assets and "class" for vulnerabilities.
	 */
	private static final Field<String> ASSET_SUMMARY = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY)
			.property(SentinelToEntityValueConverter.MODEL_VALUE_SOURCE, "label").create();

	private static final Field<String> VULNERABILITY_SUMMARY = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY)
			.property(SentinelToEntityValueConverter.MODEL_VALUE_SOURCE, "class").create();

	/**
	 * One formatted id field is shared by every type, so all results carry it the same way.
	 */
	private static final Field<String> FORMATTED_ID = SentinelFieldBuilders.formattedId().create();

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// The type is matched by its id only, so its label plays no part in choosing the endpoint.
		ValueWithLabel type = searchDefinition.getAttributeChecked(SentinelDefineCollectionSearch.TYPE);
		String typeId = type.getId();
		if (SentinelFieldBuilders.DAST_ASSET.getId().equals(typeId)) {
			visit(type, list("/site", SentinelCollection.Sites.class), ASSET_SUMMARY, visitor);
		} else if (SentinelFieldBuilders.SAST_ASSET.getId().equals(typeId)) {
			visit(type, list("/application", SentinelCollection.Applications.class), ASSET_SUMMARY, visitor);
		} else if (SentinelFieldBuilders.DAST_VULNERABILITY.getId().equals(typeId)) {
			// Vulnerabilities are sorted only after the whole collection has been fetched; assets
			// skip the sort and keep the server's order.
			visit(type, byModification(list("/vuln", SentinelCollection.DastVulnerabilities.class)),
					VULNERABILITY_SUMMARY, visitor);
		} else if (SentinelFieldBuilders.SAST_VULNERABILITY.getId().equals(typeId)) {
			visit(type, byModification(list("/source_vuln", SentinelCollection.SastVulnerabilities.class)),
					VULNERABILITY_SUMMARY, visitor);
		} else {
			// Any type id other than the four known ones fails the search before any request is
			// sent.
			throw new ConnectorException("Unsupported artifact type " + typeId);
		}
	}

	private List<? extends SentinelConvertableModel> list(String path,
			Class<? extends SentinelCollection<? extends SentinelConvertableModel>> collectionType) {
		// A single GET fetches the whole collection, and its payload's list is used as it comes.
		return client.createGet(path).execute(collectionType).getPayload().getCollection();
	}

	/**
	 * The server writes modification times as ISO 8601 text, which sorts in time order; missing ones come first.
	 */
	private static List<SentinelConvertableModel> byModification(List<? extends SentinelConvertableModel> models) {
		// The sort works on a copy, so the fetched list is never changed and a read-only list can
		// still be sorted.
		List<SentinelConvertableModel> sorted = new ArrayList<>(models);
		// This is a plain text comparison, so it only gives time order while every value uses the
		// same format and offset. Missing values come first. Equal values keep their fetched order
		// because List.sort is stable.
		sorted.sort(Comparator.comparing(model -> model.getString("modified"),
				Comparator.nullsFirst(Comparator.naturalOrder())));
		return sorted;
	}

	private void visit(ValueWithLabel type, List<? extends SentinelConvertableModel> models, Field<String> summary,
			SearchResultVisitor visitor) {
		for (SentinelConvertableModel model : models) {
			// A new builder is made for each model, so attributes of one result never carry over
			// into the next.
			PartialArtifactBuilder result = partialArtifactBuilder(SentinelFields.REVISION, summary, FORMATTED_ID);
			// Every result gets the searched type, with both its id and its label, from the search
			// definition.
			result.setAttribute(ArtifactFields.TYPE, type);
			visitor.accept(SentinelToEntityValueConverter.convert(conversions, model, result));
		}
	}
}

/*
 * Fetches the link-type shape from the server and turns each allowed link type name into two
 * read-only multi-value link field builders, one for incoming links and one for outgoing links.
 * retrieveLinkFieldBuildersFromServer runs the whole chain: it does the GET, finds the property
 * named "type", then expands that property's allowed values. The only state is the REST client, so
 * every call queries the server again.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerFieldAttributes;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerOslcProperty;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceShapeWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class retrieves the link field schema from the server's /am/rs/linktype/ REST endpoint.
 */
public class ProCloudServerSchemaLinkRetriever {

	/**
	 * The direction text becomes a suffix of both the label and the identity of each link field.
	 */
	private enum LinkDirection {
		INCOMING("Incoming"), OUTGOING("Outgoing");
		private final String direction;

		private LinkDirection(String direction) {
			this.direction = direction;
		}

		String getDirection() {
			return direction;
		}
	}

	private final RestClient restClient;

	public ProCloudServerSchemaLinkRetriever(RestClient restClient) {
		this.restClient = restClient;
	}

	/** 
	 * Retrieves List of ArtifactLinkCollectionFieldBuilder objects representing the link fields for the given ResourceShape
	 */
	public List<ArtifactLinkCollectionFieldBuilder> retrieveLinkFieldBuildersFromServer() {
		// One GET per call, with no caching between calls.
		ProCloudServerResourceShapeWrapper resourceShapeWrapper = restClient.doGet("/am/rs/linktype/",
				ProCloudServerResourceShapeWrapper.class);

		List<ProCloudServerOslcProperty> resourceShape = resourceShapeWrapper.getResourceShape();

		ProCloudServerOslcProperty linkTypesProperty = getLinkTypeProperty(resourceShape);

		return convertLinkTypesToFieldBuilders(linkTypesProperty);
	}

	/**
	 * Returns the first property whose field name is exactly "type". If the shape has no such
	 * property, a ConnectorException is thrown instead of an empty list being returned.
	 */
	private ProCloudServerOslcProperty getLinkTypeProperty(List<ProCloudServerOslcProperty> resourceShape) {
		for (ProCloudServerOslcProperty property : resourceShape) {
			ProCloudServerFieldAttributes fieldDetails = property.getFieldDetails();
			if (fieldDetails != null && Objects.equals(fieldDetails.getName(), "type")) {
				return property;
			}
		}

		throw new ConnectorException("Unable to locate list of link types on server.");
	}

	private List<ArtifactLinkCollectionFieldBuilder> convertLinkTypesToFieldBuilders(
			ProCloudServerOslcProperty linkTypesProperty) {
		List<ArtifactLinkCollectionFieldBuilder> linkFieldBuilders = new ArrayList<>();
		ProCloudServerFieldAttributes fieldDetails = linkTypesProperty.getFieldDetails();

		if (fieldDetails != null) {
			// Every allowed value yields an incoming builder followed by an outgoing builder, so n
			// link types produce 2n fields.
			for (String linkTypeName : fieldDetails.getAllowedValues()) {
				linkFieldBuilders.add(createLinkField(linkTypeName, LinkDirection.INCOMING));
				linkFieldBuilders.add(createLinkField(linkTypeName, LinkDirection.OUTGOING));
			}
		}

		return linkFieldBuilders;
	}

	/**
	 * Example: for link type "Dependency" the label is "Dependency Incoming", with a space, and
	 * the identity is "DependencyIncoming", without one.
	 */
	private ArtifactLinkCollectionFieldBuilder createLinkField(String linkTypeName, LinkDirection direction) {
		return Fields.newMultiValueArtifactLinkField()
				.label(linkTypeName + " " + direction.getDirection())
				.identity(linkTypeName + direction.getDirection())
				.readOnly();
	}
}

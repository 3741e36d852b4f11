/*
 * Assembles field lists for one artifact type, which the constructor resolves from the schema
 * scope's TYPE attribute. retrieveSchema combines fixed well-known builders, the extra fields for
 * elements and packages, and the supported properties fetched from /am/rs/resource/, then creates
 * the fields. retrieveCreationSchema uses /am/rs/cfresource/ plus parent and type.
 * retrieveQueryLanguageSchema converts the resource shape with the query-language flag set. Each
 * method makes its own REST requests through the shared client.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldConverter;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerOslcProperty;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceShapeWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ProCloudServerSchemaRetriever {

	private final ProCloudServerArtifactType type;
	private final RestClient restClient;

	public ProCloudServerSchemaRetriever(ArtifactSchemaScope artifactSchemaScope, RestClient restClient) {
		this.type = ProCloudServerArtifactType.getChecked(artifactSchemaScope
				.getAttributeChecked(ProCloudServerArtifactSchemaScope.TYPE));
		this.restClient = restClient;
	}

	public List<Field<?>> retrieveSchema(ArtifactRepository repository) {
		// Builders are collected first and created only at the end, so the diagram step can still
		// change any of them.
		List<FieldBuilder<?, ?>> fieldBuilders = new ArrayList<>();
		// add required fields
		fieldBuilders.add(ProCloudServerFieldBuilders.parent().readOnly());

		// add type information
		fieldBuilders.add(ProCloudServerFieldBuilders.type().readOnly());

		// the formatted id is read-only
		fieldBuilders.add(ProCloudServerFieldBuilders.formattedId().readOnly());

		// add processing fields
		fieldBuilders.add(ProCloudServerFieldBuilders.revision());
		// Unlike parent, type and formatted id, the comments builder is not set read-only here.
		fieldBuilders.add(ProCloudServerFieldBuilders.comments());

		// Element and package types also get the children, tag and link fields, which adds a GET
		// to the link-type endpoint.
		if (type.isElement() || type.isPackage()) {
			addElementAndPackageOnlyFields(repository, fieldBuilders);
		}

		// now add all fields from server dynamically.
		fieldBuilders.addAll(retrieveFieldBuildersFromServer("/am/rs/resource/", false));

		// For diagram types, readOnly() is called on every builder collected so far, including the
		// server fields and the diagram field. The return value is ignored, so this relies on each
		// builder being changed in place.
		if (type.isDiagram()) {
			fieldBuilders.add(ProCloudServerFieldBuilders.diagram());
			fieldBuilders.forEach(FieldBuilder::readOnly);
		}

		return fieldBuilders
				.stream()
				.map(FieldBuilder::create)
				.collect(Collectors.toList());
	}

	private void addElementAndPackageOnlyFields(ArtifactRepository repository, List<FieldBuilder<?, ?>> fieldBuilders) {
		fieldBuilders.add(ProCloudServerFieldBuilders.children());
		fieldBuilders.addAll(ProCloudServerFieldBuilders.getTagFieldBuilders(repository));

		ProCloudServerSchemaLinkRetriever linkRetriever = new ProCloudServerSchemaLinkRetriever(restClient);
		fieldBuilders.addAll(linkRetriever.retrieveLinkFieldBuildersFromServer());
	}

	/**
	 * Keeps a property only if the converter supports it and the type filter accepts it, then
	 * drops any null conversion results. The filter holds no state, so building a new one for each
	 * property changes nothing.
	 */
	private List<FieldBuilder<?, ?>> retrieveFieldBuildersFromServer(String url, boolean isQueryLanguage) {
		ProCloudServerResourceShapeWrapper resourceShapeWrapper = restClient.doGet(url,
				ProCloudServerResourceShapeWrapper.class);
		List<ProCloudServerOslcProperty> resourceShape = resourceShapeWrapper.getResourceShape();

		List<FieldBuilder<?, ?>> fields = new ArrayList<FieldBuilder<?, ?>>();
		fields.addAll(resourceShape
				.stream()
				.filter(ProCloudServerFieldConverter::isSupported)
				.filter(property -> (new ProCloudServerIsFieldInTypesSchema()).test(property, type))
				.map(property -> ProCloudServerFieldConverter.convert(property, isQueryLanguage))
				.filter(Objects::nonNull)
				.collect(Collectors.toList()));
		return fields;
	}

	/**
	 * Server fields come first, then parent and type. Here the parent builder gets no readOnly()
	 * call, while type is still read-only.
	 */
	public List<Field<?>> retrieveCreationSchema() {
		List<Field<?>> fields = new ArrayList<Field<?>>();

		fields.addAll(retrieveFieldBuildersFromServer("/am/rs/cfresource/", false).stream()
				.map(FieldBuilder::create)
				.collect(Collectors.toList()));

		fields.add(ProCloudServerFieldBuilders.parent().create());
		fields.add(ProCloudServerFieldBuilders.type().readOnly().create());
		return fields;
	}

	/**
	 * Uses the same endpoint as retrieveSchema but sets the query-language flag and adds none of
	 * the well-known builders.
	 */
	public List<Field<?>> retrieveQueryLanguageSchema() {
		return retrieveFieldBuildersFromServer("/am/rs/resource/", true).stream()
				.map(FieldBuilder::create)
				.collect(Collectors.toList());
	}

}

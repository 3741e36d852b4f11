/*
 * Turns ProCloudServer resources found by a search into partial artifacts and hands them to a
 * visitor. A resource is passed on only when its resource type and DC terms type are supported and
 * its title property has a non-null value. The builder carries the shared revision and formatted
 * ID fields plus a title field looked up for the artifact type. A configurator built with the
 * injected conversions then fills the builder.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldBuilders;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import javax.inject.Inject;

/**
 * Search for artifacts base class.
 * 
 */
public abstract class ProCloudServerSearchArtifactOperation extends SearchArtifactOperation {

	/**
	 * Built once and shared by every search; only the title field varies, so it is resolved per
	 * call.
	 */
	private static final Field<Revision> REVISION = ProCloudServerFieldBuilders.revision().create();
	private static final Field<String> FORMATTED_ID = ProCloudServerFieldBuilders.formattedId().create();

	/* -- injected -- */
	@Inject
	private ArtifactService artifactService;

	@Inject
	private Conversions conversions;

	protected void accept(ProCloudServerResource resource, SearchArtifactOperation.SearchResultVisitor visitor,
			ValueWithLabel type) {

		// The && short-circuits, so the title is only read for resources of a supported type.
		if (ProCloudServerArtifactType.isSupported(resource.getResourceType(), resource.getDcTermsType())
				&& resourceHasTitle(resource)) {
			PartialArtifactBuilder partialArtifactBuilder = getPartialArtifactBuilder(type);
			// A new configurator is made for each accepted resource, so no state carries over
			// between resources.
			new ProCloudServerPartialArtifactConfigurator(conversions).configurePartialArtifact(resource,
					partialArtifactBuilder);
			visitor.accept(partialArtifactBuilder);
		}
	}

	private boolean resourceHasTitle(ProCloudServerResource resource) {
		// A title property whose value is null counts as no title, and the resource is skipped.
		return resource.getProperty(ProCloudServerFieldTemplates.TITLE.getIdentity()).getValue() != null;
	}

	private PartialArtifactBuilder getPartialArtifactBuilder(ValueWithLabel type) {
		// Which title field applies depends on the type, so artifactService looks it up on every
		// call.
		Field<String> title = ProCloudServerPartialArtifactConfigurator.getTitleField(artifactService, type);
		return partialArtifactBuilder(REVISION, title, FORMATTED_ID);
	}

}

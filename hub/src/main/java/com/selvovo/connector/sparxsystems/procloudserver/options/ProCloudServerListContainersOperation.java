/*
 * Lists the container-type children of a Pro Cloud Server resource as container links, fetched
 * over REST. With no parent, it queries the root endpoint and uses the first root that has an
 * identifier. With a parent, it reads the identifier attribute from the parent link's target. In
 * both cases it fetches that resource's nested resources, keeps only supported container types,
 * and turns each into a link. The link's handle holds the resource's GUID and its summary holds
 * the title. All lookups go through the injected REST client, so it must be set before any listing
 * call.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerQueryWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceProperty;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactHandleSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerListContainersOperation extends ListContainerOperation {

	@Inject
	private RestClient restClient;

	/**
	 * The field argument is not read. A top-level listing returns an empty list, not null, when no
	 * root carries an identifier.
	 */
	@Override
	protected @Nullable List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
		String identifier;
		if (parent == null) {
			List<ProCloudServerResource> modelRoots = retrieveRootResources();
			// Only the first root with a non-null identifier counts. With roots whose identifiers
			// are [null, "A", "B"], the children of "A" are listed and "B" is ignored.
			Optional<String> modelRootId = modelRoots.stream() //
					.map(modelRoot -> modelRoot.getProperty("identifier").getValue()) //
					.filter(Objects::nonNull) //
					.findFirst();
			if (modelRootId.isEmpty()) {
				return new ArrayList<>();
			}
			identifier = modelRootId.get();
		} else {
			// A non-null parent must have a target carrying the IDENTIFIER attribute, or this
			// throws.
			identifier = Preconditions.checkNotNull(parent.getTarget())
					.getAttributeChecked(ProCloudServerFieldTemplates.IDENTIFIER);
		}

		// Unsupported children are dropped first because from throws for them; only types whose
		// isContainer is true are kept.
		return retrieveChildResources(identifier).stream() //
				.filter(resource -> ProCloudServerArtifactType.isSupported(resource.getResourceType(),
						resource.getDcTermsType())) //
				.filter(child -> ProCloudServerArtifactType
						.from(Preconditions.checkNotNull(child.getResourceType()), child.getDcTermsType()).isContainer()) //
				.map(this::convertResourceToContainer) //
				.collect(Collectors.toList());

	}

	private ContainerLink convertResourceToContainer(ProCloudServerResource resource) {
		// The GUID is read from the child's IDENTIFIER property and stored as the handle's only
		// attribute.
		String guid = resource.getProperty(ProCloudServerFieldTemplates.IDENTIFIER.getIdentity()).getValue();

		ArtifactHandle handle = newHandleBuilder().setAttribute(ProCloudServerArtifactHandleSchema.GUID, guid).create();

		ProCloudServerResourceProperty titleProperty = resource.getProperty("title");
		// A missing title becomes an empty summary; newlines become spaces so the summary stays on
		// one line, "a\nb" giving "a b".
		String title = titleProperty.getValue() == null ? "" : Preconditions.checkNotNull(titleProperty.getValue());
		ContainerLinkBuilder builder = newContainerLinkBuilder().target(handle).summary(title.replace("\n", " "));
		return builder.create();
	}

	/**
	 * Substitutes the GUID into the path template and issues one GET for that resource's direct
	 * nested resources.
	 */
	private List<ProCloudServerResource> retrieveChildResources(String guid) {
		// Results without a resource are skipped.
		return restClient.createGet("/am/nestedresources/{guid}/", guid) //
				.execute(ProCloudServerQueryWrapper.class).getPayload().getResultList().stream() //
				.filter(result -> result.getResource() != null) //
				.map(result -> result.getResource()) //
				.collect(Collectors.toList());
	}

	/**
	 * The query takes no parameters, so the server's result order decides which root is listed.
	 */
	private List<ProCloudServerResource> retrieveRootResources() {
		// As in the child lookup, results without a resource are skipped.
		return restClient.createGet("/am/qc/") //
				.execute(ProCloudServerQueryWrapper.class).getPayload().getResultList().stream() //
				.filter(result -> result.getResource() != null) //
				.map(result -> result.getResource()) //
				.collect(Collectors.toList());
	}

}

/*
 * Builds the REST export forms of state data: an artifact association becomes a
 * RestArtifactAssociation whose fields are all strings, and each repository becomes a
 * RestRepositoryHandle holding its location and serialized handle. Handles are serialized here,
 * while the artifact and logical artifact are already strings in the export model and are copied
 * as they are. These are the same string fields that ArtifactAssociationConverter reads on import.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.ArtifactRepositoryHandleSerializer;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.state.transfer.export.ArtifactAssociationExportModel;
import com.selvovo.hub.state.transfer.export.AssociatedArtifactExportModel;
import com.selvovo.services.rest.model.RestArtifactAssociation;
import com.selvovo.services.rest.model.RestAssociatedArtifact;
import com.selvovo.services.rest.model.RestRepositoryHandle;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactAssociationExportConverter {

	private final ArtifactHandleSerializer handleSerializer;
	private final ArtifactRepositoryHandleSerializer artifactRepositoryHandleSerializer;

	@Inject
	ArtifactAssociationExportConverter(ArtifactHandleSerializer handleSerializer,
			ArtifactRepositoryHandleSerializer artifactRepositoryHandleSerializer) {
		this.handleSerializer = handleSerializer;
		this.artifactRepositoryHandleSerializer = artifactRepositoryHandleSerializer;
	}

	public RestArtifactAssociation toRestArtifactAssociation(ArtifactAssociationExportModel model) {
		List<RestAssociatedArtifact> restAssociatedArtifacts = model.getAssociatedArtifacts().stream()
				.map(this::toRestAssociatedArtifact)
				.collect(Collectors.toList());

		return new RestArtifactAssociation(restAssociatedArtifacts);
	}

	public List<RestRepositoryHandle> toRestRepositoryHandle(List<ArtifactRepository> repositories) {
		return repositories.stream().map(this::toRestRepositoryHandle).collect(Collectors.toList());
	}

	private RestRepositoryHandle toRestRepositoryHandle(ArtifactRepository artifactRepository) {
		// The location attribute is read with getAttributeChecked and turned into a string,
		// followed by the serialized repository handle.
		return new RestRepositoryHandle(artifactRepository.getAttributeChecked(RepositoryFields.LOCATION).toString(),
				artifactRepositoryHandleSerializer.serialize(artifactRepository.toHandle()));
	}

	private RestAssociatedArtifact toRestAssociatedArtifact(AssociatedArtifactExportModel model) {
		String serializedHandle = handleSerializer.serialize(model.getHandle());
		// Absent optional values become null in the REST object, and the import side treats null
		// as absent.
		String serializedArtifact = model.getArtifact().orElse(null);
		String serializedLogicalArtifact = model.getLogicalArtifact().orElse(null);
		List<String> serializedProcessFlags = model.getProcessFlags().map(this::serializeProcessFlags).orElse(null);

		return new RestAssociatedArtifact(serializedHandle, serializedArtifact, serializedLogicalArtifact,
				serializedProcessFlags);
	}

	/**
	 * An absent flag set and an empty one both end up null, so the export never emits an empty
	 * flag list. Each flag is written with toString.
	 */
	@Nullable
	private List<String> serializeProcessFlags(EnumSet<ProcessFlag> flags) {
		List<String> serializedFlags = flags.stream().map(ProcessFlag::toString).collect(Collectors.toList());
		if (serializedFlags.isEmpty()) { // an empty list is converted to null
			return null;
		}
		return serializedFlags;
	}
}

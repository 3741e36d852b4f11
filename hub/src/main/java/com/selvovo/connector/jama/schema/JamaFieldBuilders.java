package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.jama.JamaConstants;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryStateOperation;

public class JamaFieldBuilders {
	/**
	 * Creates a component field builder with details such as container type id, and required target type id.
	 * 
	 * @param repositoryState
	 * @return builder for a component field.
	 */
	public static ContainerLinkFieldBuilder createComponentFieldBuilder(RepositoryState repositoryState) {
		// The component type id comes from repository state; a missing entry passes null into the
		// property and the target constraint.
		String componentTypeId = repositoryState.get(JamaRetrieveRepositoryStateOperation.COMPONENT_API_ID);
		// Only targets whose type equals the component type id are accepted, and options depend on
		// the chosen artifact type.
		return Fields.newContainerLinkField() //
				.mapsTo(JamaFieldTemplates.COMPONENT) //
				.dependsOn(JamaFields.TYPE) //
				.property(JamaConstants.CONTAINER_TYPE_ID, componentTypeId) //
				.requiresTargetAttributeValue(ArtifactFields.TYPE, componentTypeId);
	}

	/**
	 * Creates a set field builder with details such as container type id.
	 * 
	 * @param repositoryState
	 * @return builder for a set field.
	 */
	public static ContainerLinkFieldBuilder createSetFieldBuilder(RepositoryState repositoryState) {
		String setTypeId = repositoryState.get(JamaRetrieveRepositoryStateOperation.SET_API_ID);
		// Unlike the component field, this has no dependency on the artifact type.
		return Fields.newContainerLinkField() //
				.mapsTo(JamaFieldTemplates.SET) //
				.property(JamaConstants.CONTAINER_TYPE_ID, setTypeId) //
				.requiresTargetAttributeValue(ArtifactFields.TYPE, setTypeId);
	}

	/**
	 * Creates a parent field builder with a container type id.
	 * 
	 * @param repositoryState
	 * @return builder for a parent field.
	 */
	public static ContainerLinkFieldBuilder createParentContainerFieldBuilder(RepositoryState repositoryState) {
		String folderTypeId = repositoryState.get(JamaRetrieveRepositoryStateOperation.FOLDER_API_ID);
		// No target type constraint is applied, only the folder container type property.
		return Fields.newContainerLinkField().mapsTo(JamaFieldTemplates.REQUIREMENT_PARENT).property(
				JamaConstants.CONTAINER_TYPE_ID, folderTypeId);
	}

	/**
	 * Create attachments field builder based on the attachment scanning setting.
	 * 
	 * @param repositoryState
	 * @return builder for attachments field.
	 */
	public static final AttachmentCollectionFieldBuilder createAttachmentsFieldBuilder(
			RepositoryState repositoryState) {
		AttachmentCollectionFieldBuilder builder = Fields.newAttachmentsField().identity("$attachments").readOnly();
		// Unboxing throws NullPointerException if repository state has no value for the scanning
		// setting.
		if (repositoryState.get(JamaRetrieveRepositoryStateOperation.SCANS_ATTACHMENTS)) {
			// When scanning is on, attachments need content that is not empty.
			builder.nonEmptyContent();
		}
		return builder;
	}

}

package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityCreateWorkItemResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldProperties;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pushes changed link fields to the server; the containedBy link is applied separately through a
 * move command rather than an edit.
 */
class IntegrityArtifactLinkUpdater {

	private final ArtifactRepository repository;
	private final SoapClient soapClient;
	private final Conversions conversions;

	private static final Logger LOGGER = LoggerFactory.getLogger(IntegrityArtifactLinkUpdater.class);

	IntegrityArtifactLinkUpdater(SoapClient soapClient, ArtifactRepository repository, Conversions conversions) {
		this.repository = repository;
		this.soapClient = soapClient;
		this.conversions = conversions;
	}

	/**
	 * <p>
	 * Synchronize artifact links with the server by invoking the PTC's artifact links SOAP API.
	 * </p>
	 */
	void updateArtifactLinks(Entity entity, Long artifactId, Set<Field<?>> changedFields) {
		ToModelValueConversion forEntity = conversions.forEntity(entity);

		// Find all changed artifact link fields and apply to server.
		List<Field<?>> changedArtifactLinkFields = getArtifactLinkFields(changedFields);
		// An empty edit command is never sent, so no server call happens when no ordinary link
		// field changed.
		if (!changedArtifactLinkFields.isEmpty()) {
			updateStandardArtifactLinks(changedArtifactLinkFields, forEntity, artifactId);
		}

		// Treat "containedBy" field with special care...must be updated using "moveContent" CLI command.
		if (hasChangedFieldTemplate(changedFields, IntegrityFieldTemplates.CONTAINED_BY)) {
			// Runs after the ordinary link edit, so a move always follows any edit of the other
			// link fields.
			String parentId = forEntity.convertValueOf(IntegrityFieldTemplates.CONTAINED_BY).to(String.class);

			// Without a containing item, the document is used as the parent.
			if (Strings.isNullOrEmpty(parentId)) {
				parentId = forEntity.convertValueOf(IntegrityFieldTemplates.DOCUMENT).to(String.class);
			}

			// Fails before any move command is built when neither containedBy nor the document
			// yields a value; an empty document id still passes this check.
			updateContainedByLink(Preconditions.checkNotNull(parentId, "Item " + artifactId
					+ " must always have a parent"), artifactId);
		}
	}

	private void updateContainedByLink(String parentId, Long artifactId) {
		// Invoke "moveContent" command to move item under the new parent.
		IntegrityCommandBuilder moveContentCommand = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository,
				"movecontent").withParent(parentId).withSelection(String.valueOf(artifactId));
		updateStandardArtifactLinks(moveContentCommand.create());
	}

	/**
	 * Update artifact links.
	 * 
	 * @param changedArtifactLinkFields
	 *            Changed artifact link fields.
	 * @param forEntity
	 *            Artifact link conversions for the given artifact.
	 * @param artifactId
	 *            Artifact boasting the changed artifact links.
	 */
	private void updateStandardArtifactLinks(List<Field<?>> changedArtifactLinkFields,
			ToModelValueConversion forEntity, Long artifactId) {
		// All changed link fields go into one editissue call on the artifact, so they succeed or
		// fail together.
		IntegrityCommandBuilder standardArtifactsCommand = IntegrityCommandBuilder
				.newIntegrityCommandBuilder(repository, "editissue").withSelection(String.valueOf(artifactId));

		for (Field<?> artifactLinkField : changedArtifactLinkFields) {
			String targetIds = forEntity.convertValueOf(artifactLinkField).to(String.class);
			// A null value skips clearing the paired targets but is still written, so the link
			// field is cleared on this artifact.
			if(targetIds != null) {
				prepareTargetArtifactForUpdate(artifactLinkField, targetIds);
			}
			// Paired fields on the targets are already cleared at this point, because each clear
			// is its own server call made before this edit is sent.
			standardArtifactsCommand.withField(artifactLinkField, targetIds);
		}

		updateStandardArtifactLinks(standardArtifactsCommand.create());
	}

	/**
	 * Only when the paired field holds a single value is it cleared on each target first, for
	 * example ids "12,15" clear it on items 12 and 15.
	 */
	private void prepareTargetArtifactForUpdate(Field<?> field, String targetIds) {
		String pairedFieldId = field.getProperty(IntegrityFieldProperties.PAIRED_FIELD_PROPERTY_KEY);
		Boolean pairedFieldMultiValue = field
				.getProperty(IntegrityFieldProperties.PAIRED_FIELD_MULTI_VALUE_PROPERTY_KEY);

		if (pairedFieldId != null && Boolean.FALSE.equals(pairedFieldMultiValue)) {
			// The ids are split on commas without trimming, so the value must hold no spaces
			// around the ids.
			Arrays.stream(targetIds.split(",")).forEach(id -> nullifyLinkFieldOnTargetItem(pairedFieldId, id));
		}
	}

	private void updateStandardArtifactLinks(IntegrityCommandRequest integrityCommandRequest) {
		soapClient.doCall("2009/Generic/", IntegrityCreateWorkItemResponse.class,
				integrityCommandRequest);
	}

	/**
	 * Nullify the link field on the given targetId's corresponding target artifact.
	 * 
	 * @param pairedField
	 *            The link field to nullify.
	 * @param targetId
	 *            The target artifact's id.
	 */
	private void nullifyLinkFieldOnTargetItem(String pairedField, String targetId) {
		// An empty string is sent as the field value to clear the link on the target.
		IntegrityCommandRequest updateRequest = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository,
				"editissue").withSelection(targetId).withField(pairedField, "").create();
		try {
			soapClient.doCall("2009/Generic/", IntegrityCreateWorkItemResponse.class, updateRequest);
		}
		catch (ArtifactNotFoundException e) {
			// A target that no longer exists has nothing to clear, so this case is logged and
			// skipped while other failures propagate.
			LOGGER.debug("Tried to nullify link field on deleted work item. Ignoring.");
		}
	}

	private List<Field<?>> getArtifactLinkFields(Set<Field<?>> changedFields) {
		// Keeps only changed fields of the ArtifactLink type and drops containedBy, which is
		// applied by the move command instead.
		return changedFields.stream().filter(FieldPredicates.ofType(ArtifactLink.class)).
                // Screen out potentially new containedBy value
						filter(FieldPredicates.not(FieldPredicates.fieldTemplate(IntegrityFieldTemplates.CONTAINED_BY))).
						collect(Collectors.toList());
	}

	private boolean hasChangedFieldTemplate(Set<Field<?>> changedFields, FieldTemplate<?> template) {
		return changedFields.stream().anyMatch(FieldPredicates.fieldTemplate(template));
	}
}

/*
 * Base operation for reading one artifact. It takes type and project from the handle, builds a
 * schema scope and a working copy, and fetches the model object through
 * QaSymphonyArtifactRetriever. It then fills the working copy in a fixed order: revision,
 * type-specific fields from the subclass's convertByType, properties matched to schema fields,
 * payload attributes whose keys match schema field identities, and finally comments and
 * attachments. Subclasses share the injected clientProvider and profile. They also share the
 * setAttribute helpers, which skip fields the profile excludes.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.convert.fields.QaSymphonyContainerLinkFieldConverter;
import com.selvovo.connector.qasymphony.qtestmanager.crud.util.QaSymphonyArtifactRetriever;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyModelObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyProperty;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class QaSymphonyRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	QaSymphonyClientProvider clientProvider;

	@Inject
	ArtifactFieldProfile profile;

	/**
	 * Declared final, so subclasses can only change behaviour through convertByType.
	 */
	@Override
	protected final Artifact retrieveArtifact(ArtifactHandle handle) {
		final ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);
		final ValueWithLabel project = handle.getAttributeChecked(ArtifactFields.PROJECT);
		final ArtifactSchemaScope scope = scope(handle, project);
		final ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope, handle);
		// Scope is built from the handle's project and type, so the working copy's schema matches
		// that type in that project; it holds the handle's values (ID, parent test run ID).
		return retrieveModelObjectAndConvertToArtifact(handle, type, workingCopy);
	}

	/**
	 * The id is taken from the handle, not from the fetched payload, and is passed to
	 * convertByType.
	 */
	@VisibleForTesting
	Artifact retrieveModelObjectAndConvertToArtifact(ArtifactHandle handle, ValueWithLabel type,
			ArtifactWorkingCopy workingCopy) {

		final QaSymphonyModelObject modelObject = QaSymphonyArtifactRetriever.retrieveModelObject(handle,
				clientProvider);
		final Long id = handle.getAttributeChecked(QaSymphonyFieldTemplates.ID);
		return convertBuilderToWorkingCopy(workingCopy, type, id, modelObject).toArtifact();
	}

	private ArtifactWorkingCopy convertBuilderToWorkingCopy(ArtifactWorkingCopy workingCopy,
			ValueWithLabel type, Long id,
			QaSymphonyModelObject qaSymphonyModelObject) {
		final QaSymphonyObject payload = qaSymphonyModelObject.getPayload();
		final ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
		Map<String, Object> nonPropertyFields = payload.getAttributes();
		Schema schema = workingCopy.getSchema();

		// ensure we set revision if available
		conversion.convert(qaSymphonyModelObject).applyTo(ArtifactFields.REVISION);

		// Properties and remaining attributes are converted after convertByType, so they act on
		// the same field again whenever a property id or attribute key matches that field's
		// identity.
		convertByType(type, id, payload, conversion, nonPropertyFields, workingCopy);
		payload.getProperties().stream()
				.forEach((property) -> convertProperty(schema, conversion, property));
		convertRemainingNonPropertyFields(nonPropertyFields, schema, conversion);
		setAttachmentsAndCommentsIfApplicable(schema, conversion, qaSymphonyModelObject);
		return workingCopy;
	}

	/**
	 * Each subclass maps the payload values that belong to its object type. nonPropertyFields is
	 * the payload's own attribute map.
	 */
	abstract void convertByType(ValueWithLabel type, Long id, QaSymphonyObject payload,
			ToEntityValueConversion conversion, Map<String, Object> nonPropertyFields,
			ArtifactWorkingCopy artifactWorkingCopy);

	/**
	 * Only attributes whose key equals a schema field identity are applied; all other keys are
	 * ignored. For example, "submitted_date" takes effect only through the defect subclass reading
	 * it directly.
	 */
	private void
			convertRemainingNonPropertyFields(Map<String, Object> nonPropertyFields, Schema schema,
					ToEntityValueConversion conversion) {
		schema.getFields().stream()
				.filter((schemaField) -> nonPropertyFields.containsKey(schemaField.getIdentity()))
				.forEach((schemaField) -> setAttribute(conversion, schemaField,
						nonPropertyFields.get(schemaField.getIdentity())));
	}

	/**
	 * Each of the two fields is handled only if the working copy's schema declares it.
	 */
	private void setAttachmentsAndCommentsIfApplicable(Schema schema, ToEntityValueConversion conversion,
			QaSymphonyModelObject modelObject) {
		// handle comments and attachments
		if (schema.hasField(ArtifactFields.COMMENTS)) {
			setAttribute(conversion, ArtifactFields.COMMENTS, modelObject.getComments());
		}
		if (schema.hasField(ArtifactFields.ATTACHMENTS)) {
			convertAttachments(modelObject, conversion);
		}
	}

	/**
	 * An empty attachment list leaves the field untouched, and so does a profile that excludes
	 * attachments.
	 */
	private void convertAttachments(QaSymphonyModelObject modelObject, ToEntityValueConversion conversion) {
		final List<QaSymphonyAttachment> attachments = modelObject.getAttachments();
		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS) && !attachments.isEmpty()) {
			conversion.convert(attachments).applyTo(ArtifactFields.ATTACHMENTS);
		}
	}

	/**
	 * A property is matched first by identity. Failing that, it is matched against the schema's
	 * Module field through that field's PROPERTY_ID_KEY. A property that matches neither is
	 * dropped. Unlike setAttribute, this path does not consult the profile.
	 */
	private void convertProperty(Schema schema, ToEntityValueConversion conversion, QaSymphonyProperty property) {
		final String propertyId = property.getId();
		Field<?> field = schema.getFieldByIdentity(propertyId);

		if (field == null && schema.hasField(QaSymphonyFieldTemplates.MODULE)) {
			// There are two kinds of [Module] fields: static (based on object schema), and
			// instance (specific to this Module). If the object-schema field is selected,
			// determine if this property matches this field.
			Field<ContainerLink> moduleField = schema.getFieldChecked(QaSymphonyFieldTemplates.MODULE);
			if (propertyId.equals(moduleField.getProperty(QaSymphonyContainerLinkFieldConverter.PROPERTY_ID_KEY))) {
				field = moduleField;
			}
		}

		if (field != null) {
			conversion.convert(property.getValue()).applyTo(field);
		}
	}

	/**
	 * The scope is keyed on project and type, so the schema resolved for the working copy is the
	 * one for that type in that project.
	 */
	private ArtifactSchemaScope scope(final ArtifactHandle handle, ValueWithLabel project) {
		return newArtifactSchemaScope().setAttribute(ArtifactFields.PROJECT, project).setAttribute(ArtifactFields.TYPE,
				handle.getAttributeChecked(ArtifactFields.TYPE));
	}

	/**
	 * Both overloads apply a value only when the profile says the field is retrieved. This one
	 * takes a concrete schema field, and the one below takes a template.
	 */
	void setAttribute(ToEntityValueConversion conversion, Field<?> field,
			@Nullable Object value) {
		if (profile.shouldRetrieve(field)) {
			conversion.convert(value).applyTo(field);
		}
	}

	void setAttribute(ToEntityValueConversion conversion, FieldTemplate<?> field,
			@Nullable Object value) {
		if (profile.shouldRetrieve(field)) {
			conversion.convert(value).applyTo(field);
		}
	}
}

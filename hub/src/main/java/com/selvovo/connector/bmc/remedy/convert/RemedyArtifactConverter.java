/*
 * Converts between a list of Remedy SOAP fields and an artifact entity, choosing a value converter
 * from a map keyed by each field's exact Java type. Reading walks the entity's schema fields that
 * the helper's shouldConvert accepts, finds the matching Remedy field by name, and sets the
 * converted value on the entity. Writing walks the schema the other way and skips fields that
 * isNotSynthetic rejects, read-only fields and, when a delta is given, person fields the delta
 * does not list as changed. A person field that has a distinct login-id field also produces a
 * second Remedy field that carries the login id.
 */
package com.selvovo.connector.bmc.remedy.convert;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyArtifactConversionHelper;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyArtifactConverter {

	/**
	 * Lookup uses the exact class returned by field.getType(), so a registered supertype never
	 * serves a subtype.
	 */
	private final Map<Class<?>, RemedyFieldValueConverter<?>> typeConverters = Maps.newHashMap();

	/**
	 * @param service the ArtifactService is used by all person fields, to retrieve details of the person
	 */
	public RemedyArtifactConverter(ArtifactService service) {
		// Defaults are registered before any subclass constructor body runs, so a subclass can
		// replace one by calling setFieldConverter again with the same type.
		initializeDefaultFieldConverters(service);
	}

	private void initializeDefaultFieldConverters(ArtifactService service) {
		setFieldConverter(String.class, new RemedyStringFieldConverter());
		setFieldConverter(ValueWithLabel.class, new RemedyValueWithLabelFieldConverter());
		setFieldConverter(Long.class, new RemedyLongFieldConverter());
		setFieldConverter(Date.class, new RemedyDateTimeFieldConverter());
		setFieldConverter(RichText.class, new RemedyRichTextFieldConverter());
		setFieldConverter(Revision.class, new RemedyRevisionFieldConverter());
		// Only the person converter needs the service: writing a person value resolves it through
		// the service.
		setFieldConverter(PersonHandle.class, new RemedyPersonFieldConverter(service));
	}

	/**
	 * Map put semantics: registering a type a second time replaces the earlier converter.
	 */
	protected final void setFieldConverter(Class<?> type, RemedyFieldValueConverter<?> converter) {
		typeConverters.put(type, converter);
	}

	/**
	 * The entity is changed in place and returned. A schema field with no matching Remedy field
	 * passes null to its converter, which for most types sets a null attribute. The cast to
	 * Field<Object> lets setArtifactField bind its type parameter.
	 */
	@SuppressWarnings("unchecked")
	public <T extends MutableEntity> T convertToArtifact(List<RemedyField> remedyFields, T entity) {
		for (Field<?> field : entity.getSchema().getFields()) {
			if (RemedyArtifactConversionHelper.shouldConvert(field)) {
				RemedyField remedyField = findRemedyField(remedyFields, getRemedyFieldName(field));
				setArtifactField(remedyField, (Field<Object>) field, entity);
			}
		}
		return entity;
	}

	private String getRemedyFieldName(Field<?> field) {
		// A derived field reads its value from the Remedy field named by its derivedFrom property
		// rather than from a Remedy field of its own identity.
		return RemedyFieldProperties.isDerived(field) ? RemedyFieldProperties.derivedFrom(field) : field.getIdentity();
	}

	@Nullable
	protected RemedyField findRemedyField(List<RemedyField> remedyFields, String remedyFieldName) {
		for (RemedyField remedyField : remedyFields) {
			// Names must match exactly, and with duplicate names the first one in the list wins.
			// Calling equals on the requested name keeps a Remedy field with a null name from
			// throwing.
			if (remedyFieldName.equals(remedyField.getName())) {
				return remedyField;
			}
		}
		return null;
	}

	private <T> void setArtifactField(@Nullable RemedyField remedyField, Field<T> field, MutableEntity entity) {
		RemedyFieldValueConverter<T> converter = getFieldConverter(field);
		// An unsupported field type throws in getFieldConverter before the entity is touched.
		entity.setAttribute(field, converter.toArtifactValue(remedyField));
	}

	/**
	 * The STATUS entry is appended after all the schema fields, and its value is the transition's
	 * ID.
	 */
	public List<RemedyField> convertTransitionToRemedyFields(Transition transition, String namespace) {
		List<RemedyField> remedyFields = convertToRemedyFields(transition, namespace);

		// add the STATUS field, set to the transition id:
		Field<ValueWithLabel> status = transition.getSchema().getFieldChecked(ArtifactFields.STATUS);
		String id = transition.getAttributeChecked(TransitionFields.ID);
		remedyFields.add(new RemedyField(status.getIdentity(), namespace, id));
		return remedyFields;
	}

	public List<RemedyField> convertToRemedyFields(Entity entity, String namespace) {
		// With no delta, person fields are never filtered out, so every writable, non-synthetic
		// field is sent.
		return convertToRemedyFields(entity, namespace, null);
	}

	public List<RemedyField> convertToRemedyFields(Entity entity, String namespace,
			@Nullable ArtifactDelta artifactDelta) {
		List<RemedyField> remedyFields = Lists.newArrayList();
		for (Field<?> field : entity.getSchema().getFields()) {
			if (shouldConvertToRemedyField(field, artifactDelta)) {
				convertAndAddToRemedyFields(field, entity, namespace, remedyFields);
			}
		}
		return remedyFields;
	}

	private boolean shouldConvertToRemedyField(Field<?> field, @Nullable ArtifactDelta artifactDelta) {
		return RemedyArtifactConversionHelper.isNotSynthetic(field) && !field.isReadOnly()
				&& !isUnchangedPersonField(field, artifactDelta);
	}

	private boolean isUnchangedPersonField(Field<?> field, @Nullable ArtifactDelta artifactDelta) {
		// For example, with a delta whose changed fields hold only a summary field, an assignee
		// person field is skipped, which also saves the retrievePerson call its converter would
		// make.
		return artifactDelta != null && isPersonField(field) && !artifactDelta.getChangedFields().contains(field);
	}

	private void convertAndAddToRemedyFields(Field<?> field, Entity entity, String namespace,
			List<RemedyField> remedyFields) {
		// The main field is added first, so each login-id field comes right after its person field
		// in schema order.
		remedyFields.add(convertToRemedyField(field, entity, namespace));
		if (isPersonFieldWithLoginId(field)) {
			remedyFields.add(convertToRemedyLoginIdField(field, entity, namespace));
		}
	}

	private <T> RemedyField convertToRemedyField(Field<T> field, Entity entity, String namespace) {
		RemedyFieldValueConverter<T> converter = getFieldConverter(field);
		// A null attribute still goes to the converter; most converters return null for it, while
		// the revision converter always throws.
		T value = entity.getAttribute(field);
		String remedyValue = converter.toRemedyValue(field, value);
		return new RemedyField(field.getIdentity(), namespace, remedyValue);
	}

	@SuppressWarnings("unchecked")
	private <T> RemedyFieldValueConverter<T> getFieldConverter(Field<?> field) {
		// Throws UnsupportedOperationException naming the field type and the field's logIdentity
		// when no converter is registered for that exact type.
		RemedyFieldValueConverter<?> converter = typeConverters.get(field.getType());
		if (converter == null) {
			throw new UnsupportedOperationException(
					MessageFormat.format("Field type ''{0}'' for field ''{1}'' is not supported",
							field.getType().getName(), field.logIdentity()));
		}

		return (RemedyFieldValueConverter<T>) converter;
	}

	private boolean isPersonFieldWithLoginId(Field<?> field) {
		return isPersonField(field) && RemedyFieldProperties.hasDistinctLoginIdField(field);
	}

	private boolean isPersonField(Field<?> field) {
		// Exact class equality: a subclass of PersonHandle is not treated as a person field.
		return field.getType().equals(PersonHandle.class);
	}

	private RemedyField convertToRemedyLoginIdField(Field<?> field, Entity entity, String namespace) {
		// The login id is read straight from the handle with no service lookup; for such fields
		// the main entry carries the display name instead.
		String loginId = RemedyPersonFieldConverter.toRemedyLoginIdValue((PersonHandle) entity.getAttribute(field));
		// The target Remedy field's name comes from the field's LOGIN_ID_FIELD property.
		return new RemedyField(field.getPropertyChecked(RemedyFieldProperties.LOGIN_ID_FIELD), namespace, loginId);
	}
}

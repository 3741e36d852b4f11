/*
 * Turns an artifact entity, or the changed part of an artifact delta, into a ToscaObject whose
 * attributes are label/value string pairs. build maps either all schema fields (entity) or only
 * the changed fields (delta), then sets the unique id and type name. buildTestStep always maps
 * every field and sets the id and type only when present. attributeToString renders each value
 * according to the field's declared type and is shared by both paths.
 */
package com.selvovo.connector.tricentis.tosca.model;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.tricentis.tosca.ToscaUtils;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchemaScope;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaObjectBuilder {
	private final Entity entity;
	/**
	 * Non-null only when built from a delta, and this choice makes build send only the changed
	 * fields.
	 */
	private @Nullable ArtifactDelta delta = null;

	public ToscaObjectBuilder(Entity entity) {
		this.entity = entity;
	}

	public ToscaObjectBuilder(ArtifactDelta delta) {
		this.delta = delta;
		this.entity = delta.toArtifact();
	}

	public ToscaObject build() {
		ToscaObject toscaObject = new ToscaObject();

		// With a delta, the attribute revision is set as well. It is read from the entity built
		// from the delta, whether or not the revision changed.
		if (delta != null) {
			addAttributes(toscaObject, delta.getChangedFields());
			toscaObject.setAttributeRevision(attributeToString(ToscaFields.ATTRIBUTE_REVISION));
		} else {
			addAttributes(toscaObject, entity.getSchema().getFields());
		}

		// Unlike buildTestStep, build reads the unique id and type without checking that they are
		// present.
		toscaObject.setUniqueId(entity.getAttributeChecked(ToscaFieldTemplates.UNIQUE_ID));
		toscaObject.setTypeName(entity.getAttributeChecked(ToscaArtifactSchemaScope.TYPE).getId());

		return toscaObject;
	}

	private void addAttributes(ToscaObject toscaObject, Collection<Field<?>> fields) {
		// all fields except SUPER_REQUIREMENT are mapped to attributes
		Set<Field<?>> participatingFields = fields.stream()
				.filter(f -> !ToscaFields.SUPER_REQUIREMENT.equals(f))
				.collect(Collectors.toSet());
		for (Field<?> field : participatingFields) {
			ToscaObjectAttribute attribute = new ToscaObjectAttribute();
			attribute.setName(field.getLabel());
			attribute.setValue(attributeToString(field));
			toscaObject.getAttributes().add(attribute);
		}
	}

	private String attributeToString(Field<?> field) {
		Object attribute = entity.getAttribute(field);
		if (attribute == null) {
			// An unset field still becomes an attribute, with an empty string as its value.
			return "";
		}

		// This check runs the other way round from the two below: it matches a field whose
		// declared type is Revision or one of its supertypes.
		if (field.getType().isAssignableFrom(Revision.class)) {
			return ((Revision) attribute).getValue().toString();
		}

		// Value-with-label fields are sent by id, not by label.
		if (ValueWithLabel.class.isAssignableFrom(field.getType())) {
			return ((ValueWithLabel) attribute).getId();
		}
		if (ContainerLink.class.isAssignableFrom(field.getType())) {
			return ToscaUtils.getContainerLinkTargetHandleOrIdValue((ContainerLink) attribute);
		}

		// Any other type falls back to its toString form.
		return attribute.toString();
	}

	/*
	 * Builds a test step object from all schema fields; id and type are only set when the step has them (a new step
	 * has no id yet).
	 */
	public ToscaObject buildTestStep() {
		ToscaObject toscaObject = new ToscaObject();

		addAttributes(toscaObject, entity.getSchema().getFields());

		// The schema check comes before the emptiness check, so a schema without an ID field skips
		// the lookup entirely.
		if (entity.getSchema().hasField(TestStepFields.ID) && !entity.isAttributeEmpty(TestStepFields.ID)) {
			toscaObject.setUniqueId(entity.getAttributeChecked(TestStepFields.ID));
		}
		if (entity.getSchema().hasField(ToscaArtifactSchemaScope.TYPE)
				&& !entity.isAttributeEmpty(ToscaArtifactSchemaScope.TYPE)) {
			toscaObject.setTypeName(entity.getAttributeChecked(ToscaArtifactSchemaScope.TYPE).getId());
		}
		return toscaObject;
	}
}

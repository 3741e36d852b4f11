/*
 * Fills an IntegrityCommandBuilder with an entity's changed fields, each converted to a String,
 * and then creates the command request. getRequest binds a conversion to the entity and seeds a
 * set of field identities that are already handled. It then streams the changed fields through
 * filters into addField. The set keeps any identity from being added twice, and for entities whose
 * type maps to the NODE role it blocks the project field in advance. The caller's builder may
 * already hold fields such as the selection and state.
 */
package com.selvovo.connector.ptc.integrity.crud;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityRoleType;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldBuilders;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class IntegrityRequestCreator {

	private final Conversions conversions;

	public IntegrityRequestCreator(final Conversions conversions) {
		this.conversions = conversions;
	}

	public IntegrityCommandRequest getRequest(final Entity entity, final Set<Field<?>> changedFields,
			final IntegrityCommandBuilder commandBuilder) {
		// Identities added so far; it lives for this one request and is shared with addField.
		final Set<String> processedFields = new HashSet<String>();
		final ToModelValueConversion forEntity = conversions.forEntity(entity);

		// Marking the project identity as processed in advance makes addField skip it, so NODE
		// entities never send the project.
		if (isRoleNode(entity)) {
			processedFields.add(IntegrityFieldBuilders.project().getIdentity());
		}
		addStandardFields(changedFields, processedFields, commandBuilder, forEntity);
		return commandBuilder.create();
	}

	private void addStandardFields(final Set<Field<?>> changedFields, final Set<String> processedFields,
			final IntegrityCommandBuilder requestBuilder, final ToModelValueConversion forEntity) {
		// Type, document, link-typed, comment-typed and transition-comment fields are dropped;
		// e.g. a changed set {summary, type, transition comment} adds only summary.
		changedFields.stream()
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(IntegrityFieldTemplates.DOCUMENT)))
				.filter(FieldPredicates.not(FieldPredicates.ofType(ArtifactLink.class)))
				.filter(FieldPredicates.not(FieldPredicates.ofType(Comment.class)))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(TransitionFields.COMMENT)))
				.forEach(field -> {
					addField(requestBuilder, forEntity, field, processedFields);
				});
	}

	private boolean isRoleNode(final Entity entity) {
		// An unrecognized type gives an empty Optional, which counts as not a node.
		final Optional<IntegrityRoleType> roleType = IntegrityRoleType
				.fromType(entity.getAttributeChecked(ArtifactFields.TYPE));
		return roleType.isPresent() && IntegrityRoleType.NODE.equals(roleType.get());
	}

	private void addField(final IntegrityCommandBuilder requestBuilder, final ToModelValueConversion forEntity,
			final Field<?> field, final Set<String> processedFields) {
		// A duplicate identity, including the pre-marked project field, returns without touching
		// the builder.
		if (processedFields.contains(field.getIdentity())) {
			return;
		}
		// Every value is sent as a String produced by the entity-bound conversion.
		final String value = forEntity.convertValueOf(field).to(String.class);
		requestBuilder.withField(field, value);
		processedFields.add(field.getIdentity());
	}
}

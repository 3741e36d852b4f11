/*
 * Builds a new comment entity for the server from the comment's writable, non-empty fields and
 * links it to the artifact it belongs to. convert runs the base conversion, adds an owner
 * reference keyed by the artifact type's base entity, and wraps the resulting map in an
 * HpNgaEntity.
 */
package com.selvovo.connector.hp.nga.convert;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class HpNgaToCommentModelConverter extends HpNgaToModelConverter {

	private final Artifact artifact;

	public HpNgaToCommentModelConverter(ToModelValueConversion conversion, Artifact artifact, Comment comment) {
		super(conversion, getChangedFields(comment));
		this.artifact = artifact;
	}

	private static List<Field<?>> getChangedFields(Comment comment) {
		return FieldIterable.from(comment.getSchema().getFields()).filter(FieldPredicates.writeable())
				.filter(FieldPredicates.not(FieldPredicates.emptyAttributes(comment)))
				.toList();
	}

	public HpNgaEntity convert() {
		Map<String, Object> attributes = convertToAttributeMap();
		setOwner(attributes);
		return new HpNgaEntity(attributes);
	}

	private void setOwner(Map<String, Object> attributes) {
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		Map<String, Object> owner = ImmutableMap.of("type", type.getId(), "id",
				artifact.getAttributeChecked(HpNgaFields.ID));
		// The key comes from the type's base-entity property, so a property of work_item gives
		// owner_work_item. Its value holds the artifact's type id and its ID.
		attributes.put(createCommentOwnerKey(type), owner);
	}

	private static String createCommentOwnerKey(ValueWithLabel type) {
		return MessageFormat.format("owner_{0}", type.getProperty("prop.option.base-entity"));
	}
}

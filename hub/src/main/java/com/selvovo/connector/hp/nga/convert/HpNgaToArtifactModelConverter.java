/*
 * Builds the attribute map sent to the server for an artifact's changes. The constructor narrows
 * the delta's changed fields to writable ones, drops comments, test links, test step text and
 * defect links, and hands the rest to the base converter. It also keeps the full artifact so later
 * steps can read values that did not change, such as workspace and parent. convert adds a default
 * parent and the client lock stamp only when something changed, and derives the blocked flag from
 * the blocked reason.
 */
package com.selvovo.connector.hp.nga.convert;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.util.List;
import java.util.Map;

/**
 * Converts the changed fields of an {@link ArtifactDelta} to an HP NGA attribute map.
 */
public class HpNgaToArtifactModelConverter extends HpNgaToModelConverter {

	/**
	 * Full artifact view of the delta, read for values that are not among the changed fields.
	 */
	private final Artifact artifact;

	public HpNgaToArtifactModelConverter(ToModelValueConversion conversion, ArtifactDelta delta) {
		super(conversion, getChangedFields(delta));
		artifact = delta.toArtifact();
	}

	private static List<Field<?>> getChangedFields(ArtifactDelta delta) {
		// A field survives only if it is writable and matches none of the exclusion predicates.
		return FieldIterable.from(delta.getChangedFields()).filter(FieldPredicates.writeable())
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.COMMENTS)))
				.filter(FieldPredicates.not(FieldPredicates.or(new FieldPredicate[] { FieldPredicates.identity("link_to_test"),
						FieldPredicates.identity("link_to_test_suite") })))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(HpNgaFieldTemplates.TEST_STEPS_STRING)))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(HpNgaFieldTemplates.LINK_TO_DEFECTS)))
				.toList();
	}

	/**
	 * Converts to attribute {@link Map} of {@link HpNgaEntity}.
	 * <p>
	 * Also:
	 * <ul>
	 * <li>Sets default parent, if no parent is specified, to either requirement or work item root.</li>
	 * <li>Sets client lock stamp</li>
	 * </ul>
	 */
	public Map<String, Object> convert() {
		Map<String, Object> attributes = convertToAttributeMap();

		// An empty map means no convertible field changed, and the map is then left without parent
		// or lock stamp.
		if (!attributes.isEmpty()) {
			setDefaultParentIfApplicable(attributes);
			setClientLockStampIfApplicable(attributes);
		}

		// the blocked flag follows whether a blocked reason is set
		if (hasBlockedReasonChanged(attributes)) {
			// blocked_reason is present only when it changed. blocked becomes true for a non-empty
			// reason and false for null or "", so clearing the reason to null yields
			// blocked=false.
			setBlockedBasedOnBlockedReason(attributes);
		}

		return attributes;
	}

	private void setDefaultParentIfApplicable(Map<String, Object> attributes) {
		// The requirement check runs first; the work item root default is considered only when it
		// does not apply.
		if (isDefaultRequirementParentRequired()) {
			setParentToRequirementRoot(attributes);
		} else if (isDefaultArtifactParentRequired(attributes)) {
			setParentToWorkItemRoot(attributes);
		}
	}

	private boolean isDefaultRequirementParentRequired() {
		Schema artifactSchema = artifact.getSchema();
		// Applies when the schema has a requirement parent field and the artifact's value is
		// empty, whether or not that field is in this change.
		return artifactSchema.hasField(HpNgaFieldTemplates.REQUIREMENT_PARENT)
				&& artifact.isAttributeEmpty(HpNgaFieldTemplates.REQUIREMENT_PARENT);
	}

	private void setParentToRequirementRoot(Map<String, Object> attributes) {
		// Overwrites any parent entry already in the map.
		Map<String, Object> entry = ImmutableMap.of("type", "requirement_root", "id", getRequirementRootId());
		attributes.put("parent", entry);
	}

	private String getRequirementRootId() {
		// The root id is taken from a property of the artifact's workspace value, not from the
		// artifact itself.
		return artifact.getAttributeChecked(HpNgaFields.WORKSPACE)
				.getProperty("prop.requirement-root-id");
	}

	private boolean isDefaultArtifactParentRequired(Map<String, Object> attributes) {
		Schema artifactSchema = artifact.getSchema();
		// Only an optional parent field gets a default; a required one is left as converted.
		boolean hasOptionalParentField = artifactSchema.hasField(ArtifactFields.PARENT_ARTIFACT)
				&& !artifactSchema.getFieldChecked(ArtifactFields.PARENT_ARTIFACT).isRequired();
		return hasOptionalParentField
				&& (isChangedToDefaultParent(attributes) || isUnchangedDefaultParent(attributes));
	}

	private boolean isChangedToDefaultParent(Map<String, Object> attributes) {
		// Covers a parent that is explicitly cleared in this change: the key is present with a
		// null value.
		return attributes.containsKey("parent") && attributes.get("parent") == null;
	}

	private boolean isUnchangedDefaultParent(Map<String, Object> attributes) {
		// Covers a parent untouched by this change whose current artifact value is already null.
		return !attributes.containsKey("parent") && artifact.getAttribute(ArtifactFields.PARENT_ARTIFACT) == null;
	}

	private void setParentToWorkItemRoot(Map<String, Object> attributes) {
		// Produces a reference such as {type: work_item, subtype: work_item_root, id: the
		// workspace's work item root id}.
		Map<String, Object> entry = ImmutableMap.of("type", "work_item", "subtype", "work_item_root", "id",
				getWorkItemRootId());
		attributes.put("parent", entry);
	}

	private String getWorkItemRootId() {
		return artifact.getAttributeChecked(HpNgaFields.WORKSPACE)
				.getProperty("prop.work-item-root-id");
	}

	private void setClientLockStampIfApplicable(Map<String, Object> attributes) {
		// Looked up by identity because not every schema has this field; when the field is
		// present, its current value is added to every non-empty update.
		Field<?> clientLockStampField = artifact.getSchema().getFieldByIdentity("client_lock_stamp");
		if (clientLockStampField != null) {
			attributes.put("client_lock_stamp", artifact.getAttributeChecked(clientLockStampField));
		}
	}

	private boolean hasBlockedReasonChanged(Map<String, Object> attributes) {
		return attributes.containsKey("blocked_reason");
	}

	private void setBlockedBasedOnBlockedReason(Map<String, Object> attributes) {
		// The cast requires the converted reason to be a String or null.
		String blockedReason = (String) attributes.get("blocked_reason");
		attributes.put("blocked", !Strings.isNullOrEmpty(blockedReason));
	}
}

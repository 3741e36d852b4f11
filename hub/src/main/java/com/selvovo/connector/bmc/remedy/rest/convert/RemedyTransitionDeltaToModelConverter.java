/*
 * Builds the REST entry for a status transition. The inherited pass over changed fields runs
 * first, and then the target status ID is written last under the status field's REST name. Fields
 * are limited to those also present and writable in the artifact schema, with status reason fields
 * exempt from that schema lookup. Both the delta and the entity come from the one transition
 * delta.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedySoapFieldConstants;

public class RemedyTransitionDeltaToModelConverter extends RemedyToModelConverter {
	private final TransitionDelta delta;
	private final Schema artifactSchema;

	public RemedyTransitionDeltaToModelConverter(ToModelValueConversion conversion, TransitionDelta delta,
			Schema artifactSchema, ArtifactService service) {
		super(conversion, service);
		this.delta = delta;
		this.artifactSchema = artifactSchema;
	}

	@Override
	public RemedyRestEntry toModel() {
		RemedyRestEntry restEntry = super.toModel();
		setStatusValue(restEntry);
		return restEntry;
	}

	@Override
	protected boolean shouldConvert(Field<?> field) {
		return !field.isReadOnly()
				&& isWritableArtifactField(field)
				&& super.shouldConvert(field);
	}

	private boolean isWritableArtifactField(Field<?> field) {
		// Status reason fields skip the artifact schema lookup, so they pass this test even when
		// the artifact schema lacks them.
		if (isStatusReasonField(field)) {
			return true;
		}
		// A field that is missing from the artifact schema, or read-only there, is left out of the
		// transition request.
		Field<?> artifactField = artifactSchema.getFieldByIdentity(field.getIdentity());
		return artifactField != null && !artifactField.isReadOnly();
	}

	private boolean isStatusReasonField(Field<?> field) {
		return RemedySoapFieldConstants.isStatusReasonField(field.getIdentity());
	}

	private void setStatusValue(RemedyRestEntry restEntry) {
		// The value is the ID of the transition's target, and the name is resolved with the same
		// rules as other fields.
		restEntry.setAttribute(getRestFieldName(getStatusField()), delta.toTransition().getId());
	}

	private Field<ValueWithLabel> getStatusField() {
		// The status field comes from the transition's own schema and must exist there, because
		// the checked getter is used.
		return getEntity().getSchema().getFieldChecked(ArtifactFields.STATUS);
	}

	@Override
	protected EntityDelta<?> getEntityDelta() {
		return delta;
	}

	@Override
	protected Entity getEntity() {
		return delta.toTransition();
	}
}

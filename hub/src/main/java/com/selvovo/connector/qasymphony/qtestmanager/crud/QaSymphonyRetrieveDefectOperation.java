/*
 * Applies the defect-specific step of retrieval, and is selected by QaSymphonyDefectPredicate. It
 * maps the payload's submitted_date and submitter_id attributes to the created and creator fields,
 * both subject to the field profile. It sets the formatted id whatever the profile says.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyDefectPredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;

import java.util.Map;

@ConditionalOperation(QaSymphonyDefectPredicate.class)
public class QaSymphonyRetrieveDefectOperation extends QaSymphonyRetrieveArtifactOperation {

	@Override
	protected void convertByType(ValueWithLabel type, Long id, QaSymphonyObject payload,
			ToEntityValueConversion conversion, Map<String, Object> nonPropertyFields,
			ArtifactWorkingCopy artifactWorkingCopy) {
		setAttribute(conversion, ArtifactFields.CREATED, nonPropertyFields.get("submitted_date"));
		setAttribute(conversion, ArtifactFields.CREATOR, nonPropertyFields.get("submitter_id"));
		// This bypasses setAttribute, so the formatted id is written even when the profile
		// excludes it.
		conversion.convert(payload.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);

	}

}

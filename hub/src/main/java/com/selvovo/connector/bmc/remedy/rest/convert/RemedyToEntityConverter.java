/*
 * Copies values from a Remedy REST entry onto an artifact working copy by walking the working
 * copy's schema rather than the entry's attributes. For each field the conversion helper accepts,
 * the REST attribute name is resolved for the artifact's type, and a non-null value is converted
 * and applied.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyArtifactConversionHelper;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;

/**
 * Converts a REST model (RemedyRestEntry) into an object that the Artifact API can understand, by applying its values
 * onto an ArtifactWorkingCopy.
 * 
 */
public class RemedyToEntityConverter {

	private final ToEntityValueConversion conversion;
	private final RemedyRestEntry model;
	private final ArtifactWorkingCopy workingCopy;

	public RemedyToEntityConverter(ToEntityValueConversion conversion, RemedyRestEntry model,
			ArtifactWorkingCopy workingCopy) {
		super();
		this.conversion = conversion;
		this.model = model;
		this.workingCopy = workingCopy;
	}

	public ArtifactWorkingCopy toWorkingCopy() {
		// The type must already be set on the working copy, because REST field names are resolved
		// per type.
		ValueWithLabel artifactType = workingCopy.getAttributeChecked(ArtifactFields.TYPE);
		for (Field<?> field : workingCopy.getSchema().getFields()) {
			if (RemedyArtifactConversionHelper.shouldConvert(field)) {
				Object value = model.getAttributes().get(RemedyRestFieldNameProvider.getFieldName(field, artifactType));
				// Absent or null REST values are skipped, so such fields keep whatever the working
				// copy already holds.
				if (value != null) {
					conversion.convert(value).applyTo(field);
				}
			}
		}
		// Returns the same working copy it received, now changed in place.
		return workingCopy;
	}
}

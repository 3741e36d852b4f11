/*
 * Supplies the values used when a field has no value on either side. Entities get a time-based
 * revision at the epoch, an empty list for multi-value fields, false for one-or-null booleans and
 * null otherwise; the model gets "0" for the epic theme and feature points, and null for
 * everything else.
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignEpicArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFeatureCreationSchema;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignNullValueStrategy implements NullValueStrategy {

	@Nullable
	public Object toEntityNullValue(Entity entity, Field<?> field) {
		// Order matters: a multi-value field that is also one-or-null gets an empty list, not
		// false.
		if (ArtifactFields.REVISION.equals(field.getFieldTemplate())) {
			return Revision.timeBased(new Date(0));
		} else if (field.isMultiValue()) {
			return Collections.emptyList();
		} else if (JiraAlignBooleanConverter.isOneOrNullBooleanField(field)) {
			return false;
		} else {
			return null;
		}
	}

	@Nullable
	public Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
		if (field.equals(JiraAlignEpicArtifactSchema.THEME)) {
			return "0";
		}
		if (field.equals(JiraAlignFeatureCreationSchema.POINTS)) {
			return "0";
		}
		return null;
	}

}

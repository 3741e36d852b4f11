/*
 * Reads a Remedy date-time field as a time-based Revision and refuses to write revisions.
 */
package com.selvovo.connector.bmc.remedy.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRevisionFieldConverter implements RemedyFieldValueConverter<Revision> {

	@Override
	@Nullable
	public Revision toArtifactValue(@Nullable RemedyField remedyField) {
		Date revisionDate = RemedyDateTimeFieldConverter.remedyFieldToDateTime(remedyField);

		// A missing or empty date makes checkNotNull throw NullPointerException, so reading
		// requires the field to carry a value.
		return Revision.timeBased(Preconditions.checkNotNull(revisionDate));
	}

	@Override
	@Nullable
	public String toRemedyValue(Field<?> field, @Nullable Revision value) {
		// Always throws, whatever the value, null included.
		throw new UnsupportedOperationException("Revision is a read-only field. Cannot write to server.");
	}

}

/*
 * Turns the new actual time in an outgoing payload into a work_time value. The new actual_time
 * value is taken out of the payload and the delta's original actual time is subtracted from it.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaWorkTimeConverter {

	/**
	 * Replaces actual_time with work_time in payload
	 */
	public static void replaceActualTimeWithWorkTime(Map<String, Object> payload, ArtifactDelta delta) {
		// Removing the key means actual_time is no longer sent once work_time is put in its place.
		Double newValue = (Double) payload.remove(BugzillaArtifactSchema.ACTUAL_TIME.getIdentity());
		payload.put("work_time", calculateWorkTime(newValue, delta));
	}

	private static Double calculateWorkTime(@Nullable Double newValue, ArtifactDelta delta) {
		// a missing actual time is treated as 0.0
		Double updatedActualTime = newValue;
		if (updatedActualTime == null) {
			updatedActualTime = 0.0;
		}

		// Example: new actual time 5.0 and original 3.5 give work_time 1.5, while an absent new
		// value with original 2.0 gives -2.0.
		return updatedActualTime - getOriginalActualTime(delta);
	}

	private static Double getOriginalActualTime(ArtifactDelta delta) {
		// Requires the delta to carry an original actual_time value, otherwise checkNotNull throws
		// NullPointerException.
		return Preconditions.<Double> checkNotNull(delta
				.getChangedFieldOriginalValue(BugzillaArtifactSchema.ACTUAL_TIME));
	}

}

/*
 * Splits a working copy's pending changes into up to two ordered deltas so that newly added
 * worklogs are applied separately. The first delta holds every other change, with the worklog list
 * reduced to the existing entries. The second starts from the artifact that first delta produces
 * and sets the full new worklog list, which adds the new entries. Empty deltas are dropped. An
 * empty overall delta is returned unchanged as a single element.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.WorklogsDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.Worklog;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
class ArtifactDeltaSplitter {

	public List<ArtifactDelta> splitNewAndModifedWorklogs(ArtifactWorkingCopy workingCopy) {
		Field<List<Worklog>> worklogField = WorklogDeltaComputer.getWorklogsField(workingCopy);
		ArtifactDelta delta = workingCopy.toDelta();
		// An empty delta skips filtering, so the caller still gets a one-element list.
		if (delta.isEmpty()) {
			return ImmutableList.of(delta);
		}
		WorklogsDelta worklogsDelta = delta.getWorklogsDelta();
		// This sets the worklog attribute on the caller's working copy before taking the delta.
		ArtifactDelta deltaExcludingNewWorklogs = workingCopy
				.setAttribute(worklogField, getResultingWorklogsExcludingNewWorklogs(worklogsDelta)).toDelta();
		// The second delta is built on the result of the first, so it contains only the addition
		// of the new worklogs.
		ArtifactDelta deltaIncludingNewWorklogs = deltaExcludingNewWorklogs.toArtifact().createWorkingCopy()
				.setAttribute(worklogField, worklogsDelta.getAllNewValues()).toDelta();
		return Stream.of(deltaExcludingNewWorklogs, deltaIncludingNewWorklogs).filter(Predicates.not(EntityDelta::isEmpty))
				.collect(Collectors.toList());
	}

	/**
	 * If the resulting worklogs are A, B and C and only C is new, this returns A and B, keeping
	 * any modifications to them.
	 */
	private static List<Worklog> getResultingWorklogsExcludingNewWorklogs(WorklogsDelta worklogsDelta) {
		return worklogsDelta.getAllNewValues().stream().filter(Predicates.not(worklogsDelta.getNewValues()::contains))
				.collect(Collectors.toList());
	}

}

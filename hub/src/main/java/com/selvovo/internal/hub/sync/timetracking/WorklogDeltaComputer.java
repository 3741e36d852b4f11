package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Compute worklog deltas.
 */
@Component
public class WorklogDeltaComputer {

	/**
	 * Compute and return the worklog delta represented by sourceArtifact and previousArtifact.
	 * 
	 * @param previousArtifact
	 *            the artifact that represents the last delta transferred to the target.
	 * @return a list of worklogs representing changes/deletions delta.
	 */
	public List<Worklog> computeDeltas(LogicalArtifact sourceArtifact, Optional<LogicalArtifact> previousArtifact) {
		// When there is no previous artifact, the delta is taken against the source alone.
		LogicalArtifactDelta artifactDelta;
		if (previousArtifact.isPresent()) {
			artifactDelta = LogicalArtifactDelta.create(sourceArtifact, previousArtifact.get());
		} else {
			artifactDelta = LogicalArtifactDelta.create(sourceArtifact);
		}

		return artifactDelta.getWorklogsDelta().getDeltaAsWorklogs();
	}

	/**
	 * Create a new LogicalArtifact representing currentTarget with worklogDelta applied to it.
	 * 
	 * @return the logical artifact with the worklog delta applied.
	 */
	public LogicalArtifact applyWorklogDelta(List<Worklog> worklogDelta, LogicalArtifact currentTarget) {
		// The delta worklogs are appended after the target's existing worklogs. Nothing is removed
		// or replaced.
		ImmutableList.Builder<Worklog> targetLogs = ImmutableList.builder();
		targetLogs.addAll(getWorklogs(currentTarget));
		// IDs are cleared so the appended worklogs are treated as new entries on the target rather
		// than as references to source IDs.
		targetLogs.addAll(clearIds(worklogDelta));
		LogicalArtifactWorkingCopy workingCopy = currentTarget.createWorkingCopy();
		setWorklogs(workingCopy, targetLogs.build());
		return workingCopy.toLogicalArtifact();
	}

	private List<Worklog> clearIds(List<Worklog> worklogs) {
		return worklogs.stream().map((worklog) -> {
			// Each worklog is copied, so the input worklogs are left unchanged.
			return worklog.copy().clearAttribute(WorklogFields.ID).create();
		}).collect(Collectors.toList());
	}

	public static void setWorklogs(MutableEntity entity, List<Worklog> worklogs) {
		Field<List<Worklog>> field = getWorklogsField(entity);
		entity.setAttribute(field, worklogs);
	}

	public static List<Worklog> getWorklogs(Entity entity) {
		Field<List<Worklog>> field = getWorklogsField(entity);
		return entity.getAttributeChecked(field);
	}

	public static Field<List<Worklog>> getWorklogsField(Entity entity) {
		// This throws if the schema has no multi-value WORKLOGS field of Worklog type. setWorklogs
		// and getWorklogs share that precondition.
		return entity.getSchema().getMultiValueFieldChecked(StandardFields.WORKLOGS, Worklog.class);
	}

}

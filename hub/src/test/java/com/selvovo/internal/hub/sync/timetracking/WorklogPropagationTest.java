package com.selvovo.internal.hub.sync.timetracking;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelCapabilities;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.artifactmodel.SmartFields;

import com.selvovo.artifacts.types.Duration;
import java.util.concurrent.TimeUnit;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Which worklogs of a source artifact the time tracking sync (029) carries to the target: all on the first sync, then
 * only those added or changed since the last one, appended to the target's own as new entries.
 */
class WorklogPropagationTest {

	/**
	 * The WORKLOG capability and worklog schema let working copies build worklogs; each one needs
	 * an id, a start and a duration.
	 */
	private static final ArtifactModel MODEL = ArtifactModel.builder().id("work").name("Work")
			.capabilities(ImmutableSet.of(ArtifactModelCapabilities.WORKLOG))
			.artifactSchema(Schemas.schemaWithFields(ImmutableList.of(
					Fields.newStringField().mapsTo(SmartFields.SUMMARY).create(),
					Fields.newWorklogsField().mapsTo(SmartFields.WORKLOGS).create())))
			.worklogSchema(Schemas.schemaWithFields(ImmutableList.of(
					Fields.<String> newStringField().mapsTo(SmartFields.WORKLOG_ID).required().create(),
					Fields.newDateField().mapsTo(SmartFields.WORKLOG_START).required().create(),
					Fields.newDurationField().mapsTo(SmartFields.WORKLOG_DURATION).required().create())))
			.create();

	private final WorklogDeltaComputer computer = new WorklogDeltaComputer();

	@Test
	void onlyAddedOrChangedWorklogsAreCarriedAndTheyAreAppendedToTheTargetAsNewEntries() {
		LogicalArtifact first = artifact("Task", worklog("w1", 30), worklog("w2", 45));

		// With no previous version, as on the first sync, every worklog is carried.
		assertThat(ids(computer.computeDeltas(first, Optional.empty()))).containsExactlyInAnyOrder("w1", "w2");
		// Compared with itself nothing differs, so nothing is carried.
		assertThat(computer.computeDeltas(first, Optional.of(first))).isEmpty();

		// the summary changes, w1 is unchanged, w2 gets longer and w3 is added: a changed worklog is carried as
		// its old time taken back and its new time, so the target's total follows the source
		LogicalArtifact second = artifact("Task renamed", worklog("w1", 30), worklog("w2", 60), worklog("w3", 15));
		List<Worklog> delta = computer.computeDeltas(second, Optional.of(first));
		// w2 appears twice, 45 minutes taken back and 60 added, a net 15 on the target; the
		// unchanged w1 is left out.
		assertThat(ids(delta)).containsExactlyInAnyOrder("w2", "w2", "w3");
		// The test holds the order: the take-back before the new time, then the added worklog.
		assertThat(minutesOf(delta)).containsExactly(-45L, 60L, 15L);

		// a removed worklog is carried as its time taken back
		LogicalArtifact third = artifact("Task renamed", worklog("w1", 30), worklog("w2", 60));
		// Compared with second, only w3 is gone.
		List<Worklog> removal = computer.computeDeltas(third, Optional.of(second));
		assertThat(ids(removal)).containsExactly("w3");
		assertThat(minutesOf(removal)).containsExactly(-15L);

		LogicalArtifact target = artifact("Target", worklog("t1", 5));
		LogicalArtifact updated = computer.applyWorklogDelta(delta, target);
		List<Worklog> targetLogs = WorklogDeltaComputer.getWorklogs(updated);
		// Carried entries are appended after the target's own and lose their source ids, so the
		// target stores them as new worklogs.
		assertThat(ids(targetLogs)).containsExactly("t1", null, null, null);
		// The target's total becomes 5 - 45 + 60 + 15 = 35 minutes.
		assertThat(minutesOf(targetLogs)).containsExactly(5L, -45L, 60L, 15L);
		// the target and the delta themselves are left as they were
		assertThat(WorklogDeltaComputer.getWorklogs(target)).hasSize(1);
		// Ids are cleared on the appended entries only; the delta still holds w2, w2 and w3.
		assertThat(ids(delta)).doesNotContainNull();
	}

	/**
	 * Negative durations stay negative: -45 minutes in milliseconds converts back to -45.
	 */
	private static List<Long> minutesOf(List<Worklog> worklogs) {
		return worklogs.stream()
				.map(w -> TimeUnit.MILLISECONDS.toMinutes(w.getAttribute(SmartFields.WORKLOG_DURATION).getAsMilliseconds()))
				.collect(Collectors.toList());
	}

	private static List<String> ids(List<Worklog> worklogs) {
		return worklogs.stream().map(w -> w.getAttribute(SmartFields.WORKLOG_ID)).collect(Collectors.toList());
	}

	private static LogicalArtifact artifact(String summary, WorklogSpec... worklogs) {
		LogicalArtifactWorkingCopy copy = MODEL.createWorkingCopy();
		copy.setAttribute(SmartFields.SUMMARY, summary);
		// All worklogs share one start date, so only the id and the duration tell them apart.
		List<Worklog> logs = ImmutableList.copyOf(worklogs).stream()
				.map(spec -> copy.newWorklogBuilder().setAttribute(SmartFields.WORKLOG_ID, spec.id)
						.setAttribute(SmartFields.WORKLOG_START, new Date(1_700_000_000_000L))
						.setAttribute(SmartFields.WORKLOG_DURATION, minutes(spec.minutes)).create())
				.collect(Collectors.toList());
		WorklogDeltaComputer.setWorklogs(copy, logs);
		return copy.toLogicalArtifact();
	}

	private static Duration minutes(long minutes) {
		return Duration.create(minutes, TimeUnit.MINUTES);
	}

	private static WorklogSpec worklog(String id, long minutes) {
		return new WorklogSpec(id, minutes);
	}

	private static final class WorklogSpec {
		final String id;
		final long minutes;

		WorklogSpec(String id, long minutes) {
			this.id = id;
			this.minutes = minutes;
		}
	}
}

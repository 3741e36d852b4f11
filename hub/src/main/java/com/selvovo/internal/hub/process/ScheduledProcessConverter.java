/*
 * Maps scheduled processes to and from storage entries. The registered process types translate
 * between a type object and its string id and provide the class used to deserialize process data.
 * The constructor keeps an immutable copy of the types and rejects a set where two types share an
 * id, so lookup by id is unambiguous.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessBuilder;
import com.selvovo.hub.process.ScheduledProcessStorageEntry;
import com.selvovo.hub.serialization.EntitySerializationService;

import java.text.MessageFormat;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScheduledProcessConverter {

	private final EntitySerializationService serializationService;

	private final Set<ProcessType> processTypes;

	@Inject
	public ScheduledProcessConverter(
			EntitySerializationService serializationService,
			Set<ProcessType> processTypes) {
		this.serializationService = checkNotNull(serializationService);
		// Both conversions read this copy, so later changes to the injected set do not affect
		// them.
		this.processTypes = ImmutableSet.copyOf(processTypes);
		checkTypesHaveUniqueIds(processTypes);
	}

	public ScheduledProcessStorageEntry toEntry(ScheduledProcess process) {
		checkNotNull(process);
		// Only registered types can be stored, because reading an entry back resolves its type id;
		// an unknown type fails with IllegalArgumentException.
		checkArgument(processTypes.contains(process.getType()));

		// Process data is kept as the serializer's string form and read back into the type's data
		// class.
		String processData = serializationService.serialize(process.getProcessData());
		return new ScheduledProcessStorageEntry(
				process.getType().getId(),
				process.getId(),
				process.getCreated(),
				process.getTargetContext(),
				process.getInformationalContext(),
				process.getCompleted(),
				process.getLastAttempt(),
				process.getAttempts(),
				process.getCompletedSteps(),
				process.getTotalSteps(),
				processData,
				process.getPrioritized());
	}

	public ScheduledProcess toScheduledProcess(ScheduledProcessStorageEntry entry) {
		// A type id with no registered type throws IllegalStateException naming the id.
		ProcessType processType = processTypeById(entry.getType());
		Object processData = serializationService.deserialize(entry.getProcessData(), processType.getDataClass());
		ScheduledProcessBuilder builder = ScheduledProcess.builder()
				.type(processType)
				.id(entry.getId())
				.created(entry.getCreated())
				.targetContext(entry.getTargetContext())
				.informationalContext(entry.getInformationalContext())
				.attempts(entry.getAttempts())
				.completedSteps(entry.getCompletedSteps())
				.processData(processData);

		// Optional fields are passed to the builder only when the entry has them, otherwise they
		// are left unset.
		entry.getCompleted().ifPresent(builder::completed);
		entry.getLastAttempt().ifPresent(builder::lastAttempt);
		entry.getTotalSteps().ifPresent(builder::totalSteps);
		entry.getPrioritized().ifPresent(builder::prioritized);
		return builder.create();
	}

	private ProcessType processTypeById(String type) {
		return processTypes.stream()
				.filter((ProcessType t) -> t.getId().equals(type))
				.findAny()
				.orElseThrow(() -> new IllegalStateException(MessageFormat.format("Invalid type {0}", type)));
	}

	private void checkTypesHaveUniqueIds(Set<ProcessType> processTypes) {
		Set<String> processTypeIds = processTypes.stream()
				.map(ProcessType::getId)
				.collect(Collectors.toSet());
		// Duplicate ids collapse in the set: types A and B both with id x give one id for two
		// types, so the check fails with IllegalStateException.
		checkState(processTypeIds.size() == processTypes.size());
	}
}

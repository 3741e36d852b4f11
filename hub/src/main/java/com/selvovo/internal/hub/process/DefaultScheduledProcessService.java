/*
 * Creates, reads, updates, deletes and lists scheduled processes on top of a storage service. The
 * injected converter maps between ScheduledProcess and ScheduledProcessStorageEntry in both
 * directions. Writes reject a null process before converting it, and reads convert each stored
 * entry back. Duplicate and not-found exceptions from the storage service are not caught and reach
 * the caller as thrown.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.process.ScheduledProcessStorageEntry;
import com.selvovo.hub.process.ScheduledProcessStorageService;

import java.util.List;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class DefaultScheduledProcessService implements ScheduledProcessService {

	private final ScheduledProcessStorageService storageService;
	private final ScheduledProcessConverter converter;

	@Inject
	public DefaultScheduledProcessService(ScheduledProcessStorageService storageService, ScheduledProcessConverter converter) {
		this.storageService = checkNotNull(storageService);
		this.converter = checkNotNull(converter);
	}

	@Override
	public void create(ScheduledProcess process) throws DuplicateEntityException {
		// Throws a NullPointerException before the converter can see a null process.
		checkProcess(process);
		storageService.create(converter.toEntry(process));
	}

	@Override
	public ScheduledProcess retrieve(@NonNull String processId) throws NotFoundException {
		return converter.toScheduledProcess(storageService.retrieve(processId));
	}

	@Override
	public void update(ScheduledProcess process) throws NotFoundException {
		checkProcess(process);
		storageService.update(converter.toEntry(process));
	}

	@Override
	public void delete(String processId) throws NotFoundException {
		checkNotNull(processId, "Must provide processId");
		storageService.delete(processId);
	}

	@Override
	public List<ScheduledProcess> list() {
		return toScheduledProcesses(storageService.list());
	}

	@Override
	public List<ScheduledProcess> listIncomplete() {
		// Only the storage service decides which entries count as incomplete.
		return toScheduledProcesses(storageService.listIncomplete());
	}

	private void checkProcess(ScheduledProcess process) {
		checkNotNull(process, "Must provide process");
	}

	private ImmutableList<ScheduledProcess> toScheduledProcesses(List<ScheduledProcessStorageEntry> items) {
		// Keeps the storage order and gives an immutable list, which is empty when storage returns
		// nothing.
		return items.stream().map(converter::toScheduledProcess).collect(ImmutableList.toImmutableList());
	}
}

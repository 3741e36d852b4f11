package com.selvovo.hub.process;

import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;

/**
 * Persistence counterpart of ScheduledProcessService, working on storage entries instead of domain
 * objects.
 */
public interface ScheduledProcessStorageService {

    /**
     * Insert a new scheduled process.
     * 
     * @param scheduledProcess
     * @throws DuplicateEntityException
     */
    void create(ScheduledProcessStorageEntry scheduledProcess) throws DuplicateEntityException;

    /**
     * Retrieve a scheduled process by id
     * 
     * @param id
     * @return the scheduled process
     * @throws NotFoundException
     *             if not found
     */
    ScheduledProcessStorageEntry retrieve(String id) throws NotFoundException;

    /**
     * Update a scheduled process
     * 
     * @param scheduledProcess
     * @throws NotFoundException
     */
    void update(ScheduledProcessStorageEntry scheduledProcess) throws NotFoundException;

    /**
     * Delete a scheduled process
     * 
     * @param id
     * @throws NotFoundException
     */
    void delete(String id) throws NotFoundException;

    /**
     * List all scheduled processes.
     * 
     * @return scheduled processes
     */
    List<ScheduledProcessStorageEntry> list();

    /**
     * List all scheduled processes that have not yet completed
     * 
     * @return scheduled processes
     */
    List<ScheduledProcessStorageEntry> listIncomplete();
}

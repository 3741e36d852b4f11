package com.selvovo.hub.process;

import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;

/**
 * Works with domain ScheduledProcess objects and is keyed by the process id. listIncomplete covers
 * the processes that have no completed time.
 */
public interface ScheduledProcessService {
    /**
     * Insert a new scheduled process.
     * 
     * @param scheduledProcess
     * @throws DuplicateEntityException
     */
    void create(ScheduledProcess scheduledProcess) throws DuplicateEntityException;

    /**
     * Retrieve a scheduled process by id
     * 
     * @param processId
     * @return the scheduled process
     * @throws NotFoundException
     *             if not found
     */
    ScheduledProcess retrieve(String processId) throws NotFoundException;

    /**
     * Update a scheduled process
     * 
     * @param scheduledProcess
     * @throws NotFoundException
     */
    void update(ScheduledProcess scheduledProcess) throws NotFoundException;

    /**
     * Delete a scheduled process
     * 
     * @param processId
     * @throws NotFoundException
     */
    void delete(String processId) throws NotFoundException;

    /**
     * List all scheduled processes.
     * 
     * @return scheduled processes
     */
    List<ScheduledProcess> list();

    /**
     * List all scheduled processes that have not yet completed
     * 
     * @return scheduled processes
     */
    List<ScheduledProcess> listIncomplete();
}

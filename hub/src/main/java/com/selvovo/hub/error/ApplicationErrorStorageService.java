package com.selvovo.hub.error;

import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;
import java.util.Set;

/**
 * Storage for application errors
 */
public interface ApplicationErrorStorageService {

    /**
     * Store an error.
     * 
     * @param error
     *            The error to store.
     * 
     * @throws DuplicateEntityException
     *             The error is already stored.
     */
    public void create(ApplicationError error) throws DuplicateEntityException;

    /**
     * Remove an error from storage.
     * 
     * @param error
     *            The error to remove.
     * 
     * @throws NotFoundException
     *             The error was not present in storage.
     */
    public void remove(ApplicationError error) throws NotFoundException;

    /**
     * Remove the given errors from storage.
     * 
     * @param errors
     *            The set of errors to remove.
     */
    public void remove(Set<ApplicationError> errors);

    /**
     * Remove whatever extra errors exist in storage, so that at most {@code maxErrors} errors remain in storage.
     * 
     * @param maxErrors
     *            The maximum number of errors to leave in storage.
     */
    public void truncate(int maxErrors);

    /**
     * 
     * @return A list of extant errors.
     */
    public List<ApplicationError> list();
}

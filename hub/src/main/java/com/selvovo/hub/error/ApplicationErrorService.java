package com.selvovo.hub.error;

import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A service that records errors.
 */
public interface ApplicationErrorService {

    /**
     * Create an error.
     * 
     * @param error
     *            The error to store.
     * 
     * @return The error that was stored.
     */
    public ApplicationError createApplicationError(ApplicationError error);

    /**
     * Remove an error.
     * 
     * @param id
     *            The ID of the error to remove.
     */
    public void removeApplicationError(String id);

    /**
     * Retrieve an error.
     * 
     * @param id
     *            The ID of the error to retrieve.
     * @return The error.
     * @throws NotFoundException
     */
    public ApplicationError retrieveApplicationError(String id) throws NotFoundException;

    /**
     * 
     * @return A list of all extant errors.
     */
    public List<ApplicationError> listApplicationErrors();

    /**
     * Remove all application errors satisfying {@code filter}
     * 
     * @param filter
     *            not null
     */
    public void removeApplicationErrors(Predicate<ApplicationError> filter);

    /**
     * Replace all application errors satisfying {@code filter} with {@code replacement} errors
     * 
     * @param filter
     *            not null
     * @param replacement
     *            not null
     */
    public void replaceApplicationErrors(Predicate<ApplicationError> filter, List<ApplicationError> replacement);

    /**
     * @return An {@link Set} of all supported {@link ErrorType}s.
     */
    public Set<ErrorType> getApplicationErrorTypes();

}

/*
 * Wraps a RepositoryService so that each call first passes the wrapped service's repository to
 * RepositoryConnectionDisabledValidator, then delegates. If the validator throws, the wrapped
 * method is never reached. validate() is the only exception. It runs the check only when
 * RepositoryServiceProxyValidateTracker asks for a connection check, and otherwise delegates
 * straight away.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.RepositoryService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.RepositoryConnectionDisabledValidator;
import com.selvovo.hub.repository.RepositoryServiceProxyValidateTracker;

public class RepositoryServiceProxy extends RepositoryService {

    private final RepositoryService instance;
    private final RepositoryConnectionDisabledValidator repositoryConnectionDisabledValidator;
    private final RepositoryServiceProxyValidateTracker repositoryServiceProxyValidateTracker;

    public RepositoryServiceProxy(RepositoryService instance,
            RepositoryConnectionDisabledValidator repositoryConnectionDisabledValidator,
            RepositoryServiceProxyValidateTracker repositoryServiceProxyValidateTracker) {
        this.instance = instance;
        this.repositoryConnectionDisabledValidator = repositoryConnectionDisabledValidator;
        this.repositoryServiceProxyValidateTracker = repositoryServiceProxyValidateTracker;

    }

    @Override
    public ArtifactRepository getRepository() {
        // The check reads the repository from the wrapped instance, so this method does not call
        // itself again.
        validateRepository();
        return instance.getRepository();
    }

    @Override
    public ArtifactConnector getConnector() {
        validateRepository();
        return instance.getConnector();
    }

    @Override
    public ValidationStatus validate() {
        // The tracker is consulted on every call. When it answers false, validation of the wrapped
        // service still runs, just without the disabled-connection check.
        if (shouldValidateRepositoryConnection()) {
            validateRepository();
        }
        return instance.validate();
    }

    @Override
    public RepositoryMetadata retrieveRepositoryMetadata() {
        validateRepository();
        return instance.retrieveRepositoryMetadata();
    }

    @Override
    public void invalidateCache() {
        validateRepository();
        instance.invalidateCache();
    }

    @Override
    public void invalidateCache(Field<?> field) {
        validateRepository();
        instance.invalidateCache(field);
    }

    @Override
    public void invalidateSessionState() {
        validateRepository();
        instance.invalidateSessionState();
    }

    /**
     * Package-private and non-final, so a subclass in this package can decide whether validate()
     * performs the check.
     */
    boolean shouldValidateRepositoryConnection() {
        return repositoryServiceProxyValidateTracker.shouldValidateConnection();
    }

    /**
     * Uses instance.getRepository() rather than this proxy's getRepository(). The proxy's method
     * calls back into validateRepository, so using it would recurse without end.
     */
    private void validateRepository() {
        repositoryConnectionDisabledValidator.validate(instance.getRepository());
    }

}

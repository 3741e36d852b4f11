package com.selvovo.hub.error;

import com.selvovo.hub.context.HubContext;

import java.text.MessageFormat;

import lombok.Getter;
import lombok.NonNull;

/**
 * Indicate that a repository has been disabled prior to performing migration related to it.
 */
public class ApplicationErrorMigrationFailedDueToDisabledRepositoryException extends RuntimeException
        implements ParticipantContextContributor {

    private static final long serialVersionUID = 1L;

    @Getter
    private final HubContext participantContext;

    /**
     * Construct an exception with a message indicating that the repository labelled {@code repositoryLabel} is
     * disabled.
     * 
     * @param participantContext
     *            not null
     * @param repositoryLabel
     *            the label of the disabled repository
     */
    public ApplicationErrorMigrationFailedDueToDisabledRepositoryException(@NonNull HubContext participantContext,
            String repositoryLabel, Throwable cause) {
        super(MessageFormat.format("Cannot migrate errors related to disabled repository \"{0}\"", repositoryLabel),
                cause);
        // Exposed through ParticipantContextContributor so errors built from this exception can
        // carry the repository's context.
        this.participantContext = participantContext;
    }
}

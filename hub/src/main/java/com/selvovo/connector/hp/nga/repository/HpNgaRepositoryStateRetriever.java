/*
 * Gives typed, static read access to the capability flags and server version kept in repository
 * state by HpNgaRetrieveRepositoryStateOperation. Each method looks up one key from that class.
 * The first eight take a RepositoryStateProvider and call get() on every lookup. The last two take
 * an already resolved RepositoryState. The boolean methods unbox a Boolean, so a null stored value
 * would throw NullPointerException.
 */
package com.selvovo.connector.hp.nga.repository;

import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.ATTACHMENT_SIZE_FIELD_EXISTS;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.CASE_INSENSITIVE_AND_TAG_UNIQUENESS_NOT_ENFORCED;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.CRUD_DEFECT_WITHOUT_WORKSPACE_SUPPORTED;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.IN_QUERY_OPERATOR_SUPPORTED;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.IS_DONE_DATE_VOLATILE;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.MOVE_DEFECT_SUPPORTED;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.OPTIMISTIC_LOCKING_IS_SUPPORTED;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.REQUIREMENTS_SUPPORTED;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.UPDATE_EMPTY_BLOCKED_REASON_REQUIRES_ALTERNATE_HEADER;
import static com.selvovo.connector.hp.nga.repository.HpNgaRetrieveRepositoryStateOperation.VERSION;

import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

public class HpNgaRepositoryStateRetriever {
    public static boolean isDoneDateVolatile(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(IS_DONE_DATE_VOLATILE);
    }

    /**
     * Reads the CASE_INSENSITIVE_AND_TAG_UNIQUENESS_NOT_ENFORCED key, which the state operation
     * sets for versions later than 15.1.0.
     */
    public static boolean tagCaseInsensitiveAndUniquenessNotEnforced(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(CASE_INSENSITIVE_AND_TAG_UNIQUENESS_NOT_ENFORCED);
    }

    /**
     * True for servers at or before 12.55.7, which is the exact inverse of
     * inQueryOperatorSupported.
     */
    public static boolean updateEmptyBlockedReasonRequiresAlternateHeader(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(UPDATE_EMPTY_BLOCKED_REASON_REQUIRES_ALTERNATE_HEADER);
    }

    /**
     * True only for versions strictly later than 12.55.8.
     */
    public static boolean areRequirementsSupported(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(REQUIREMENTS_SUPPORTED);
    }

    public static boolean inQueryOperatorSupported(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(IN_QUERY_OPERATOR_SUPPORTED);
    }

    /**
     * Returns the raw version string exactly as the server reported it, not the parsed numeric
     * list.
     */
    public static String getVersion(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(VERSION);
    }

    public static boolean attachmentSizeFieldExists(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(ATTACHMENT_SIZE_FIELD_EXISTS);
    }

    public static boolean isOptimisticLockingSupported(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(OPTIMISTIC_LOCKING_IS_SUPPORTED);
    }

    /**
     * Takes a RepositoryState directly rather than a provider, so the caller must already hold
     * resolved state.
     */
    public static boolean crudDefectWithoutWorkspaceSupported(RepositoryState repositoryState) {
        return repositoryState.get(CRUD_DEFECT_WITHOUT_WORKSPACE_SUPPORTED);
    }
    
    /**
     * True for versions later than 12.60.41.
     */
    public static boolean moveDefectSupported(RepositoryState repositoryState) {
        return repositoryState.get(MOVE_DEFECT_SUPPORTED);
    }
}

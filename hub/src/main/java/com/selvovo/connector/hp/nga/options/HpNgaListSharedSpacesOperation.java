/*
 * Builds the request path for listing shared spaces. When the repository state reports that the
 * in-query operator is supported, the path keeps only shared spaces whose activated site users
 * include the current user. Otherwise the unfiltered shared space collection is requested.
 */
package com.selvovo.connector.hp.nga.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import javax.inject.Inject;

/**
 * Lists the shared spaces the user is allowed to see.
 * 
 */
public class HpNgaListSharedSpacesOperation extends HpNgaAbstractListFieldOptionsOperation {

    @Inject
    RepositoryStateProvider stateProvider;

    @Override
    protected String getPath(Field<?> field) {
        boolean inOperatorSupported = HpNgaRepositoryStateRetriever.inQueryOperatorSupported(stateProvider);
        if (inOperatorSupported) {
            return new HpNgaQueryUrlBuilder(HpNgaUrlBuilder.buildSharedSpaceCollectionUrl()).addNestedInQuery(
                    "site_users_activated_for_shared_space", "id",
                    "[current_user]").toUrl();
        }
        return HpNgaUrlBuilder.buildSharedSpaceCollectionUrl();
    }

}

/*
 * Operation condition that holds when the repository state records the API version as LATEST. The
 * entity passed in is ignored, so the answer depends only on the connected server.
 */
package com.selvovo.connector.jama.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.jama.repository.JamaRepositoryVersion;

import javax.inject.Inject;

public class JamaIsLatestVersionPredicate implements OperationCondition {
    @Inject
    private RepositoryStateProvider provider;

    @Override
    public boolean isSatisfied(Entity entity) {
        return new JamaVersionMatcher(provider).matches(JamaRepositoryVersion.LATEST);
    }
}

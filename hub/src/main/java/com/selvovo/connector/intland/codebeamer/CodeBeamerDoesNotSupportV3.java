/*
 * Operation condition that is satisfied exactly when CodeBeamerApiSupport.isV3Supported returns
 * false for the injected repository state, so it also holds when no V3 flag was ever stored.
 */
package com.selvovo.connector.intland.codebeamer;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import javax.inject.Inject;

public class CodeBeamerDoesNotSupportV3 implements OperationCondition {
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	public boolean isSatisfied(Entity data) {
		return !CodeBeamerApiSupport.isV3Supported(repositoryStateProvider);
	}

}

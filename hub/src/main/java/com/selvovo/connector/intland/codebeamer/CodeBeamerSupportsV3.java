/*
 * An operation condition that holds exactly when the repository state reports version-3 API
 * support.
 */
package com.selvovo.connector.intland.codebeamer;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

public class CodeBeamerSupportsV3 implements OperationCondition {

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	public boolean isSatisfied(@NonNull Entity entity) {
		// The entity is ignored, so every entity of a repository gets the same answer.
		return CodeBeamerApiSupport.isV3Supported(repositoryStateProvider);
	}

}

package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.spi.Operation;

/**
 * Binds, for each search type of {@link ListArtifactSearchTypesOperation}, the operation defining its search
 * definition and the operation running it.
 */
public abstract class SearchArtifactOperationBinderOperation implements Operation {

	/**
	 * Binds, through the runtime's binder, each search type that ListArtifactSearchTypesOperation
	 * lists.
	 */
	protected abstract void bind(SearchArtifactOperationBinder binder);

	/**
	 * Called by the runtime.
	 */
	public void execute(SearchArtifactOperationBinder binder) {
		bind(binder);
	}
}

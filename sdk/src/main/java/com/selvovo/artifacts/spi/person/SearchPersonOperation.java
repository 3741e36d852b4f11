package com.selvovo.artifacts.spi.person;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.ArtifactOperationSupport;

/**
 * Finds the persons of a search scope whose field has a value, and hands the handle of each to a visitor.
 */
public abstract class SearchPersonOperation extends ArtifactOperationSupport {

	/**
	 * Extends ArtifactOperationSupport, not PersonOperationSupport, so no person builder is
	 * offered; results reach the visitor only as handles.
	 */
	protected abstract void performSearch(PersonSearchScope searchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor);

	/**
	 * Called by the runtime.
	 */
	public void execute(PersonSearchScope searchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {
		performSearch(searchScope, field, valueToSearchFor, visitor);
	}
}

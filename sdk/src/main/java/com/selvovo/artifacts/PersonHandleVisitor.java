package com.selvovo.artifacts;

import com.selvovo.artifacts.types.PersonHandle;

/**
 * Receives the results of a person search one at a time.
 */
public abstract class PersonHandleVisitor {

	/**
	 * @return true to receive further results, false to stop the search
	 */
	public abstract boolean accept(PersonHandle personHandle);
}

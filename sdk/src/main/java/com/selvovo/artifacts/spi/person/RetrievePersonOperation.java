package com.selvovo.artifacts.spi.person;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;

/**
 * Reads the person of a handle.
 */
public abstract class RetrievePersonOperation extends PersonOperationSupport {

	/**
	 * Throws PersonNotFoundException when the handle names no person; execute passes it on
	 * unchanged.
	 */
	protected abstract Person retrievePerson(PersonHandle handle) throws PersonNotFoundException;

	/**
	 * Called by the runtime.
	 */
	public Person execute(PersonHandle handle) throws PersonNotFoundException {
		return retrievePerson(handle);
	}
}

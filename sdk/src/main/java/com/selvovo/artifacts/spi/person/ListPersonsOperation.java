package com.selvovo.artifacts.spi.person;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.types.Person;

import java.util.List;

/**
 * Lists all persons of a search scope, for repositories whose persons can be listed rather than searched.
 */
public abstract class ListPersonsOperation extends PersonOperationSupport {

	protected abstract List<Person> listPersons(PersonSearchScope searchScope);

	/**
	 * Called by the runtime.
	 */
	public List<Person> execute(PersonSearchScope searchScope) {
		// The list is handed on as returned, neither copied nor filtered here.
		return listPersons(searchScope);
	}
}

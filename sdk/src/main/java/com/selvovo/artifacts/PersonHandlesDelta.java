package com.selvovo.artifacts;

import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The persons of a multi-person field added to and removed from a field.
 */
public class PersonHandlesDelta extends ListDelta<PersonHandle> {

	/**
	 * Persons are matched by equality. A null old list makes every person added.
	 */
	public PersonHandlesDelta(List<PersonHandle> newValues, @Nullable List<PersonHandle> oldValues) {
		super(newValues, oldValues);
	}
}

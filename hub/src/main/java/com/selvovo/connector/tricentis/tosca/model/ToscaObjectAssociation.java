/*
 * Holds a named list of Tosca objects. Its getters turn missing data into either an exception or
 * an empty list, so callers never receive null.
 */
package com.selvovo.connector.tricentis.tosca.model;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ToscaObjectAssociation {
	private @Nullable String name;
	private @Nullable List<ToscaObject> value;

	@NonNull
	public String getName() {
		// A missing name is reported as a ConnectorException instead of leaking a null into
		// non-null code.
		if (name == null) {
			throw new ConnectorException("Could not retrieve " + ToscaObjectAssociation.class.getSimpleName()
					+ // $NON-NLS-1$
					" name field because its value is null");
		}
		return Preconditions.checkNotNull(name);
	}

	@NonNull
	public List<ToscaObject> getValue() {
		// A null list is returned as an immutable empty list, so callers must not add to the
		// result.
		return value != null ? value : Collections.emptyList();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(List<ToscaObject> value) {
		this.value = value;
	}
}

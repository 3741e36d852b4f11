/*
 * Immutable value whose type label, element label and RestEntityAction are required at
 * construction, while the message may be null.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes the consequence of an edit on an entity.
 */
public class RestEditConsequence {
	private final String typeLabel;
	private final String elementLabel;
	private final RestEntityAction entityAction;
	@Nullable
	private final String message;

	/**
	 * The required arguments are checked in declaration order, so with several nulls the
	 * NullPointerException comes from the first of typeLabel, elementLabel and entityAction.
	 */
	public RestEditConsequence(String typeLabel, String elementLabel, RestEntityAction entityAction, @Nullable String message) {
		super();
		this.typeLabel = checkNotNull(typeLabel);
		this.elementLabel = checkNotNull(elementLabel);
		this.entityAction = checkNotNull(entityAction);
		this.message = message;
	}

	public String getTypeLabel() {
		return typeLabel;
	}

	public String getElementLabel() {
		return elementLabel;
	}

	public RestEntityAction getEntityAction() {
		return entityAction;
	}

	@Nullable
	public String getMessage() {
		return message;
	}

}

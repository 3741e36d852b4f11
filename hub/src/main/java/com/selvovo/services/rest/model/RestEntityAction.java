/*
 * Kinds of action a RestEditConsequence reports for an entity.
 */
package com.selvovo.services.rest.model;

public enum RestEntityAction {
	DELETE, UPDATE, NONE;
}

/*
 * Empty base type that the predicate type adapter resolves to concrete subclasses.
 */
package com.selvovo.services.rest.model;

public abstract class RestArtifactFilterPredicate {
}

/*
 * Server API generation kept in repository state, either LATEST or PRE_8_13.
 */
package com.selvovo.connector.jama.repository;

public enum JamaRepositoryVersion {
	LATEST,
	PRE_8_13
}

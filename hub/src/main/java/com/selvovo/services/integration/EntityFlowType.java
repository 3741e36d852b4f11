/*
 * Distinguishes creating a new entity from updating an existing one.
 */
package com.selvovo.services.integration;

public enum EntityFlowType {
	CREATE, UPDATE;
}

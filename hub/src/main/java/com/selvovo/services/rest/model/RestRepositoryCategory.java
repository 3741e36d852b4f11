/*
 * Fixed set of repository categories: database or version control.
 */
package com.selvovo.services.rest.model;

public enum RestRepositoryCategory {
	DATABASE, 
	VERSION_CONTROL;
}

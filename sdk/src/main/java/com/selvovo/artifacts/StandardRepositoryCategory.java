package com.selvovo.artifacts;

/**
 * Kinds of repository that the hub treats in a particular way.
 */
public enum StandardRepositoryCategory {
	DATABASE, VERSION_CONTROL
}

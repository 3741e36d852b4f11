package com.selvovo.artifacts.spi.extension;

/**
 * Describes a contributed service: its class, created with the executor of a repository, and the types of values its
 * operations may be given.
 */
public abstract class ContributedServiceProvider<T extends ContributedService> {

	public abstract Class<T> getContributedServiceClass();

	/**
	 * Does nothing by default, so operations may be given no lists unless this is overridden.
	 */
	public void bindContributedOperationParameterTypes(ContributedOperationParameterTypes parameterTypes) {
	}
}

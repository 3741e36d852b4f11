/*
 * Runs a Callable with one of three named encryptor setups in effect and returns its result.
 */
package com.selvovo.hub.security;

import java.util.concurrent.Callable;

public interface StringEncryptorExecutor {

	<T> T callWithErasingStringEncryptor(Callable<T> callable);

	<T> T callWithClearTextStringEncryptor(Callable<T> callable);

	<T> T callWithStableStringEncryptor(Callable<T> callable);

}

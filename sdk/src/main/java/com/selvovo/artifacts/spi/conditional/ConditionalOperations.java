package com.selvovo.artifacts.spi.conditional;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds several {@link ConditionalOperation}s of one operation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConditionalOperations {

	/**
	 * The container Java uses when ConditionalOperation is repeated on one type.
	 */
	ConditionalOperation[] value();
}

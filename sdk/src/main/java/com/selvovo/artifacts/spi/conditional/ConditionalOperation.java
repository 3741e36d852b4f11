package com.selvovo.artifacts.spi.conditional;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes an operation apply only to entities that satisfy the condition. Of several operations bound to one call, the
 * first one that applies is used; an operation with several of these applies when any of them is satisfied, and one
 * without any applies when no conditional operation does.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(ConditionalOperations.class)
public @interface ConditionalOperation {

	/**
	 * The conditions, of which any one makes the operation apply.
	 */
	Class<? extends OperationCondition>[] value();
}

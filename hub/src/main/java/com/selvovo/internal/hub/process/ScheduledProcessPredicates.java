/*
 * Holds reusable process predicates in a class that cannot be instantiated; blocking() matches
 * processes whose type reports itself blocking.
 */
package com.selvovo.internal.hub.process;

import com.selvovo.hub.process.ScheduledProcess;

import java.util.function.Predicate;

public class ScheduledProcessPredicates {
	private ScheduledProcessPredicates() {
	}

	public static Predicate<ScheduledProcess> blocking() {
		return (ScheduledProcess s) -> s.getType().isBlocking();
	}
}

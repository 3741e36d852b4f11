package com.selvovo.artifacts.spi.concurrency;

import com.google.common.util.concurrent.Striped;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Serializes operations that work on the same thing: operations whose entities (the call's entity, then the
 * repository) have equal values for all guarded field templates do not run at the same time.
 */
public class OperationConcurrencyConfiguration {

	/**
	 * Shared by all configurations. With 256 stripes, different keys may map to one lock and wait
	 * on each other. Weak stripes unused locks to be collected.
	 */
	private static final Striped<Lock> LOCKS = Striped.lazyWeakLock(256);

	private final List<List<FieldTemplate<?>>> guards = new ArrayList<>();

	public void guardConcurrentAccess(FieldTemplate<?>... templates) {
		guards.add(Arrays.asList(templates));
	}

	/**
	 * The lock to hold while an operation on the given entities runs, or null when no guard applies.
	 */
	public @Nullable Lock getLock(List<? extends Entity> entities) {
		// The first guard whose templates all have a value decides; later guards are not tried.
		for (List<FieldTemplate<?>> guard : guards) {
			List<Object> key = new ArrayList<>();
			for (FieldTemplate<?> template : guard) {
				Object value = valueOf(template, entities);
				if (value == null) {
					// Leaves the key shorter than the guard, which skips this guard below.
					break;
				}
				key.add(value);
			}
			if (key.size() == guard.size()) {
				// The guard leads the key, so equal values under different guards give different
				// keys, e.g. [[A, B], "p1", 7].
				key.add(0, guard);
				return LOCKS.get(key);
			}
		}
		return null;
	}

	private static @Nullable Object valueOf(FieldTemplate<?> template, List<? extends Entity> entities) {
		for (Entity entity : entities) {
			if (entity.getSchema().hasField(template) && !entity.isAttributeEmpty(template)) {
				return entity.getAttribute(template);
			}
		}
		return null;
	}
}

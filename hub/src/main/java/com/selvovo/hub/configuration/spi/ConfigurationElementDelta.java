package com.selvovo.hub.configuration.spi;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Represents a configuration delta element that has
 * been created, removed, or updated.
 */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ConfigurationElementDelta {
	/**
	 * Describes whether a element has been created, updated, or removed
	 */
	public enum Type {
		/**
		 * The configuration delta element has been removed.
		 */
		REMOVE, //
		/**
		 * The configuration delta element has been created.
		 */
		CREATE, //
		/**
		 * The configuration delta element has been updated.
		 */
		UPDATE;
	}

	/**
	 * Lombok adds a null check for this field to the generated private constructor.
	 */
	@NonNull
	private final Type type;

	@NonNull
	private final Object element;

	/**
	 * Holds a value only for UPDATE; it is empty for REMOVE and CREATE.
	 */
	@NonNull
	private final Optional<Object> originalElement;

	public static ConfigurationElementDelta createRemoved(Object element) {
		return new ConfigurationElementDelta(Type.REMOVE, element, Optional.empty());
	}

	public static ConfigurationElementDelta createCreated(Object element) {
		return new ConfigurationElementDelta(Type.CREATE, element, Optional.empty());
	}

	public static ConfigurationElementDelta createUpdated(ConfigurationUpdateDelta updateDelta) {
		// Both elements are taken from the update delta, whose own non-null checks guarantee that
		// Optional.of receives a value.
		return new ConfigurationElementDelta(Type.UPDATE, updateDelta.getUpdatedElement(), Optional.of(updateDelta
				.getOriginalElement()));
	}

}

package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.List;

import lombok.NonNull;

/**
 * History record for a single configuration object
 */
public class RestConfigurationElementHistoryRecord {

	/**
	 * Use the {@link RestConfigurationElement} as it represents UNDO activity as well, where a parent has and undo. We
	 * don't want a history record with no business being created for the element to cause orphaning. Also, if this is a
	 * replace, then the element at the time is important for data replace
	 */
	private final RestConfigurationElementReference element;

	private final List<RestConfigurationElementHistoryRecordChangeDescription> changes;

	private final Type type;

	private final boolean isPresent;

	/**
	 * Constructor
	 *
	 * @param element
	 *            the element that was created or removed in this record. If an undo, this represents original operation.
	 *            If removed initially, this represents original, if created initially, this represents created. It reads
	 *            confusingly, but the model in this direction is not important.
	 * @param changes
	 *            the set of human-readable change activity to show for the record
	 * @param type
	 *            the type of the record that occurred
	 * @param isPresent if the element represented by the reference is currently in the configuration
	 */
	public RestConfigurationElementHistoryRecord(@NonNull RestConfigurationElementReference element,
			@NonNull List<RestConfigurationElementHistoryRecordChangeDescription> changes, @NonNull Type type,
			boolean isPresent) {
		// Lombok throws NullPointerException for a null element, changes or type. The changes list
		// is copied immutably.
		super();
		this.element = element;
		this.changes = ImmutableList.copyOf(changes);
		this.type = type;
		this.isPresent = isPresent;
	}

	/**
	 * Retrieves the element that was created or removed in this record. If an undo, this represents original operation.
	 * If removed initially, this represents original, if created initially, this represents created. It reads
	 * confusingly, but the model in this direction is not important.
	 *
	 * @return
	 */
	public RestConfigurationElementReference getElement() {
		return element;
	}

	/**
	 * Retrieves the set of human-readable change activity to show for the record
	 *
	 * @return
	 */
	public List<RestConfigurationElementHistoryRecordChangeDescription> getChanges() {
		return changes;
	}

	/**
	 * Retrieves the type of the record that occurred
	 *
	 * @return
	 */
	public Type getType() {
		return type;
	}

	/**
	 * returns if the element represented by the  reference is currently in the configuration
	 *
	 * @return
	 */
	public boolean isPresent() {
		return isPresent;
	}

	/**
	 * Describes the type of the history record that occurred to a configuration element
	 */
	public enum Type {

		/**
		 * History record represented a creation op on the element
		 */
		CREATE,

		/**
		 * History record represented a remove op on the element
		 */
		REMOVE,

		/**
		 * History record represented an update op on the element
		 */
		UPDATE;
	}

}

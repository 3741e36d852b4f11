package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a change detail that occurred in the history
 */
public class RestConfigurationElementHistoryRecordChangeDescription {

	private final String summary;

	private final List<RestChangedValue> changedValues;

	/**
	 * Constructor
	 * @param summary
	 * @param restChangedValues
	 */
	public RestConfigurationElementHistoryRecordChangeDescription(@NonNull String summary,
			@NonNull List<RestChangedValue> restChangedValues) {
		// Lombok rejects a null summary or list, and the list is copied immutably.
		super();
		this.summary = summary;
		this.changedValues = ImmutableList.copyOf(restChangedValues);
	}

	public String getSummary() {
		return summary;
	}

	public List<RestChangedValue> getChangedValues() {
		return changedValues;
	}

	/**
	 * Represents a single changed value for the description
	 */
	public static class RestChangedValue {


		/**
		 * type for the value
		 */
		@NonNull
		private final Type type;

		/**
		 * original value. Will be null unless type is UPDATED
		 */
		@Nullable
		private final String originalValue;

		/**
		 * new value. Will be null unless type is UPDATED
		 */
		@Nullable
		private final String newValue;

		/**
		 * single value. Will be non-null when type is SINGLE, otherwise will be null
		 */
		@Nullable
		private final String value;

		/**
		 * Factory method to create a single value
		 *
		 * @param value
		 * @return
		 */
		public static RestChangedValue createSingle(@NonNull String value) {
			// Fills only value. originalValue and newValue stay null.
			return new RestChangedValue(Type.SINGLE, null, null, value);
		}

		/**
		 * Factory method to create an updated value
		 *
		 * @param originalValue
		 * @param newValue
		 *
		 * @return
		 */
		public static RestChangedValue createUpdated(String originalValue, String newValue) {
			// Fills only originalValue and newValue, and neither is checked for null. value stays
			// null.
			return new RestChangedValue(Type.UPDATED, originalValue, newValue, null);
		}
		/**
		 * @return the type
		 */
		@NonNull
		public Type getType() {
			return type;
		}

		/**
		 * @return original value. Will be null unless type is UPDATED
		 */
		@Nullable
		public String getOriginalValue() {
			return originalValue;
		}

		/**
		 * @return new value. Will be null unless type is UPDATED
		 */
		@Nullable
		public String getNewValue() {
			return newValue;
		}

		/**
		 * @return single value. Will be non-null when type is SINGLE, otherwise will be null
		 */
		@Nullable
		public String getValue() {
			return value;
		}

		/**
		 * Constructor
		 *
		 * @param type
		 * @param originalValue
		 * @param newValue
		 * @param value
		 */
		private RestChangedValue(@NonNull Type type, @Nullable String originalValue, @Nullable String newValue,
				@Nullable String value) {
			// Private, so SINGLE and UPDATED objects can only be built through the two factory
			// methods, which keep the fields consistent with the type.
			super();
			this.type = type;
			this.originalValue = originalValue;
			this.newValue = newValue;
			this.value = value;
		}

		/**
		 * Describes the type of the value
		 */
		public enum Type {
			/**
			 * Represents a value that was updated
			 */
			UPDATED,

			/**
			 * Represents a single value that was created
			 */
			SINGLE;
		}

	}


}

package com.selvovo.hub.person;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

/**
 * Counts users over date intervals and visits persons by reconciliation and match state.
 */
public interface UserCountService {
	/**
	 * Count the users for the given interval.
	 * @param start the start of the interval in which to count users
	 * @param end the end of the interval in which to count users
	 * @return the number of users
	 */
	int countUsers(LocalDate start, LocalDate end);


	/**
	 * Returns a list of the exclusion reasons for the given record, matched against the current settings.
	 * @param record the PersonObservationRecord to match against the settings
	 * @return The exclusion reasons of the given record as a list of enums
	 */
	List<ExclusionReason> isObservationExcludedByCategorizedFields(PersonObservationRecord record);

	/**
	 * Visit all persons in the given interval who are not reconciled.
	 * @param start the date to start the visitation for
	 * @param end the date to end the visitation for
	 * @param consumer a consumer to be called for each found person
	 */
	void visitUnreconciledPersons(LocalDate start, LocalDate end, Consumer<PersonHandleRecord> consumer);

	/**
	 * Visit all persons in the given interval who are reconciled.
	 * @param start the date to start the visitation for
	 * @param end the date to end the visitation for
	 * @param consumer a consumer to be called for each found person
	 */
	void visitReconciledPersons(LocalDate start, LocalDate end, Consumer<PersonHandleRecord> consumer);

	/**
	 * Visit all persons in the given interval who are not matched.
	 * @param start the date to start the visitation for
	 * @param end the date to end the visitation for
	 * @param consumer a consumer to be called for each found person
	 */
	void visitUnmatchedPersons(LocalDate start, LocalDate end, Consumer<PersonHandleRecord> consumer);

	/**
	 * Enums for different exclusion reasons. Each enum value has a displayable label.
	 */
	enum ExclusionReason {
		/**
		 * The labels do not follow the constant names: IS_EXCLUDED_REQUESTER reads "Involves ITSM"
		 * and IS_WATCHER reads "In excluded field".
		 */
		IS_EXCLUDED_REQUESTER("Involves ITSM"),
		IS_WATCHER("In excluded field"),
		IN_EXCLUDED_INTEGRATION("In excluded integration");

		private final String label;

		/**
		 * toString returns the display label, so anything that prints a reason shows the label
		 * rather than the constant name.
		 */
		@Override
		public String toString() {
			return label;
		}

		ExclusionReason(String label) {
			this.label = label;
		}
	}
}

package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The revision of an artifact, which changes whenever the artifact changes. Number and time based
 * revisions are ordered, so a later revision compares greater; composite revisions only tell
 * whether they are equal. Revisions of different kinds cannot be compared.
 */
public abstract class Revision implements Comparable<Revision> {

	/** A revision given by a number that grows with each change. */
	public static Revision numberBased(long number) {
		return new NumberBasedRevision(number);
	}

	/** A revision given by the time of the last change. */
	public static Revision timeBased(Date modified) {
		// Only the milliseconds are kept, so later changes to the caller's Date do not change the
		// revision.
		return new TimeBasedRevision(Preconditions.checkNotNull(modified, "Must provide a date").getTime());
	}

	/** Builds an unordered revision from values that together change whenever the artifact changes. */
	public static CompositeRevisionBuilder composite() {
		return new CompositeRevisionBuilder();
	}

	/**
	 * Package-private, so only the kinds in this package can exist.
	 */
	Revision() {
	}

	/** The value this revision is made of: a {@link Long}, a {@link Date} or a {@link String}. */
	public abstract Object getValue();

	/** Whether revisions of this kind can be ordered with {@link #compareTo(Revision)}. */
	public abstract boolean isOrdered();

	/**
	 * @throws IllegalArgumentException
	 *             if this revision is not ordered or the other one is of another kind
	 */
	@Override
	public int compareTo(Revision other) {
		// Both the kind and the ordering are checked: number 5 and time 5 cannot be compared, and
		// composite revisions fail here before orderValue is called.
		Preconditions.checkArgument(isOrdered() && getClass().equals(other.getClass()),
				"Cannot compare revision %s with %s", this, other);
		// Long.compare cannot overflow, unlike subtracting the two values.
		return Long.compare(orderValue(), other.orderValue());
	}

	/**
	 * Only ordered kinds override this; the check in compareTo keeps composite revisions from
	 * reaching it.
	 */
	long orderValue() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// The class check keeps revisions of different kinds apart even when their values happen
		// to be equal.
		return obj != null && getClass().equals(obj.getClass()) && getValue().equals(((Revision) obj).getValue());
	}

	@Override
	public int hashCode() {
		return getValue().hashCode();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("value", getValue()).toString();
	}

	static final class NumberBasedRevision extends Revision {

		private final long number;

		NumberBasedRevision(long number) {
			this.number = number;
		}

		@Override
		public Long getValue() {
			// Autoboxed, so equals and hashCode compare Long values.
			return number;
		}

		@Override
		public boolean isOrdered() {
			return true;
		}

		@Override
		long orderValue() {
			return number;
		}
	}

	static final class TimeBasedRevision extends Revision {

		/**
		 * Kept as milliseconds, so getValue hands out a new Date each time and callers cannot
		 * change the revision.
		 */
		private final long time;

		TimeBasedRevision(long time) {
			this.time = time;
		}

		@Override
		public Date getValue() {
			return new Date(time);
		}

		@Override
		public boolean isOrdered() {
			return true;
		}

		@Override
		long orderValue() {
			return time;
		}
	}

	static final class CompositeRevision extends Revision {

		private final String value;

		CompositeRevision(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public boolean isOrdered() {
			// So compareTo always rejects composite revisions.
			return false;
		}
	}
}

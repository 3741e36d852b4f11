package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Formats and parses dates with fixed patterns, time zone and locale. Instances are immutable and
 * safe to share between threads.
 */
public final class Dates {

	/** The pattern used for formatting when none is given: ISO 8601 with milliseconds and offset. */
	public static final String DEFAULT_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	/**
	 * Tried in this order and the first pattern that consumes the whole text wins. The default
	 * format pattern comes first, so text formatted by default parses back with it. Z takes
	 * offsets like +0000, XXX takes +00:00 or Z.
	 */
	private static final List<String> DEFAULT_PATTERNS = ImmutableList.of(DEFAULT_FORMAT_PATTERN,
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd");

	/**
	 * Builds {@link Dates}. Without settings, dates are formatted with {@link #DEFAULT_FORMAT_PATTERN}
	 * and parsed with common ISO 8601 patterns, in UTC with an English locale.
	 */
	public static final class Builder {

		@Nullable
		private String formatPattern;
		/**
		 * Empty means no parse patterns were given.
		 */
		private List<String> patterns = ImmutableList.of();
		private TimeZone timeZone = TimeZone.getTimeZone("UTC");
		private Locale locale = Locale.ENGLISH;

		private Builder() {
		}

		/** The pattern to format with; it is also the first pattern tried when parsing. */
		public Builder withFormatPattern(String formatPattern) {
			this.formatPattern = Preconditions.checkNotNull(formatPattern);
			return this;
		}

		/**
		 * The patterns to parse with, tried in order. The first one is also used for formatting unless
		 * a format pattern is given.
		 */
		public Builder withPatterns(String... patterns) {
			Preconditions.checkArgument(patterns.length > 0, "Must provide at least one pattern");
			this.patterns = ImmutableList.copyOf(Arrays.asList(patterns));
			return this;
		}

		public Builder withTimeZone(TimeZone timeZone) {
			// TimeZone is mutable, so a copy keeps later changes by the caller out of this
			// builder.
			this.timeZone = (TimeZone) Preconditions.checkNotNull(timeZone).clone();
			return this;
		}

		public Builder withLocale(Locale locale) {
			this.locale = Preconditions.checkNotNull(locale);
			return this;
		}

		public Dates create() {
			ImmutableList.Builder<String> parsePatterns = ImmutableList.builder();
			String format = formatPattern;
			if (format != null) {
				parsePatterns.add(format);
			}
			// The defaults apply only when neither a format pattern nor patterns were given. A
			// format pattern given alone becomes the only parse pattern.
			if (!patterns.isEmpty()) {
				parsePatterns.addAll(patterns);
				if (format == null) {
					format = patterns.get(0);
				}
			} else if (format == null) {
				format = DEFAULT_FORMAT_PATTERN;
				parsePatterns.addAll(DEFAULT_PATTERNS);
			}
			return new Dates(format, parsePatterns.build(), timeZone, locale);
		}
	}

	private final String formatPattern;
	private final List<String> parsePatterns;
	private final TimeZone timeZone;
	private final Locale locale;

	private Dates(String formatPattern, List<String> parsePatterns, TimeZone timeZone, Locale locale) {
		this.formatPattern = formatPattern;
		this.parsePatterns = parsePatterns;
		this.timeZone = timeZone;
		this.locale = locale;
	}

	public static Builder newDatesBuilder() {
		return new Builder();
	}

	public String format(Date date) {
		return newFormat(formatPattern).format(Preconditions.checkNotNull(date, "Must provide a date"));
	}

	/**
	 * Parses the whole text with the first pattern that matches it. A leading minus sign gives an ISO
	 * 8601 year before year 1, where year 0 is 1 BC.
	 *
	 * @throws IllegalArgumentException
	 *             if no pattern matches the text
	 */
	public Date parse(String text) {
		Preconditions.checkNotNull(text, "Must provide a text");
		// The sign is stripped before parsing and turned into the BC era afterwards.
		boolean beforeCommonEra = text.startsWith("-");
		String dateText = beforeCommonEra ? text.substring(1) : text;
		for (String pattern : parsePatterns) {
			SimpleDateFormat format = newFormat(pattern);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(dateText, position);
			// parse(String, ParsePosition) stops at the first character it cannot match without
			// failing, so without the length check "yyyy-MM-dd" would accept the start of a full
			// timestamp.
			if (date != null && position.getIndex() == dateText.length()) {
				return beforeCommonEra ? toBeforeCommonEra(format.getCalendar(), date) : date;
			}
		}
		throw new IllegalArgumentException(MessageFormat.format("Cannot parse date \"{0}\", expected one of {1}",
				text, parsePatterns));
	}

	/**
	 * ISO years before 1 count year 0 as 1 BC, so BC year = parsed year + 1: "-0001" parses year 1
	 * and becomes 2 BC.
	 */
	private static Date toBeforeCommonEra(Calendar calendar, Date date) {
		// The format's own calendar carries the configured time zone, so the fields are read in
		// that zone.
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		calendar.set(Calendar.ERA, GregorianCalendar.BC);
		calendar.set(Calendar.YEAR, year + 1);
		return calendar.getTime();
	}

	/**
	 * A new SimpleDateFormat for every call, because one instance must not be used by several
	 * threads; this keeps Dates shareable.
	 */
	private SimpleDateFormat newFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setTimeZone(timeZone);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over, so the next pattern gets tried.
		format.setLenient(false);
		return format;
	}
}

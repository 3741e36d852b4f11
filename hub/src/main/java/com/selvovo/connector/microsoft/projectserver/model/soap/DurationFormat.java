package com.selvovo.connector.microsoft.projectserver.model.soap;

/**
 * Contrived class for now. Also the duration in the SOAP is stored a rather strange way via a similar mechanism. Needs
 * refactoring.
 * 
 */
enum DurationFormat {
	/**
	 * Each constant pairs a numeric code with the unit suffix that parsing matches at the end of a
	 * duration string.
	 */
	Minute(3, "m"), ElapsedMinute(4, "em"), Hour(5, "h"), ElapsedHour(6, "eh"), Day(7, "d"), ElapsedDay(8, "ed"),

	Week(9, "w"), ElapsedWeek(10, "ew"), Month(11, "mo"), ElapsedMonth(12, "emo"),

	/**
	 * Null and None share the suffix "d" with Day; a matcher tried in a fixed order sees the first
	 * of these.
	 */
	Percent(19, "%"), ElapsedPercent(20, "e%"), Null(21, "d"),

	EstimatedHour(37, "h?"), ElapsedEstimatedHour(38, "eh?"), EstimatedDay(39, "d?"), ElapsedEstimatedDay(40, "ed?"),

	/**
	 * EstimatedWeek reuses "ew", the same suffix as ElapsedWeek, so the two cannot be told apart
	 * by suffix.
	 */
	EstimatedWeek(41, "ew"), ElapsedEstimatedWeek(42, "ew?"), EstimatedMonth(43, "mo?"), ElapsedEstimatedMonth(44,
			"emo?"), EstimatedPercent(51, "%?"), ElapsedEstimatedPercent(52, "e%?"), None(53, "d");

	private int code;
	private String unit;

	DurationFormat(int code, String unit) {
		this.code = code;
		this.unit = unit;
	}

	int getCode() {
		return code;
	}

	String getUnit() {
		return unit;
	}
}

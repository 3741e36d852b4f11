package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.google.common.base.Optional;

/**
 * Custom field type ids. The following values are defined:
 * 
 * From <enum name="PS_FIELDTYPE_REM">
 */
public enum FieldType {
	// PS_FIELDTYPE_COST
	Cost(0x9),
	// PS_FIELDTYPE_DATE
	Date(0x4),
	// PS_FIELDTYPE_DURATION
	Duration(0x6),
	// PS_FIELDTYPE_FIN_DATE
	FinishDate(0x1b),
	// PS_FIELDTYPE_FLAG
	Flag(0x11),
	// PS_FIELDTYPE_NUMBER
	Number(0xf),
	// PS_FIELDTYPE_TEXT
	Text(0x15);

	FieldType(int id) {
		this.id = id;
	}

	private int id;

	/**
	 * Linear scan over the constants; an unknown id yields absent rather than an exception.
	 */
	public static Optional<FieldType> forId(int id) {
		for (FieldType candidate : FieldType.values()) {
			if (id == candidate.id) {
				return Optional.of(candidate);
			}
		}
		return Optional.absent();
	}

	public int getId() {
		return id;
	}

}

package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides handles to single instances of Business Objects.
 */
public class BusinessObjectHandle {

	// The formatted numeric identify for the BO (e.g. "278465")
	@Nullable
	private final String busObPublicId;
	// The record Id for the BO (e.g. "BO:228374672h7h")
	@Nullable
	private final String busObRecId;

	/**
	 * Package-private, so handles are only made from this package or through subclasses like
	 * BusinessObject.
	 */
	BusinessObjectHandle(@Nullable String formattedId, @Nullable String recordId) {
		this.busObPublicId = formattedId;
		this.busObRecId = recordId;
	}

	/**
	 * Throws when no public id was set, for example on a new record saved with a null formatted
	 * id.
	 */
	public String getPublicIdChecked() {
		return checkNotNull(busObPublicId);
	}

	public String getRecordIdChecked() {
		return checkNotNull(busObRecId);
	}
}

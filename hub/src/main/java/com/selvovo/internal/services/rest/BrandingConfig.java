/*
 * Holds the help header, help message and OEM flag that the branding endpoint returns; it is also
 * the target type when Gson reads the brand JSON file.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

class BrandingConfig {
	private boolean isOem = false;
	private final String helpHeader;
	private final String helpMessage;

	/**
	 * The default has empty strings, so isValid is false for it.
	 */
	BrandingConfig() {
		this("", "");
	}

	BrandingConfig(String helpHeader, String helpMessage) {
		this.helpHeader = Preconditions.checkNotNull(helpHeader);
		this.helpMessage = Preconditions.checkNotNull(helpMessage);
	}

	boolean isOem() {
		return isOem;
	}

	void setIsOem(boolean isOem) {
		this.isOem = isOem;
	}

	String helpHeader() {
		return helpHeader;
	}

	String helpMessage() {
		return helpMessage;
	}

	/**
	 * Both texts must be non-null and non-empty; a brand file missing either one is ignored.
	 */
	boolean isValid() {
		return !Strings.isNullOrEmpty(helpHeader) && !Strings.isNullOrEmpty(helpMessage);
	}
}

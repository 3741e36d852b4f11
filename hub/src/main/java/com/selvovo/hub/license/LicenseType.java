/*
 * Three license kinds, each with a display name that both toString and getName return instead of
 * the constant name.
 */
package com.selvovo.hub.license;

import com.google.common.base.Preconditions;

public enum LicenseType {
	TRIAL("Trial"), SUBSCRIPTION("Subscription"), PERPETUAL("Perpetual");

	private final String name;

	private LicenseType(String name) {
		this.name = Preconditions.checkNotNull(name);
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}
}

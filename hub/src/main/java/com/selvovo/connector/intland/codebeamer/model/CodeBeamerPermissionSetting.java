/*
 * Maps integer permission codes to two named settings.
 */
package com.selvovo.connector.intland.codebeamer.model;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public enum CodeBeamerPermissionSetting {

	WRITABLE(3), READ_ONLY(1);

	private int permissionValue;

	private CodeBeamerPermissionSetting(int permissionValue) {
		this.permissionValue = permissionValue;
	}

	/**
	 * Performs a linear search over the constants. Objects.equals compares the boxed code with the
	 * argument, so null or an unknown code such as 2 returns null, while 3 returns WRITABLE.
	 */
	@Nullable
	public static CodeBeamerPermissionSetting getPermissionSetting(@Nullable Integer aValue) {
		CodeBeamerPermissionSetting returnValue = null;
		CodeBeamerPermissionSetting[] settings = CodeBeamerPermissionSetting.values();
		for (CodeBeamerPermissionSetting setting : settings) {
			if (Objects.equals(setting.permissionValue, aValue)) {
				returnValue = setting;
				break;
			}
		}
		return returnValue;
	}
}

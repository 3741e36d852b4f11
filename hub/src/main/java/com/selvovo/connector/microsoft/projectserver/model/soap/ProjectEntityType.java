/*
 * Project Server entity kinds, each with a single-bit code so that several can be combined into
 * one mask, e.g. Task | Assignment = 0x2 | 0x8 = 0xA.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

/**
 * Project Server entity type flags.
 */
public enum ProjectEntityType {
	Project(0x1), Task(0x2), Resource(0x4), Assignment(0x8), Dependency(0x10), ProjectCustomFields(0x20), TaskCustomFields(
			0x40), ResourceCustomFields(0x80), AssignmentCustomFields(0x100), AssignmentCore(0x200),
	ProjectDefaults(0x400), AssignmentOwnerDefaults(0x800), AssignmentCustomFieldsNoRolldown(0x1000);

	private int code;

	ProjectEntityType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

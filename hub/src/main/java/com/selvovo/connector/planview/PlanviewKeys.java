/*
 * Builds and parses string keys made of a fixed prefix followed by a code, for tasks, people,
 * payroll codes and standard activities. Builders validate the code first and throw
 * IllegalArgumentException on bad input. Parsing accepts only task, person and standard activity
 * keys.
 */
package com.selvovo.connector.planview;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewKeys {

	private static final String KEY_PREFIX_TASK = "key://2/$Plan/";
	private static final String KEY_PREFIX_PERSON = "key://2/$Res/";
	private static final String KEY_PREFIX_PAYROLL_CODE = "key://2/$Payroll/";
	public static final String KEY_PREFIX_STANDARD_ACTIVITY = "key://2/StdAct/";

	public static String toTaskKey(String code) {
		return KEY_PREFIX_TASK + checkCode(code);
	}

	public static String toPersonKey(String code) {
		return KEY_PREFIX_PERSON + checkCode(code);
	}

	public static String toPayrollCodeKey(String code) {
		return KEY_PREFIX_PAYROLL_CODE + checkCode(code);
	}

    /**
     * Only emptiness is checked, so codes with punctuation such as "x-1" are allowed here.
     */
    public static String toStandardActivityKey(String code) {
        return KEY_PREFIX_STANDARD_ACTIVITY + checkCodeNotEmpty(code);
    }

	/**
	 * Joins the two codes with the date's epoch milliseconds; for example, "T1", 1000 and "R2"
	 * give "T1/1000/R2".
	 */
	public static String createWorklogId(String taskCode, Date date, String resourceCode) {
		return checkCode(taskCode) + "/" + date.getTime() + "/" + checkCode(resourceCode);
	}

	public static String toCode(String key) {
		Preconditions.checkArgument(isValidKey(key), MessageFormat.format("Invalid key ''{0}''", key));
		return extractCode(key);
	}

	@Nullable
	public static String checkValidKey(@Nullable String key) {
		if (key != null && !isValidKey(key)) {
			throw new LinkedArtifactNotFoundException(MessageFormat.format("Invalid key ''{0}'' for artifact link", key), null);
		}
		return key;
	}

	public static boolean isValidKey(String key) {
		return isValidTaskOrResourceKey(key) || isValidStandardActivityKey(key);
	}

	private static boolean isValidTaskOrResourceKey(String key) {
		return (key.startsWith(KEY_PREFIX_TASK) || key.startsWith(KEY_PREFIX_PERSON)) && isValidCode(extractCode(key));
	}

	private static boolean isValidStandardActivityKey(String key) {
		// standard activity codes are not restricted to alphanumeric characters
		return key.startsWith(KEY_PREFIX_STANDARD_ACTIVITY) && !extractCode(key).isEmpty();
	}

	private static boolean isValidCode(String code) {
		return !code.isEmpty() && code.matches("[a-zA-Z0-9]+");
	}

	/**
	 * Callers check the prefix first; any key that is neither a task key nor a standard activity
	 * key is cut at the person prefix length.
	 */
	private static String extractCode(String key) {
		if (key.startsWith(KEY_PREFIX_TASK))
			return key.substring(KEY_PREFIX_TASK.length());
		else if (key.startsWith(KEY_PREFIX_STANDARD_ACTIVITY))
			return key.substring(KEY_PREFIX_STANDARD_ACTIVITY.length());
		else
			return key.substring(KEY_PREFIX_PERSON.length());
	}

	private static String checkCode(String code) {
		// The emptiness check runs first, so an empty code fails with its own message before the
		// pattern test.
		checkCodeNotEmpty(code);
		Preconditions.checkArgument(code.matches("[a-zA-Z0-9]+"),
				MessageFormat.format("Code ''{0}'' must contain only alphanumeric characters", code));
		return code;
	}

	private static String checkCodeNotEmpty(String code) {
		Preconditions.checkArgument(!code.isEmpty(), "Code must not be empty");
		return code;
	}

	private PlanviewKeys() {
	}
}

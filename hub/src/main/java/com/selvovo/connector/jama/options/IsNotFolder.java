/*
 * Guava predicate that keeps projects which are not folders; a null project is rejected rather
 * than passed through.
 */
package com.selvovo.connector.jama.options;

import com.google.common.base.Predicate;
import com.selvovo.connector.jama.model.JamaProject;

import org.eclipse.jdt.annotation.Nullable;

public class IsNotFolder implements Predicate<JamaProject> {

	@Override
	public boolean apply(@Nullable JamaProject property) {
		return property != null && !property.isFolder();
	}

}

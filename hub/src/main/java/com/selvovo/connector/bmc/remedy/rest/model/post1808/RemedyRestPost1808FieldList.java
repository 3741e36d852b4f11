/*
 * Wraps the JSON list of field models that Gson fills and returns an empty immutable list when
 * that list is absent.
 */
package com.selvovo.connector.bmc.remedy.rest.model.post1808;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestPost1808FieldList {
	@Nullable
	private List<RemedyRestPost1808FieldModel> fields;

	public List<RemedyRestPost1808FieldModel> getFields() {
		return MoreObjects.firstNonNull(fields, ImmutableList.of());
	}
}

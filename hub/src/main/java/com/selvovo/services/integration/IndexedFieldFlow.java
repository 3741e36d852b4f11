/*
 * Value object that pairs a FieldFlow with an optional position and the name of the list it
 * belongs to. Equality and hashing cover all three values, so two instances built from the same
 * flow, index and list name are interchangeable as map keys or set members.
 */
package com.selvovo.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.FieldFlow;

import org.eclipse.jdt.annotation.Nullable;

public class IndexedFieldFlow {
	private final FieldFlow fieldFlow;
	/**
	 * May be null; equals treats two null indexes as equal and a null index as different from any
	 * number.
	 */
	private final @Nullable Integer index;
	private final String fieldFlowListName;

	public IndexedFieldFlow(FieldFlow fieldFlow, @Nullable Integer index, String fieldFlowListName) {
		// Rejecting null here lets hashCode and equals dereference fieldFlow and fieldFlowListName
		// without checks.
		this.fieldFlow = Preconditions.checkNotNull(fieldFlow);
		this.index = index;
		this.fieldFlowListName = Preconditions.checkNotNull(fieldFlowListName);
	}

	public FieldFlow getFieldFlow() {
		return fieldFlow;
	}

	@Nullable
	public Integer getIndex() {
		return index;
	}

	public String getFieldFlowListName() {
		return fieldFlowListName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fieldFlow.hashCode();
		result = prime * result + fieldFlowListName.hashCode();
		// A null index contributes 0, which matches how equals pairs null indexes.
		result = prime * result + (index != null ? index.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(@Nullable final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final IndexedFieldFlow other = (IndexedFieldFlow) obj;
		if (!fieldFlow.equals(other.fieldFlow)) {
			return false;
		}
		if (!fieldFlowListName.equals(other.fieldFlowListName)) {
			return false;
		}
		if (index != null) {
			if (!index.equals(other.index)) {
				return false;
			}
		} else if (other.index != null) {
			return false;
		}
		return true;
	}
}

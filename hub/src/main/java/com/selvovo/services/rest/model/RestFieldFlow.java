/*
 * Pairs a field descriptor with a flow setting, a validity flag and an optional index. The nested
 * Flow enum mirrors the integration layer's FieldFlow.Flow so that values can be converted one to
 * one for use in the REST model.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;
import com.selvovo.hub.integration.FieldFlow;

import org.eclipse.jdt.annotation.Nullable;

public class RestFieldFlow {
	
	public enum Flow {
		ALWAYS, NEVER, CREATION_ONLY, ALWAYS_WITH_OVERWRITE;
		
		/**
		 * Maps each FieldFlow.Flow constant to the constant of the same name. A constant not
		 * listed here reaches the default branch and raises IllegalStateException carrying its
		 * name; a null argument makes the switch itself throw NullPointerException.
		 */
		public static Flow of(FieldFlow.Flow fieldFlow) {
			switch (fieldFlow) {
				case ALWAYS:
					return ALWAYS;
				case NEVER:
					return NEVER;
				case CREATION_ONLY:
					return CREATION_ONLY;
				case ALWAYS_WITH_OVERWRITE:
					return ALWAYS_WITH_OVERWRITE;
				default:
					throw new IllegalStateException(fieldFlow.name());
			}
		}
	}

	private RestFieldDescriptor field;
	private Flow flow;
	private boolean valid;
	/**
	 * Boxed so it can hold null; the three-argument constructor and the no-argument constructor
	 * leave it null.
	 */
	private Integer index;
	
	/**
	 * Values are stored as given without null checks; index may be null.
	 */
	public RestFieldFlow(RestFieldDescriptor field, Flow flow, boolean valid, @Nullable Integer index) {
		this.field = field;
		this.flow = flow;
		this.valid = valid;
		this.index = index;
	}
	
	public RestFieldFlow(RestFieldDescriptor field, Flow flow, boolean valid) {
		this.field = field;
		this.flow = flow;
		this.valid = valid;
	}
	
	public RestFieldFlow() {
	}

	public RestFieldDescriptor getField() {
		return field;
	}

	public void setField(RestFieldDescriptor field) {
		this.field = field;
	}

	public Flow getFlow() {
		return flow;
	}

	public void setFlow(Flow flow) {
		this.flow = flow;
	}

	public boolean isValid() {
		return valid;
	}

	public Integer getIndex() {
		return index;
	}

	@Override
	public String toString() {
		// Only field and flow are printed; valid and index are left out.
		return MoreObjects.toStringHelper(RestFieldFlow.class).add("field", field).add("flow", flow).toString();
	}

}

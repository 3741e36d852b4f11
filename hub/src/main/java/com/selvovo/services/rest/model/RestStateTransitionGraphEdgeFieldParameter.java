/*
 * Edge parameter that adds a model field descriptor and a value transformation to the inherited
 * parameter label. All three are mutable properties that stay null until their setters are called.
 */
package com.selvovo.services.rest.model;

public class RestStateTransitionGraphEdgeFieldParameter extends RestStateTransitionGraphEdgeParameter {

	private RestFieldDescriptor modelField;
	private RestValueTransformation valueTransformation;

	public RestFieldDescriptor getModelField() {
		return modelField;
	}

	public void setModelField(RestFieldDescriptor modelField) {
		this.modelField = modelField;
	}

	public RestValueTransformation getValueTransformation() {
		return valueTransformation;
	}

	public void setValueTransformation(RestValueTransformation valueTransformation) {
		this.valueTransformation = valueTransformation;
	}
}

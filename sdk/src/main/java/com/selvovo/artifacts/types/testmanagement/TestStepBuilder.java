package com.selvovo.artifacts.types.testmanagement;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link TestStep} with the fields of a schema.
 */
public class TestStepBuilder extends MutableEntity {

	/**
	 * Fixed for the builder's life; every step it creates and every empty builder made from it
	 * inherits it.
	 */
	private final boolean created;

	/**
	 * @param created
	 *            whether the test steps built exist in their repository already
	 */
	protected TestStepBuilder(Schema schema, boolean created) {
		super(schema);
		this.created = created;
	}

	/**
	 * Starts from the step's schema and values and keeps its created state, so a copied step
	 * builds back as existing.
	 */
	TestStepBuilder(TestStep testStep) {
		super(testStep);
		this.created = testStep.isCreated();
	}

	/** A new builder with the same schema and created state, and no values. */
	public TestStepBuilder newEmptyBuilder() {
		// The schema and created state carry over, so a fresh step can be built for the same
		// repository state.
		return new TestStepBuilder(getSchema(), created);
	}

	public boolean isCreated() {
		return created;
	}

	public TestStep create() {
		return new TestStep(this);
	}

	/**
	 * The overrides only narrow the return type, so calls can be chained on a TestStepBuilder.
	 */
	@Override
	public <V> TestStepBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> TestStepBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public TestStepBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}

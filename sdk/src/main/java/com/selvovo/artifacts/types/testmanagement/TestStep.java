package com.selvovo.artifacts.types.testmanagement;

import com.selvovo.artifacts.CreatableEntity;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A step of a test case or of a test execution. Equal when schemas and values are equal.
 */
public class TestStep extends CreatableEntity {

	/**
	 * Package-private, so steps come from TestStepBuilder.create() or another class in this
	 * package, with the builder's schema, values and created state.
	 */
	TestStep(TestStepBuilder builder) {
		super(builder.getSchema(), builder, builder.isCreated());
	}

	/** A builder holding the schema, values and created state of this one. */
	public TestStepBuilder copy() {
		return new TestStepBuilder(this);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Equality follows schema and values, as the class comment states; hashCode must stay on
		// the same basis.
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}

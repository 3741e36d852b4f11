/*
 * Enumerates the TestRail artifact kinds the connector handles and, for each, the schema fields
 * holding its revision and its summary. Each constant carries a display label, the singular id
 * used in TestRail and a plural form. toValueWithLabel turns a constant into the platform type
 * value, tagging sections and suites as containers and cases and results with their test
 * management roles. The static isX checks compare an entity's TYPE attribute with that same value,
 * so both must be built the same way.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.artifacts.types.testmanagement.TestManagementArtifactTypes;
import com.selvovo.connector.gurock.testrail.schema.TestRailSectionArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestCaseArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestResultArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestSuiteArtifactSchema;

import org.eclipse.jdt.annotation.NonNull;

public enum TestRailType implements ValueWithLabels.ToValueWithLabel {
	/**
	 * Each constant pairs a singular id such as "section" with a plural such as "sections";
	 * getTypeById looks up only the singular one.
	 */
	SECTION("Section", "section", "sections") {

		@Override
		public Field<Revision> getRevisionField() {
			return TestRailSectionArtifactSchema.REVISION;
		}

		@Override
		public Field<String> getSummaryField() {
			return TestRailSectionArtifactSchema.NAME;
		}
	},
	TEST("Test", "test", "tests") {

		@Override
		public Field<Revision> getRevisionField() {
			return TestRailTestArtifactSchema.REVISION;
		}

		@Override
		public Field<String> getSummaryField() {
			return TestRailTestArtifactSchema.TITLE;
		}
	},
	TEST_CASE("Test Case", "case", "cases") {

		@Override
		public Field<Revision> getRevisionField() {
			return TestRailTestCaseArtifactSchema.REVISION;
		}

		@Override
		public Field<String> getSummaryField() {
			return TestRailTestCaseArtifactSchema.TITLE;
		}
	},
	TEST_RESULT("Test Result", "result", "results") {
		@Override
		public Field<Revision> getRevisionField() {
			return TestRailTestResultArtifactSchema.REVISION;
		}

		@Override
		public Field<String> getSummaryField() {
			// Unlike the other constants, this builds a new string field mapped to the standard
			// summary field on each call, rather than returning a schema constant.
			return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).create();
		}
	},
	TEST_SUITE("Test Suite / Baseline", "suite", "suites") {
		@Override
		public Field<Revision> getRevisionField() {
			return TestRailTestSuiteArtifactSchema.REVISION;
		}

		@Override
		public Field<String> getSummaryField() {
			return TestRailTestSuiteArtifactSchema.NAME;
		}
	};

	private String label;
	/**
	 * Singular id, used as the value of the type's ValueWithLabel and as the key getTypeById looks
	 * up.
	 */
	private String id;

	/**
	 * Plural form of the type id.
	 */
	private String idPluralForm;

	TestRailType(String label, String id, String idPluralForm) {
		this.label = label;
		this.id = id;
		this.idPluralForm = idPluralForm;
	}

	public String getIdPluralForm() {
		return idPluralForm;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public abstract Field<Revision> getRevisionField();

	public abstract Field<String> getSummaryField();

	/**
	 * Compares the entity's type attribute with the value freshly built by
	 * TEST_CASE.toValueWithLabel; the other isX checks work the same way for their constants.
	 */
	public static boolean isTestCase(Entity entity) {
		return TestRailType.TEST_CASE.toValueWithLabel().equals(getTypeFrom(entity));
	}

	public static boolean isSection(Entity entity) {
		return TestRailType.SECTION.toValueWithLabel().equals(getTypeFrom(entity));
	}

	public static boolean isTest(Entity entity) {
		return TestRailType.TEST.toValueWithLabel().equals(getTypeFrom(entity));
	}

	public static boolean isTestResult(Entity entity) {
		return TestRailType.TEST_RESULT.toValueWithLabel().equals(getTypeFrom(entity));
	}

	public static boolean isTestSuite(Entity entity) {
		return TestRailType.TEST_SUITE.toValueWithLabel().equals(getTypeFrom(entity));
	}

	/**
	 * Every isX check reads the entity type through this one helper, from the standard TYPE field.
	 */
	private static ValueWithLabel getTypeFrom(Entity entity) {
		return entity.getAttributeChecked(ArtifactFields.TYPE);
	}

	/**
	 * Linear scan over all constants comparing the singular id exactly, so "case" gives TEST_CASE
	 * while "cases" or "Case" gives null.
	 */
	public static TestRailType getTypeById(String id) {
		for (TestRailType type : TestRailType.values()) {
			if (type.getId().equals(id)) {
				return type;
			}
		}
		return null;
	}

	@NonNull
	@Override
	public ValueWithLabel toValueWithLabel() {
		// Sections and suites get the container tag, and cases and results get their test
		// management tag; TEST falls through to a plain id and label.
		if (this.isContainerType()) {
			return ValueWithLabel.builder().id(this.id).label(this.label).tag(StandardOptionTags.CONTAINER_TYPE)
					.create();
		} else if (this.equals(TEST_CASE)) {
			return ValueWithLabel.builder().id(this.id).label(this.label).tag(TestManagementArtifactTypes.TEST_CASE)
					.create();
		} else if (this.equals(TEST_RESULT)) {
			return ValueWithLabel.builder().id(this.id).label(this.label).tag(TestManagementArtifactTypes.TEST_RESULT)
					.create();
		}
		return ValueWithLabel.create(this.id, this.label);
	}

	/**
	 * Sections and test suites are the only container kinds.
	 */
	private boolean isContainerType() {
		return this.equals(SECTION) || this.equals(TEST_SUITE);
	}
}

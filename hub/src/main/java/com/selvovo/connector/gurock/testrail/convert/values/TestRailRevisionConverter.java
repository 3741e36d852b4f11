/*
 * Derives a Revision for a TestRail item. When the field carries USES_COMPOSITE_REVISION set to
 * true, a composite revision is built from a fixed list of attribute values chosen by entity type:
 * test, test result, section, or otherwise test suite. Test results also add their comment,
 * attachment ids and non-empty custom fields. Without that property, a time-based revision is
 * built from the updated_on attribute, which is read as epoch seconds.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders;
import com.selvovo.connector.gurock.testrail.schema.TestRailSectionArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestResultArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestSuiteArtifactSchema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter that handles Revisions for different entities (Section, TestSuite, Test, TestResult)
 * 
 */
public class TestRailRevisionConverter implements ToEntityValueConverter<TestRailItem, Revision> {

    /**
     * The field property decides which of the two revision kinds is built, before the item's own
     * attributes are looked at.
     */
    @Nullable
    @Override
    public Revision toEntityValue(Entity entity, Field<Revision> field, TestRailItem value) {
        if (usesCompositeRevision(field)) {
            return toCompositeRevision(entity, value);
        }
        // updated_on is epoch seconds, so "1600000000" gives 1600000000000 ms. A missing or
        // non-numeric value makes tryParse yield null or throw, and the unboxed multiplication
        // then fails with NullPointerException.
        Long millisecondsTimestamp = Longs.tryParse(value.getAttribute("updated_on")) * 1000L;
        return Revision.timeBased(new Date(millisecondsTimestamp));
    }

    /**
     * The property must be both present and true. An absent property means time-based.
     */
    private boolean usesCompositeRevision(Field<Revision> field) {
        return field.hasProperty(TestRailFieldBuilders.USES_COMPOSITE_REVISION)
                && field.getPropertyChecked(TestRailFieldBuilders.USES_COMPOSITE_REVISION);
    }

    /**
     * Checks run in the order test, test result, section. Any entity matching none of them is
     * treated as a test suite.
     */
    private Revision toCompositeRevision(Entity entity, TestRailItem value) {
        if (TestRailType.isTest(entity)) {
            return getRevisionForTest(value);
        }
        if (TestRailType.isTestResult(entity)) {
            return getRevisionForTestResult(value);
        }
        if (TestRailType.isSection(entity)) {
            return getRevisionForSection(value);
        }
        // else TestSuite
        return getRevisionForTestSuite(value);
    }

    /**
     * Only id, status, test case and title are added, so the composite is made of just these four
     * values.
     */
    private Revision getRevisionForTest(TestRailItem value) {
        CompositeRevisionBuilder builder = Revision.composite();
        builder.add(value.getAttribute(TestRailTestArtifactSchema.ID.getIdentity()));
        builder.add(value.getAttribute(TestRailTestArtifactSchema.STATUS.getIdentity()));
        builder.add(value.getAttribute(TestRailTestArtifactSchema.TEST_CASE.getIdentity()));
        builder.add(value.getAttribute(TestRailTestArtifactSchema.TITLE.getIdentity()));
        return builder.create();
    }

    /**
     * A section's composite is made of depth, description, display order, id, name, parent and
     * test suite.
     */
    private Revision getRevisionForSection(TestRailItem value) {
        CompositeRevisionBuilder builder = Revision.composite();
        builder.add(value.getAttribute(TestRailSectionArtifactSchema.DEPTH.getIdentity()));
        builder.add(value.getAttribute(TestRailSectionArtifactSchema.DESCRIPTION.getIdentity()));
        builder.add(value.getAttribute(TestRailSectionArtifactSchema.DISPLAY_ORDER.getIdentity()));
        builder.add(value.getAttribute(TestRailSectionArtifactSchema.ID.getIdentity()));
        builder.add(value.getAttribute(TestRailSectionArtifactSchema.NAME.getIdentity()));
        builder.add(value.getAttribute(TestRailSectionArtifactSchema.PARENT.getIdentity()));
        builder.add(value.getAttribute(TestRailSectionArtifactSchema.TEST_SUITE.getIdentity()));
        return builder.create();
    }

    /**
     * A suite's composite is made of completion time, description, id, the baseline, completed and
     * master flags, and name.
     */
    private Revision getRevisionForTestSuite(TestRailItem value) {
        CompositeRevisionBuilder builder = Revision.composite();
        builder.add(value.getAttribute(TestRailTestSuiteArtifactSchema.COMPLETED_ON.getIdentity()));
        builder.add(value.getAttribute(TestRailTestSuiteArtifactSchema.DESCRIPTION.getIdentity()));
        builder.add(value.getAttribute(TestRailTestSuiteArtifactSchema.ID.getIdentity()));
        builder.add(value.getAttribute(TestRailTestSuiteArtifactSchema.IS_BASELINE.getIdentity()));
        builder.add(value.getAttribute(TestRailTestSuiteArtifactSchema.IS_COMPLETED.getIdentity()));
        builder.add(value.getAttribute(TestRailTestSuiteArtifactSchema.IS_MASTER.getIdentity()));
        builder.add(value.getAttribute(TestRailTestSuiteArtifactSchema.NAME.getIdentity()));
        return builder.create();
    }

    /**
     * Adds the fixed fields first, then the comment, then each attachment id, then the custom
     * field values. The composite therefore grows with the number of attachments and filled custom
     * fields.
     */
    private Revision getRevisionForTestResult(TestRailItem value) {
        CompositeRevisionBuilder builder = Revision.composite();
        // known properties
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.ID.getIdentity()));
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.STATUS.getIdentity()));
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.ASSIGNED_TO.getIdentity()));
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.CREATED_ON.getIdentity()));
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.CREATED_BY.getIdentity()));
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.DEFECTS.getIdentity()));
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.ELAPSED.getIdentity()));
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.TEST.getIdentity()));
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.VERSION.getIdentity()));

        // description
        builder.add(value.getAttribute(TestRailTestResultArtifactSchema.COMMENT.getIdentity()));
        // attachments and custom fields
        for (Object item : value.getAttributeAsList("attachment_ids")) {
            // Each element of attachment_ids must be a String, or the cast throws
            // ClassCastException.
            String attachment = (String) item;
            builder.add(attachment);
        }
        // Custom values are added in the iteration order of the attribute map's key set.
        for (String customFieldValue : getCustomFieldValues(value)) {
            builder.add(customFieldValue);
        }
        return builder.create();
    }

    /**
     * Keeps values of keys starting with "custom_" that are non-null and not the text "[]". For
     * example, {custom_a: "x", custom_b: "[]", custom_c: null, title: "t"} gives ["x"].
     */
    private List<String> getCustomFieldValues(TestRailItem value) {
        Set<String> keys = value.getAttributes().keySet();
        List<String> customFieldValues = new ArrayList<>();
        for (String key : keys) {
            if (key.startsWith("custom_") && value.getAttribute(key) != null && !"[]".equals(value.getAttribute(key))) {
                customFieldValues.add(value.getAttribute(key));
            }
        }
        return customFieldValues;
    }
}

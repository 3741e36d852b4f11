/*
 * Shared base for the TestRail search operations. It turns one fetched TestRail item into a
 * partial artifact builder that carries the type, formatted ID, revision, summary and parent test
 * ID. Subclasses fetch the items and pass each one, with the requested type value, to
 * convertItemToPartialArtifactBuilder, then hand the returned builder to their visitor.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;

public abstract class TestRailAbstractSearchOperation extends SearchArtifactOperation {

    @Inject
    private Conversions conversions;

    /**
     * The type's id selects a TestRailType, which supplies the revision field and the summary
     * field used below.
     */
    PartialArtifactBuilder convertItemToPartialArtifactBuilder(TestRailItem item, ValueWithLabel type) {
        TestRailType testRailType = TestRailType.getTypeById(type.getId());
        PartialArtifactBuilder builder = partialArtifactBuilder(testRailType.getRevisionField(),
                testRailType.getSummaryField());
        // The conversion wraps this same builder, so every applyTo below writes into it.
        ToEntityValueConversion conversion = conversions.forEntity(builder);

        builder.setAttribute(ArtifactFields.TYPE, type);

        // The id attribute becomes the formatted ID, and the whole item is converted into the
        // revision field.
        conversion.convert(item.getAttribute("id")).applyTo(ArtifactFields.FORMATTED_ID);
        conversion.convert(item).applyTo(testRailType.getRevisionField());
        // The summary comes from the item attribute named by the identity of the type-specific
        // summary field.
        conversion.convert(item.getAttribute(testRailType.getSummaryField().getIdentity()))
                .applyTo(ArtifactFields.SUMMARY);

        convertTestId(item, type, conversion);

        return builder;
    }

    /**
     * Writes the test ID from the item to the partial artifact builder, if the type of the item is "test result";
     * otherwise writes "NotApplicable".
     */
    private void convertTestId(TestRailItem item, ValueWithLabel type, ToEntityValueConversion conversion) {
        // The requested type is compared with the test-result type's ValueWithLabel. Any other
        // type, for example a test case, receives the fixed marker value.
        if (TestRailType.TEST_RESULT.toValueWithLabel().equals(type)) {
            conversion.convert(item.getAttribute("test_id")).applyTo(TestRailArtifactHandleSchema.PARENT_TEST_ID);
        } else {
            conversion.convert("NotApplicable").applyTo(TestRailArtifactHandleSchema.PARENT_TEST_ID);
        }
    }
}

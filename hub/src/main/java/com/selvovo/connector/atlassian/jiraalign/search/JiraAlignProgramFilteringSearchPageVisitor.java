/*
 * Extends the standard page visitor with client-side filtering on program ID. Only items whose
 * program field value matches one of the requested IDs are converted onto a new builder and passed
 * to the result visitor.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;

import java.util.List;
import java.util.function.Supplier;

public class JiraAlignProgramFilteringSearchPageVisitor extends JiraAlignSearchPageVisitor {
    private final List<String> programIds;
    private final Field<?> programIdField;

    public JiraAlignProgramFilteringSearchPageVisitor(SearchArtifactOperation.SearchResultVisitor visitor,
            ValueWithLabel type, Supplier<PartialArtifactBuilder> builderSupplier, Conversions conversions,
            List<String> programIds, Field<?> programIdField) {
        super(visitor, type, builderSupplier, conversions);
        this.programIds = programIds;
        this.programIdField = programIdField;
    }

    @Override
    public void acceptResponse(JiraAlignItem[] response) {
        for (JiraAlignItem item : response) {
            // The match is an exact string comparison against the validated IDs, so "012" does not
            // match "12". List.contains scans the whole list for each item.
            if (programIds.contains(item.getAttributeAsString(programIdField.getIdentity()))) {
                // Each matching item gets a new builder from the supplier, so results do not share
                // state.
                PartialArtifactBuilder builder = builderSupplier.get();
                ToEntityValueConversion forEntity = conversion.forEntity(builder);

                convertOntoBuilder(item, builder, forEntity);

                visitor.accept(builder);
            }
        }

    }
}

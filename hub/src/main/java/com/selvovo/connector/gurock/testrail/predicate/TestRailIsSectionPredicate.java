/*
 * Condition for entity operations that holds only when TestRailType classifies the entity as a
 * section.
 */
package com.selvovo.connector.gurock.testrail.predicate;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.gurock.testrail.model.TestRailType;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Predicate on whether an entity represents a test section.
 */
public class TestRailIsSectionPredicate implements OperationCondition {

    @Override
    public boolean isSatisfied(@NonNull Entity entity) {
        // Section detection lives entirely in TestRailType, so change it there.
        return TestRailType.isSection(entity);
    }
}

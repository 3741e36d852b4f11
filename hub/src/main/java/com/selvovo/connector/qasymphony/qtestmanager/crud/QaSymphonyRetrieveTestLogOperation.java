/*
 * Maps a retrieved test log onto the working copy, under the condition set by
 * QaSymphonyTestLogPredicate. Its convertByType override writes four things through the given
 * conversion: the parent test run as the test execution link, the executed start and end dates,
 * and the artifact id as both the formatted id and the summary.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyTestLogPredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyIdValueField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.util.Map;

/**
 * Ties this operation to the condition that QaSymphonyTestLogPredicate defines.
 */
@ConditionalOperation(QaSymphonyTestLogPredicate.class)
public class QaSymphonyRetrieveTestLogOperation extends QaSymphonyRetrieveArtifactOperation {

    /**
     * Each value goes through setAttribute with the shared conversion, so it is converted the same
     * way as the other fields the caller sets.
     */
    @Override
    void convertByType(ValueWithLabel type, Long artifactId, QaSymphonyObject qaSymphonyArtifact,
            ToEntityValueConversion conversion, Map<String, Object> otherFields, ArtifactWorkingCopy awc) {

        // The parent test run id must already be present on the working copy, or the checked
        // lookup fails; it becomes the test execution link.
        setAttribute(conversion, TestManagementFields.TEST_EXECUTION,
                new QaSymphonyIdValueField(awc.getAttributeChecked(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID)));
        // The executed start and end dates are passed through from the fetched object as they are.
        setAttribute(conversion, QaSymphonyFieldTemplates.EXECUTED_START_DATE,
                qaSymphonyArtifact.getExecutedStartDate());
        setAttribute(conversion, QaSymphonyFieldTemplates.EXECUTED_END_DATE, qaSymphonyArtifact.getExecutedEndDate());

        // Formatted ID
        setAttribute(conversion, ArtifactFields.FORMATTED_ID, artifactId);

        // Summary
        setAttribute(conversion, ArtifactFields.SUMMARY, artifactId);
    }

}

/*
 * Maps test run fields onto an artifact being retrieved. Summary, linked test case and formatted
 * id are read from the fetched object, while creation time and creator come from the other fields
 * under "created_date" and "creator_id", with no history request.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyTestRunPredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;

import java.util.Map;

@ConditionalOperation(QaSymphonyTestRunPredicate.class)
public class QaSymphonyRetrieveTestRunOperation extends QaSymphonyRetrieveArtifactOperation {

    @Override
    void convertByType(ValueWithLabel type, Long artifactId, QaSymphonyObject qaSymphonyArtifact,
            ToEntityValueConversion conversion, Map<String, Object> otherFields, ArtifactWorkingCopy awc) {

        // Summary
        setAttribute(conversion, ArtifactFields.SUMMARY, qaSymphonyArtifact.getName());

        // Created
        setAttribute(conversion, ArtifactFields.CREATED, otherFields.get("created_date"));

        // Creator
        setAttribute(conversion, ArtifactFields.CREATOR, otherFields.get("creator_id"));

        // Test Case
        setAttribute(conversion, TestManagementFields.TEST_CASE, qaSymphonyArtifact.getLinkedTestCase());

        // Formatted ID
        conversion.convert(qaSymphonyArtifact.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);
    }

}

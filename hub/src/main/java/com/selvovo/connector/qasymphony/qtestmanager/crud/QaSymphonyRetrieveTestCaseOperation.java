/*
 * Maps test-case-specific fields onto an artifact being retrieved. Creation time and creator are
 * read from the loose other fields under "created_date" and "creator_id", while summary and
 * formatted id come from the fetched object itself. Unlike the requirement operation, this makes
 * no history request.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyTestCasePredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;

import java.util.Map;

@ConditionalOperation(QaSymphonyTestCasePredicate.class)
public class QaSymphonyRetrieveTestCaseOperation extends QaSymphonyRetrieveArtifactOperation {

    @Override
    protected void convertByType(ValueWithLabel type, Long artifactId, QaSymphonyObject qaSymphonyArtifact,
            ToEntityValueConversion conversion, Map<String, Object> otherFields, ArtifactWorkingCopy awc) {

        // Created
        setAttribute(conversion, ArtifactFields.CREATED, otherFields.get("created_date"));

        // Creator
        setAttribute(conversion, ArtifactFields.CREATOR, otherFields.get("creator_id"));

        // Summary
        setAttribute(conversion, ArtifactFields.SUMMARY, qaSymphonyArtifact.getName());

        // Formatted ID
        conversion.convert(qaSymphonyArtifact.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);
    }

}

/*
 * Builds a standard-activity artifact from one SQL query sent over SOAP. retrieveArtifact runs the
 * standard-activity query, rejects an empty result and maps only the first row onto a working copy
 * whose type is fixed to STANDARD_ACTIVITY rather than derived from depth. Attributes are set in a
 * fixed order: KEY first, because worklog retrieval reads it, then the text fields, the optional
 * worklogs, the modification date and a revision.
 */
package com.selvovo.connector.planview.crud.retrieve;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.planview.PlanviewIsStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.PlanviewRevisions;
import com.selvovo.connector.planview.crud.PlanviewWorklogsCollector;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewArtifactSchemaScope;
import com.selvovo.connector.planview.schema.PlanviewStandardActivitySchema;
import com.selvovo.connector.planview.search.PlanviewQueryArtifactBuilder;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Retrieve operation for standard activities.
 */
@ConditionalOperation(PlanviewIsStandardActivityPredicate.class)
public class PlanviewRetrieveStandardActivityOperation extends RetrieveArtifactOperation {

    @Inject
    private SoapClient client;

    @Inject
    private ArtifactFieldProfile profile;

    @Inject
    private ArtifactService artifactService;

    /**
     * Read only for the payroll-code flag passed to worklog retrieval.
     */
    @Inject
    private RepositoryStateProvider stateProvider;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        PlanviewSqlQueryResult queryResult = new PlanviewQueryArtifactBuilder()
                .createRetrieveStandardActivityQuery(handle)
                .process(new PlanviewSoapQueryProcessor(client));

        // Any rows after the first are ignored; no assignees are collected for standard
        // activities.
        if (queryResult.getRows().isEmpty()) {
            throw new ArtifactNotFoundException();
        }

        return createWorkingCopyFrom(queryResult.getRows().get(0)).toArtifact();
    }

    private ArtifactWorkingCopy createWorkingCopyFrom(Map<String, Object> row) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        // The type is a constant, so no option lookup by depth is needed.
        scope.setAttribute(PlanviewArtifactSchemaScope.TYPE, PlanviewStandardActivitySchema.STANDARD_ACTIVITY);

        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        applyArtifactAttributes(workingCopy, row);
        return workingCopy;
    }

    private void applyArtifactAttributes(ArtifactWorkingCopy workingCopy, Map<String, Object> attributes) {
        String code = (String) attributes.get("s.structure_code");
        // Uses the standard-activity key form rather than the task key form, and the worklog
        // collector receives this key.
        workingCopy.setAttribute(PlanviewArtifactFields.KEY, PlanviewKeys.toStandardActivityKey(code));

        workingCopy.setAttribute(PlanviewArtifactFields.FORMATTED_ID, code);
        workingCopy.setAttribute(PlanviewArtifactFields.DESCRIPTION,
                PlanviewQueries.toStringOrEmpty(attributes.get("s.description")));
        workingCopy.setAttribute(PlanviewArtifactFields.DETAILED, Strings.nullToEmpty((String) attributes.get("s.detailed")));

        // Must come after KEY is set, since applyWorklogs reads it with getAttributeChecked.
        applyWorklogs(workingCopy);

        Date lastModified = PlanviewQueries.getLatestUpdatedDate(attributes);
        workingCopy.setAttribute(PlanviewArtifactFields.MODIFIED, lastModified);

        applyRevision(workingCopy, lastModified, attributes);
    }

    /**
     * When the profile excludes worklogs, the collector is never called and WORKLOGS stays unset.
     */
    private void applyWorklogs(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(PlanviewArtifactFields.WORKLOGS)) {
            String key = workingCopy.getAttributeChecked(PlanviewArtifactFields.KEY);
            List<Worklog> worklogs = PlanviewWorklogsCollector.retrieveByArtifact(key, newWorklogBuilder(workingCopy),
                    newPersonHandleBuilder(), client, artifactService, PlanviewRepositoryStateProvider.isPayrollCodeRequired(stateProvider));
            workingCopy.setAttribute(PlanviewArtifactFields.WORKLOGS, worklogs);
        }
    }

    /**
     * The column keys are literal SQL expressions and must match the query text exactly. A missing
     * worklog date becomes null and a missing count becomes zero.
     */
    private void applyRevision(ArtifactWorkingCopy workingCopy, Date lastModified, Map<String, Object> attributes) {
        workingCopy.setAttribute(PlanviewArtifactFields.REVISION, PlanviewRevisions.createRevision(lastModified,
                PlanviewQueries.toDateOrNull(attributes.get("MAX(tr.last_updated_on) AS worklog_modified")),
                PlanviewQueries.toIntOrZero(attributes.get("COUNT(tr.activity_code) AS worklog_count"))));
    }
}

/*
 * Creates an artifact in the remote service from a delta and returns a handle that carries
 * project, type, the new id and a parent test-run id. The payload is built from the delta, then
 * POSTed to a URL chosen by module placement or test-log linkage. On cloud installations, for
 * types other than module and test log, it then polls the artifact's history until an entry
 * appears. If auto-approval is enabled, test cases are also approved with a PUT. Polling and
 * approval both run after the handle is built, because each reads the new id from the handle.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.qasymphony.qtestmanager.QaSymphonyTestCaseApproval;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.crud.util.QaSymphonyVersionUtil;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyQueryObjectHistoryResponse;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.time.Duration;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QaSymphonyCreateArtifactOperation extends CreateArtifactOperation {

    private static final Logger LOGGER = LoggerFactory.getLogger(QaSymphonyCreateArtifactOperation.class);

    @Inject
    private Conversions conversions;

    @Inject
    private QaSymphonyClientProvider clientProvider;

    @Inject
    private ArtifactRepository artifactRepository;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        Artifact artifact = delta.toArtifact();

        ValueWithLabel project = artifact.getAttributeChecked(ArtifactFields.PROJECT);
        ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);

        // The request body is built from the delta itself, while project and type are read from
        // the artifact form of the delta.
        QaSymphonyObject payload = new QaSymphonyObjectBuilder(delta, conversions).build(type);

        RestClient client = clientProvider.getTokenAuthenticatedClient();
        // The response is only used for its id; the handle's other attributes come from the
        // request side.
        QaSymphonyObject response = client.doPost(getCreationUrl(artifact, type), QaSymphonyObject.class, payload);

        // For test logs the parent id is the linked test run's id; for every other type it is the
        // not-applicable marker.
        ArtifactHandle handle = newHandleBuilder().setAttribute(ArtifactFields.PROJECT, project)
                .setAttribute(ArtifactFields.TYPE, type).setAttribute(QaSymphonyFieldTemplates.ID, response.getId())
                .setAttribute(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID, getParentId(artifact, type)).create();

        // A failed wait only logs a warning, so the handle is returned even if the artifact never
        // showed up in history.
        if (shouldWaitForArtifactUpdate(delta)) {
            waitForArtifactCreation(handle, type);
        }

        if (shouldApproveTestCase(type)) {
            approveTestCase(handle, client);
        }

        return handle;
    }

    /**
     * A non-empty module takes precedence over test-log linkage, so a test log with a module set
     * is posted under the module parent. A test log linked to test run 7 with no module gets
     * ".../test-runs/7/{#type}".
     */
    private String getCreationUrl(Artifact artifact, ValueWithLabel type) {
        String url = "{#base}/projects/{#project}/";

        // The schema check comes first because types whose schema lacks a module field never reach
        // the emptiness check.
        if (artifact.getSchema().hasField(QaSymphonyFieldTemplates.MODULE)
                && !artifact.isAttributeEmpty(QaSymphonyFieldTemplates.MODULE)) {
            return url + "{#type}?parentId={#module}";
        } else if (QaSymphonyTypeIds.isTestLog(type.getId())) {
            return url + "test-runs/" + getLinkedTestRunId(artifact) + "/{#type}";
        } else {
            return url + "{#type}";
        }
    }

    /**
     * Follows the test-execution reference to its target artifact and reads that artifact's id.
     */
    private Long getLinkedTestRunId(Artifact artifact) {
        return artifact.getAttributeChecked(TestManagementFields.TEST_EXECUTION).getTarget()
                .getAttributeChecked(QaSymphonyFieldTemplates.ID);
    }

    private void approveTestCase(ArtifactHandle handle, RestClient client) {
        // The id comes from the handle built in createArtifact, so approval must run after the
        // handle exists.
        String url = "{#base}/projects/{#project}/{#type}/" + handle.getAttributeChecked(QaSymphonyFieldTemplates.ID)
                + "/approve";
        // An empty object is sent as the body; the returned object is not used.
        client.doPut(url, QaSymphonyObject.class, new QaSymphonyObject());
    }

    /**
     * This re-reads the type from the delta instead of reusing the caller's value; modules and
     * test logs never wait, and nothing waits outside cloud installations.
     */
    private boolean shouldWaitForArtifactUpdate(ArtifactDelta delta) {
        ValueWithLabel type = delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE);
        return QaSymphonyVersionUtil.isCloud(artifactRepository)
                && !QaSymphonyTypeIds.isModule(type.getId())
                && !QaSymphonyTypeIds.isTestLog(type.getId());
    }

    /**
     * Approval requires both the global auto-approve switch and a test-case type.
     */
    private boolean shouldApproveTestCase(ValueWithLabel type) {
        return QaSymphonyTestCaseApproval.shouldAutoApproveTestCaseOnCreation()
                && QaSymphonyTypeIds.isTestCase(type.getId());
    }

    private Long getParentId(Artifact artifact, ValueWithLabel type) {
        return QaSymphonyTypeIds.isTestLog(type.getId()) ? getLinkedTestRunId(artifact)
                : QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE;
    }

    /**
     * The suspender is set up with delays of 3, 6 and 9 seconds and checks isArtifactCreated
     * through await; a false result only leads to the warning below.
     */
    private void waitForArtifactCreation(ArtifactHandle handle, ValueWithLabel type) {
        GuardedSuspender guardedSuspender = GuardedSuspender
                .withDelays(ImmutableList.of(Duration.ofMillis(3000), Duration.ofMillis(6000), Duration.ofMillis(9000)));
        boolean created = guardedSuspender.await(() -> isArtifactCreated(handle, type));
        if (!created) {
            LOGGER.warn("Suspension for artifact creation did not complete.");
        }
    }

    /**
     * Each check uses a fresh authenticated client and history operation, and passes 1 as the last
     * argument of the history request.
     */
    private boolean isArtifactCreated(ArtifactHandle artifactHandle, ValueWithLabel type) {
        QaSymphonyRetrieveArtifactHistoryOperation historyRetriever = new QaSymphonyRetrieveArtifactHistoryOperation(
                clientProvider.getTokenAuthenticatedClient());

        QaSymphonyQueryObjectHistoryResponse historyItems = historyRetriever.retrieveHistoryItems(type,
                artifactHandle.getAttributeChecked(QaSymphonyArtifactHandleSchema.ID), 1);

        // The artifact counts as created as soon as any most recent history item is returned, that
        // is, one that is not null.
        return historyItems.getMostRecentHistoryItem() != null;
    }

}

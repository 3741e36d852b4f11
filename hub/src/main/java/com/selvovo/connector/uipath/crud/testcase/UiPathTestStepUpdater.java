/*
 * Applies a test-steps delta to a UiPath test case through one REST call per step. The constructor
 * captures the test case id and the steps delta from the artifact delta. updateTestSteps first
 * deletes every removed step, then walks the new step list in order. Along the way it creates
 * steps not yet created at their index, patches steps listed as changed, and moves steps whose
 * position must change.
 */
package com.selvovo.connector.uipath.crud.testcase;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.TestStepsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.uipath.convert.UiPathPatchBuilder;
import com.selvovo.connector.uipath.model.UiPathTestStep;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;
import com.selvovo.connector.uipath.schema.UiPathTestStepCreationSchema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Updater for test steps.
 * <p>
 * The UiPath API requires test steps in test cases to be explicitly created, updated, deleted, and moved.
 */
public class UiPathTestStepUpdater {

    private final String testCaseId;
    private final Conversions conversions;
    private final RestClient client;
    private final TestStepsDelta stepDelta;

    public UiPathTestStepUpdater(ArtifactDelta artifactDelta, Conversions conversions, RestClient client) {
        // The test case id is read with a checked lookup and is sent as testCaseId whenever a step
        // is created.
        this.testCaseId = artifactDelta.toArtifact().getAttributeChecked(UiPathFieldTemplates.ID);
        this.stepDelta = artifactDelta.getTestStepsDelta();
        this.conversions = conversions;
        this.client = client;
    }

    public void updateTestSteps() {
        deleteTestSteps();
        createUpdateTestSteps();
    }

    private void deleteTestSteps() {
        stepDelta.getRemovedValues().stream().forEach(this::deleteTestStep);
    }

    private void deleteTestStep(TestStep step) {
        client.createDelete("/{#projectId}/teststeps/{0}", step.getAttributeChecked(TestStepFields.ID)).execute(Void.class);
    }

    private void createUpdateTestSteps() {
        // Index i is the step's target position in the new list. It is sent as orderNo when a step
        // is created and as targetPosition when a step is moved.
        for (int i = 0; i < stepDelta.getAllNewValues().size(); i++) {
            TestStep step = stepDelta.getAllNewValues().get(i);
            // A step that is not created yet has no server id, so it is posted as new instead of
            // being patched or moved.
            if (!step.isCreated()) {
                createTestStep(step, i);
            } else {
                // A step can be both patched and moved, and the patch is sent first.
                if (needsUpdate(step)) {
                    updateTestStep(step);
                }
                if (needsReordering(step, i)) {
                    reorderTestStep(step, i);
                }
            }
        }
    }

    private boolean needsUpdate(TestStep step) {
        // Steps are matched by id, so presence in the changed list decides whether to patch, not a
        // comparison of content.
        return stepDelta.getChangedValues().stream().anyMatch(s -> s.getAttributeChecked(TestStepFields.ID).equals(step.getAttributeChecked(TestStepFields.ID)));
    }

    private boolean needsReordering(TestStep step, int pos) {
        return stepIsExplicitltyReordered(step) || reorderedByLingeringOldValue(pos);
    }

    private boolean stepIsExplicitltyReordered(TestStep step) {
        return stepDelta.getReorderedValues()
                .stream()
                .map(delta -> delta.getValue())
                .anyMatch(s -> s.getAttributeChecked(TestStepFields.ID).equals(step.getAttributeChecked(TestStepFields.ID)));
    }

    /**
     * Catches steps displaced when another step moves across them. For example, a step moved from
     * position 1 to 4 makes the steps now at positions 2 and 3 be repositioned too.
     */
    private boolean reorderedByLingeringOldValue(int pos) {
        return stepDelta.getReorderedValues()
                .stream()
                .anyMatch(delta -> delta.getOldPosition() < pos && delta.getNewPosition() > pos);
    }

    private void createTestStep(TestStep step, Integer position) {
        client.doPost("/{#projectId}/teststeps", UiPathTestStep.class, makeCreateTestStepPayload(step, position));
    }

    private void updateTestStep(TestStep step) {
        client.createPatch("/{#projectId}/teststeps/{0}", step.getAttributeChecked(TestStepFields.ID)).execute(
                Void.class,
                makeUpdateTestStepPayload(step));
    }

    private void reorderTestStep(TestStep step, int position) {
        // The step's index in the new list is boxed as targetPosition. For example, a step that is
        // now third in the list is moved to 2.
        client.createPost("/{#projectId}/teststeps/{0}/setposition", step.getAttributeChecked(TestStepFields.ID))
                .execute(Void.class, ImmutableMap.of("targetPosition", Integer.valueOf(position)));
    }

    private Map<String, Object> makeCreateTestStepPayload(TestStep step, Integer position) {
        HashMap<String, Object> payload = new HashMap<String, Object>();
        // orderNo is the step's index in the new list, so the first step gets 0.
        payload.put("orderNo", position);
        payload.put("testCaseId", testCaseId);
        // A missing description is sent as an empty string, while expected result and clipboard
        // data are put in unchanged even when absent.
        payload.put("description", Strings.nullToEmpty(step.getAttribute(UiPathTestStepCreationSchema.DESCRIPTION)));
        payload.put("expectedResult", step.getAttribute(UiPathTestStepCreationSchema.EXPECTED_RESULT));
        payload.put("clipboardData", step.getAttribute(UiPathTestStepCreationSchema.CLIPBOARD_DATA));
        return payload;
    }

    private List<Map<String, Object>> makeUpdateTestStepPayload(TestStep step) {
        // The patch operations are built from the step's schema fields using the conversions for
        // that step entity.
        return new UiPathPatchBuilder(conversions.forEntity(step)).build(step.getSchema().getFields());
    }
}

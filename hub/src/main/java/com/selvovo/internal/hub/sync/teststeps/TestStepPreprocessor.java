/*
 * Separates test-step changes from the rest of a logical artifact before synchronization.
 * preprocess always returns the artifact with its test steps cleared, plus a no-op delta built
 * from the context's model. When a split is warranted, it also returns one delta that compares the
 * current artifact with a copy whose test steps are reset, so that delta differs only in test
 * steps. A split needs several checks to pass: the collection mapping exposes an applicable
 * test-step field, the schema has the field, the field flows, test steps changed, and the feature
 * is licensed.
 */
package com.selvovo.internal.hub.sync.teststeps;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.sync.SyncFeatures;
import com.selvovo.internal.hub.sync.services.PreprocessingResult;
import com.selvovo.internal.hub.sync.services.SynchronizationContext;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.integration.EntityFieldFlow;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TestStepPreprocessor {

	private final LicensedFeatureService licensedFeatureService;
	private final ArtifactEventTraceService traceService;
	private final TestStepMappingFieldLocator testStepMappingFieldLocator;

	@Inject
	TestStepPreprocessor(LicensedFeatureService licenseService, ArtifactEventTraceService traceService,
			TestStepMappingFieldLocator testStepMappingFieldLocator) {
		this.licensedFeatureService = licenseService;
		this.traceService = traceService;
		this.testStepMappingFieldLocator = testStepMappingFieldLocator;
	}

	public PreprocessingResult preprocess(LogicalArtifact logicalArtifact,
			Optional<LogicalArtifact> previousLogicalArtifact, SynchronizationContext synchronizationContext,
			EntityFieldFlow fieldFlow) {
		// The model comes from the context's logical artifact, not from the argument, and is used
		// only to build the no-op delta.
		ArtifactModel model = synchronizationContext.getLogicalArtifact().getArtifactModel();
		// Computed before the split decision, so the returned artifact lacks test steps in both
		// branches.
		LogicalArtifact logicalArtifactWithoutTestSteps = createLogicalArtifactWithoutTestSteps(logicalArtifact);
		if (shouldSplitTestStepDeltaEvent(logicalArtifact, previousLogicalArtifact, synchronizationContext, fieldFlow)) {
			LogicalArtifact logicalArtifactWithoutTestStepChanges = createLogicalArtifactWithoutTestStepChanges(
					logicalArtifact, previousLogicalArtifact);
			LogicalArtifactDelta delta = LogicalArtifactDelta.create(logicalArtifact,
					logicalArtifactWithoutTestStepChanges);
			return new PreprocessingResult(logicalArtifactWithoutTestSteps, ImmutableList.of(delta), noOpDelta(model));
		} else {
			return new PreprocessingResult(logicalArtifactWithoutTestSteps, ImmutableList.<LogicalArtifactDelta>of(),
					noOpDelta(model));
		}
	}

	private boolean shouldSplitTestStepDeltaEvent(LogicalArtifact logicalArtifact,
			Optional<LogicalArtifact> previousLogicalArtifact, SynchronizationContext synchronizationContext,
			EntityFieldFlow fieldFlow) {
		// The && chain short-circuits, so each later check and its trace message runs only if the
		// earlier ones passed. For example, "no test step changes" is logged only when the test
		// steps are already known to flow.
		boolean hasTestStepSyncToPerform = containsTestStepField(synchronizationContext.getArtifact())
				&& containsTestStepField(logicalArtifact.getSchema())
				&& testStepsAreFlowing(fieldFlow, synchronizationContext, logicalArtifact)
				&& isNonEmptyDeltaFromPreviousLogicalArtifact(logicalArtifact, previousLogicalArtifact);
		// The licence is checked only when there is something to sync, so the unlicensed trace is
		// not logged for artifacts without test-step work.
		if (!licensedFeatureService.isLicensed(SyncFeatures.TEST_STEP_SYNCHRONIZATION) && hasTestStepSyncToPerform) {
			traceService.logTraceProcessing(
					"Test step synchronization is configured but the feature is not licensed so no test step synchronizations will be performed.");
			return false;
		}
		return hasTestStepSyncToPerform;
	}

	/**
	 * Yields false when the locator finds no mapped field; otherwise the source artifact decides
	 * whether that descriptor applies to it.
	 */
	private boolean containsTestStepField(CollectionArtifact sourceArtifact) {
		return testStepMappingFieldLocator
				.findTestStepToModelMappingCollectionFieldDescriptor(sourceArtifact.getCollection())
				.map(sourceArtifact::isFieldApplicable).orElse(false);
	}

	private boolean containsTestStepField(Schema schema) {
		return schema.hasField(TestManagementStandardFields.TEST_STEPS);
	}

	private boolean testStepsAreFlowing(EntityFieldFlow fieldFlow, SynchronizationContext synchronizationContext,
			LogicalArtifact logicalArtifact) {
		Field<List<TestStep>> testStepField = getTestStepField(logicalArtifact);
		boolean areTestStepsFlowing = fieldFlow.isFlowing(synchronizationContext.getEntityFlowType(),
				logicalArtifact.getSchema(), testStepField);
		if (!areTestStepsFlowing) {
			traceService.logTraceProcessing(
					"Test steps are present but test step synchronization is not configured to flow.");
		}
		return areTestStepsFlowing;
	}

	private boolean isNonEmptyDeltaFromPreviousLogicalArtifact(LogicalArtifact logicalArtifact,
			Optional<LogicalArtifact> previousLogicalArtifact) {
		// With a previous artifact, true if any changed field between the two artifacts holds
		// TestStep components. Without one, true if the current test-steps attribute is non-empty,
		// so a first sync with steps counts as a change.
		boolean isNonEmptyDelta = previousLogicalArtifact
				.map(previous -> LogicalArtifactDelta.create(logicalArtifact, previous).getChangedFields().stream()
						.anyMatch(FieldPredicates.ofType(TestStep.class)))
				.orElse(!logicalArtifact.isAttributeEmpty(TestManagementStandardFields.TEST_STEPS));
		if (!isNonEmptyDelta) {
			traceService.logTraceProcessing("There are no test step changes to process.");
		}
		return isNonEmptyDelta;
	}

	/**
	 * Picks the first field with component type TestStep that is the TEST_STEPS standard field.
	 */
	private Field<List<TestStep>> getTestStepField(LogicalArtifact logicalArtifact) {
		return FieldIterable.from(logicalArtifact).componentType(TestStep.class)
				.filter(FieldPredicates.standardField(TestManagementStandardFields.TEST_STEPS))
				.<List<TestStep>>firstFieldChecked();
	}

	private LogicalArtifact createLogicalArtifactWithoutTestSteps(LogicalArtifact logicalArtifact) {
		LogicalArtifactWorkingCopy logicalArtifactWorkingCopy = logicalArtifact.createWorkingCopy();
		// The schema guard keeps getTestStepField from being called on artifacts whose schema has
		// no test-steps field.
		if (logicalArtifact.getSchema().hasField(TestManagementStandardFields.TEST_STEPS)) {
			logicalArtifactWorkingCopy.clearAttribute(getTestStepField(logicalArtifact));
		}
		return logicalArtifactWorkingCopy.toLogicalArtifact();
	}

	/**
	 * Called only after the split checks passed, so the schema is known to contain the test-steps
	 * field.
	 */
	private LogicalArtifact createLogicalArtifactWithoutTestStepChanges(LogicalArtifact logicalArtifact,
			Optional<LogicalArtifact> previousLogicalArtifact) {
		LogicalArtifactWorkingCopy logicalArtifactWorkingCopy = logicalArtifact.createWorkingCopy();
		Field<List<TestStep>> testStepField = getTestStepField(logicalArtifact);
		if (previousLogicalArtifact.isPresent()) {
			// Restoring the previous steps leaves every other field at its current value, so the
			// resulting delta isolates test-step changes.
			List<TestStep> previousTestSteps = previousLogicalArtifact.get().getAttributeChecked(testStepField);
			logicalArtifactWorkingCopy.setAttribute(testStepField, previousTestSteps);
		} else {
			// With no previous artifact the steps are cleared, so the delta carries all current
			// steps as changes.
			logicalArtifactWorkingCopy.clearAttribute(testStepField);
		}
		return logicalArtifactWorkingCopy.toLogicalArtifact();
	}

	private LogicalArtifactDelta noOpDelta(ArtifactModel artifactModel) {
		// Both sides are the same empty artifact built from the model, so the delta has no
		// changes.
		LogicalArtifact emptyLogicalArtifact = artifactModel.createWorkingCopy().toLogicalArtifact();
		return LogicalArtifactDelta.create(emptyLogicalArtifact, emptyLogicalArtifact);
	}

}

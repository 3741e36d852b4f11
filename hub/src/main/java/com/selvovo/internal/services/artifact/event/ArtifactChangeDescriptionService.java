/*
 * Builds readable change descriptions for an artifact update from an ArtifactDelta, a list of
 * applied workflow transitions, or both. Every public create overload ends in createFieldChanges,
 * createTransitionChange or both, and the result is wrapped in an ArtifactChangeDescription. Field
 * entries are built per changed field, sorted by lower-cased label, with the modified, modified-by
 * and revision fields dropped. Each field is then turned into zero or more ChangeDescription
 * entries by its component type: comments, attachments, links, worklogs and test steps get their
 * own text, and any other field gets an original/new pair rendered by the injected
 * ValueFormatterService. When an updated artifact is supplied, added test steps are listed by
 * value rather than only counted.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.PositionDelta;
import com.selvovo.artifacts.TestStepsDelta;
import com.selvovo.artifacts.WorklogsDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.artifactevent.ArtifactChangeDescription;
import com.selvovo.hub.artifactevent.ChangeDescription;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactChangeDescriptionService {
    /**
     * The predicate negates "modified or modified-by or revision", so those three fields never
     * appear in a description and every other changed field passes.
     */
    private static final Predicate<Field<?>> INCLUDE_FIELD_IN_DESCRIPTION_PREDICATE =
            FieldPredicates.standardField(StandardFields.MODIFIED)
                    .or(FieldPredicates.standardField(StandardFields.MODIFIED_BY))
                    .or(FieldPredicates.standardField(StandardFields.REVISION)).negate();

    private final ValueFormatterService formatter;

    @Inject
    public ArtifactChangeDescriptionService(ValueFormatterService formatter) {
        // checkNotNull returns its argument, so a null formatter fails at construction with a
        // NullPointerException instead of at the first format call.
        this.formatter = checkNotNull(formatter);
    }

    /**
     * Create a description for an artifact delta.
     * 
     * @param delta a non null artifact delta.
     * @return a non null description.
     */
    public ArtifactChangeDescription create(ArtifactDelta delta) {
        checkNotNull(delta);

        // With no updated artifact, test step additions can only be reported as a count, as in "3
        // step(s) added".
        return ArtifactChangeDescription.create(createFieldChanges(delta, Optional.empty()));
    }

    /**
     * Create a description for an artifact that has a workflow transition.
     * 
     * @param appliedTransitions a non null list of applied workflow transitions, which may be empty.
     * @return a non null description.
     */
    public ArtifactChangeDescription create(List<Transition> appliedTransitions) {
        checkNotNull(appliedTransitions);

        // This always yields exactly one entry, even for an empty list, whose text is then just
        // "Transitions performed: " with nothing after it.
        return ArtifactChangeDescription.create(ImmutableList.of(createTransitionChange(appliedTransitions)));
    }

    /**
     * Create a description for an artifact delta and workflow transitions.
     * 
     * @param delta a non null artifact delta.
     * @param appliedTransitions a non null list of applied workflow transitions, which may be empty.
     * @return a non null description.
     */
    public ArtifactChangeDescription create(ArtifactDelta delta, List<Transition> appliedTransitions) {
        return createWithTransitionsAndArtifact(delta, appliedTransitions, Optional.empty());
    }

    /**
     * Creates a description for an artifact delta and workflow transitions, using an updated artifact for additional
     * information. The updated artifact state may be optionally passed in to this method so that a more detailed
     * description of the change can be generated. For example this method will generate a more detailed change
     * description for test steps when the full artifact with any generated ids (such as test step ids will be included
     * in the detailed change description in the parameter {@code updatedArtifact}).
     * 
     * @param delta a non null artifact delta.
     * @param appliedTransitions a non null list of applied workflow transitions, which may be empty.
     * @return a non null description.
     */
    public ArtifactChangeDescription create(ArtifactDelta delta, List<Transition> appliedTransitions,
            Artifact updatedArtifact) {
        // Optional.of throws a NullPointerException on a null updatedArtifact, so callers without
        // one must use the three-argument overload.
        return createWithTransitionsAndArtifact(delta, appliedTransitions, Optional.of(updatedArtifact));
    }

    private ArtifactChangeDescription createWithTransitionsAndArtifact(ArtifactDelta delta,
            List<Transition> appliedTransitions, Optional<Artifact> updatedArtifact) {
        checkNotNull(delta);

        // With no transitions only field entries are returned, which avoids adding the empty
        // "Transitions performed: " entry that createTransitionChange would produce.
        if (appliedTransitions.isEmpty()) {
            return ArtifactChangeDescription.create(createFieldChanges(delta, updatedArtifact));
        }

        List<ChangeDescription> changes = createFieldChanges(delta, updatedArtifact);
        // The transition entry is appended after all field entries, so in a combined description
        // it always comes last.
        changes.add(createTransitionChange(appliedTransitions));
        return ArtifactChangeDescription.create(changes);
    }

    private ChangeDescription createTransitionChange(List<Transition> appliedTransitions) {

        // Labels are joined in list order, for example transitions labelled "Start" and "Resolve"
        // give "Transitions performed: Start, Resolve".
        String newValue = MessageFormat.format("Transitions performed: {0}",
                appliedTransitions.stream().map(Transition::getLabel).collect(Collectors.joining(", ")));
        return ChangeDescription.createForTransition(newValue);
    }

    private List<ChangeDescription> createFieldChanges(ArtifactDelta delta, Optional<Artifact> updatedArtifact) {
        // Sorting by the label lower-cased with Locale.ENGLISH makes the order case-insensitive
        // and independent of the default locale, for example "priority", "Assignee" and "Title"
        // come out as Assignee, priority, Title.
        return delta.getChangedFields()
                .stream()
                .sorted(Comparator.comparing(field -> field.getLabel().toLowerCase(Locale.ENGLISH)))
                .filter(INCLUDE_FIELD_IN_DESCRIPTION_PREDICATE)
                .flatMap(toFieldChanges(delta, updatedArtifact))
                .collect(Collectors.toList());
    }

    private Function<Field<?>, Stream<ChangeDescription>> toFieldChanges(ArtifactDelta delta,
            Optional<Artifact> updatedArtifact) {
        // The type checks run in order and the first match decides the text. Comment fields
        // produce one ADDITION entry per new comment, and none when the comments delta holds no
        // new comments.
        return field -> {
            if (field.getComponentType() == Comment.class) {
                return delta.getCommentsDelta()
                        .getNewComments()
                        .stream()
                        .map(comment -> createAdditionFieldChange(field, comment));
            }
            // Attachments are read from the artifact after the change, and only those whose
            // isCreated flag is false are reported, each as its own ADDITION entry.
            if (field.getComponentType() == Attachment.class) {
                Field<List<Attachment>> attachmentsField = castToFieldWithComponentType(field, Attachment.class);
                return delta.toArtifact().getAttributeChecked(attachmentsField).stream().filter(
                        attachment -> !attachment.isCreated()).map(
                                attachment -> createAdditionFieldChange(attachmentsField, attachment));
            }
            // Multi-valued link fields are summarised as added and removed counts from the field's
            // links delta, not listed link by link.
            if (field.getComponentType() == ArtifactLink.class) {
                ArtifactLinksDelta linksDelta =
                        delta.getArtifactLinksDelta(castToFieldWithComponentType(field, ArtifactLink.class));
                return Stream.of(ChangeDescription.createForNewFieldValue(FieldDescriptor.from(field),
                        ChangeDescription.ChangeType.ADDITION, formatArtifactLinksDelta(linksDelta)));
            }
            // A single-valued link field compares its original and current link. Either may be
            // null, which formatArtifactLinkChange reports as a plain addition or removal.
            if (field.getType() == ArtifactLink.class) {
                return Stream.of(ChangeDescription.createForNewFieldValue(FieldDescriptor.from(field),
                        ChangeDescription.ChangeType.UPDATE, formatArtifactLinkChange(
                                (ArtifactLink) delta.getChangedFieldOriginalValue(field),
                                (ArtifactLink) delta.toArtifact().getAttribute(field))));
            }
            // Worklog text comes from the delta's worklogs delta as a whole, not from this field's
            // own values.
            if (field.getComponentType() == Worklog.class) {
                return Stream.of(ChangeDescription.createForNewFieldValue(FieldDescriptor.from(field),
                        ChangeDescription.ChangeType.UPDATE, describeWorklogsDelta(delta)));
            }
            if (field.getComponentType() == TestStep.class) {
                Field<List<TestStep>> testStepField = castToFieldWithComponentType(field, TestStep.class);
                return Stream.of(ChangeDescription.createForNewFieldValue(FieldDescriptor.from(field),
                        ChangeDescription.ChangeType.UPDATE, formatTestStepsDelta(delta, testStepField, updatedArtifact)));
            }
            // Every other field falls through to an original/new pair, with both values rendered
            // by the same formatter.
            return Stream.of(ChangeDescription.createForFieldChange(FieldDescriptor.from(field),
                    formatter.format(delta.getChangedFieldOriginalValue(field)),
                    formatter.format(delta.toArtifact().getAttribute(field))));
        };
    }

    private <T> Field<List<T>> castToFieldWithComponentType(Field<?> field, Class<T> componentType) {
        // Narrows a wildcard field to a list-typed field by filtering a one-element field iterable
        // on the component type. Callers only pass a field whose component type they have just
        // checked, so the filter keeps it.
        return FieldIterable.from(ImmutableList.of(field)).componentType(componentType).firstFieldChecked();
    }

    /**
     * Message parts are added in the order updated, added, removed, reordered and joined with ",
     * ". For example, two changed steps and one removed step give "Step(s) updated: ..., Step(s)
     * removed: ...", and no changes give an empty string.
     */
    private String formatTestStepsDelta(ArtifactDelta delta, Field<List<TestStep>> field,
            Optional<Artifact> updatedArtifact) {
        TestStepsDelta testStepDelta = delta.getTestStepsDelta();
        List<String> messages = new ArrayList<>();

        if (!testStepDelta.getChangedValues().isEmpty()) {
            messages.add(MessageFormat.format("Step(s) updated: {0}", formatter.format(testStepDelta.getChangedValues())));
        }

        if (!testStepDelta.getNewValues().isEmpty()) {
            // With the updated artifact the added steps, including any ids assigned during the
            // update, can be formatted. Without it only the number of new values is known.
            if (updatedArtifact.isPresent()) {
                List<TestStep> newTestSteps = getNewTestSteps(delta, field, updatedArtifact.get());
                messages.add(MessageFormat.format("Step(s) added: {0}", formatter.format(newTestSteps)));
            } else {
                messages.add(MessageFormat.format("{0} step(s) added", testStepDelta.getNewValues().size()));
            }

        }

        if (!testStepDelta.getRemovedValues().isEmpty()) {
            messages.add(MessageFormat.format("Step(s) removed: {0}", formatter.format(testStepDelta.getRemovedValues())));
        }

        if (!testStepDelta.getReorderedValues().isEmpty()) {
            // Reordered entries are PositionDelta values; only each step is kept for formatting,
            // and its position information is dropped.
            List<TestStep> reorderedTestSteps = testStepDelta.getReorderedValues().stream().map(PositionDelta::getValue).collect(Collectors.toList());
            messages.add(MessageFormat.format("Step(s) reordered: {0}", formatter.format(reorderedTestSteps)));
        }

        return String.join(", ", messages);
    }

    /**
     * Finds added steps by dropping every updated step whose formatted TEST_STEP_ID also appears
     * among the original steps.
     */
    private List<TestStep> getNewTestSteps(ArtifactDelta delta, Field<List<TestStep>> field, Artifact updatedArtifact) {
        List<TestStep> originalTestSteps = delta.getChangedFieldOriginalValue(field);
        List<TestStep> updatedTestSteps = updatedArtifact.getAttributeChecked(field);

        // If there is no original list, or any original or updated step's schema lacks the id
        // field, the new steps can't be told apart, so the whole updated list is returned and
        // reported as added.
        if (originalTestSteps == null || !testStepsHaveId(updatedTestSteps) || !testStepsHaveId(originalTestSteps)) {
            return updatedTestSteps;
        }
        // Ids are compared as formatted strings, so two steps count as the same step when their
        // ids format identically.
        List<String> originalTestStepIds = originalTestSteps.stream().map(
                testStep -> formatter.format(testStep.getAttributeChecked(TestManagementStandardFields.TEST_STEP_ID))).
                collect(Collectors.toList());
        return updatedTestSteps.stream()
                .filter(testStep -> !originalTestStepIds.contains(
                        formatter.format(testStep.getAttributeChecked(TestManagementStandardFields.TEST_STEP_ID))))
                .collect(Collectors.toList());

    }

    private boolean testStepsHaveId(List<TestStep> testSteps) {
        // allMatch is true for an empty list, so an empty original step list counts as having ids
        // and every updated step is then reported as new.
        return testSteps.stream().allMatch(
                step -> step.getSchema().hasField(TestManagementStandardFields.TEST_STEP_ID));
    }

    /**
     * Follows the same pattern as the test step text, but a reordering is reported as a fixed
     * sentence without listing the entries, and no changes give an empty string.
     */
    private String describeWorklogsDelta(ArtifactDelta delta) {
        WorklogsDelta worklogDelta = delta.getWorklogsDelta();
        List<String> messages = new ArrayList<>();
        if (!worklogDelta.getChangedValues().isEmpty()) {
            messages.add(MessageFormat.format("Changed to {0}", formatter.format(worklogDelta.getChangedValues())));
        }

        if (!worklogDelta.getNewValues().isEmpty()) {
            messages.add(MessageFormat.format("Added {0}", formatter.format(worklogDelta.getNewValues())));
        }

        if (!worklogDelta.getRemovedValues().isEmpty()) {
            messages.add(MessageFormat.format("Removed {0}", formatter.format(worklogDelta.getRemovedValues())));
        }

        if (!worklogDelta.getReorderedValues().isEmpty()) {
            messages.add("Time Entries have been reordered");
        }

        return String.join(", ", messages);
    }

    private String formatArtifactLinksDelta(ArtifactLinksDelta delta) {
        // MessageFormat applies number formatting to the counts, for example 2 added and 1200
        // removed give "2 link(s) added, " then a line break and "1,200 link(s) removed".
        return MessageFormat.format("{0} link(s) added, \n{1} link(s) removed", delta.getNewValues().size(), delta
                .getRemovedValues().size());
    }

    /**
     * A null original means the link was set, and a null new value means it was cleared. When both
     * are present, a removal line and an addition line are joined by a line break.
     */
    public String formatArtifactLinkChange(@Nullable ArtifactLink originalValue, @Nullable ArtifactLink newValue) {
        if (originalValue == null) {
            return MessageFormat.format("Link to {0} added", formatter.format(newValue));
        }
        if (newValue == null) {
            return MessageFormat.format("Link to {0} removed", formatter.format(originalValue));
        }
        return MessageFormat.format("Link to {0} removed, \nLink to {1} added", formatter.format(originalValue),
                formatter.format(newValue));
    }

    private ChangeDescription createAdditionFieldChange(Field<?> field, Object value) {
        return ChangeDescription.createForNewFieldValue(
                FieldDescriptor.from(field), ChangeDescription.ChangeType.ADDITION, formatter.format(value));
    }
}

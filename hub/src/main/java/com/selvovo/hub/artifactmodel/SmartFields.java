/*
 * Declares field templates, one per standard field or a typed variant of one, and sorts them into
 * groups for the artifact, test step and worklog schema models. Reflection over the class's own
 * declared fields collects every FieldTemplate constant into ALL_TEMPLATES, which
 * getTemplateForStandardField searches. Static initializers run in textual order, so the group
 * lists must stay declared after every template constant; a template declared below them would be
 * read while still null.
 */
package com.selvovo.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.versioncontrol.VersionControlStandardFields;
import com.selvovo.hub.executor.CheckedExecutor;

import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class SmartFields {
    public static final FieldTemplate<ValueWithLabel> PROJECT = fromStandardField(StandardFields.PROJECT);

    public static final FieldTemplate<ValueWithLabel> TYPE = fromStandardField(StandardFields.TYPE);

    public static final FieldTemplate<Boolean> CLOSED = fromStandardField(StandardFields.CLOSED);

    public static final FieldTemplate<PersonHandle> ASSIGNEE = fromStandardField(StandardFields.ASSIGNEE);

    /**
     * Shares StandardFields.ASSIGNEE with ASSIGNEE but is typed as a list; fromStandardField's
     * type parameter comes only from the declared constant type, so nothing checks it against the
     * standard field.
     */
    public static final FieldTemplate<List<PersonHandle>> ASSIGNEES = fromStandardField(StandardFields.ASSIGNEE);

    public static final FieldTemplate<ValueWithLabel> RESOLUTION = fromStandardField(StandardFields.RESOLUTION);

    public static final FieldTemplate<List<Comment>> COMMENTS = fromStandardField(StandardFields.COMMENTS);

    public static final FieldTemplate<String> FORMATTED_ID = fromStandardField(StandardFields.FORMATTED_ID);

    public static final FieldTemplate<String> STRING_RANK = fromStandardField(StandardFields.RANK);

    public static final FieldTemplate<String> SUMMARY = fromStandardField(StandardFields.SUMMARY);

    public static final FieldTemplate<String> DESCRIPTION = fromStandardField(StandardFields.DESCRIPTION);

    /**
     * A second template on the DESCRIPTION standard field, typed as RichText; the rich text test
     * step action and expected result templates below follow the same pattern.
     */
    public static final FieldTemplate<RichText> RICH_TEXT_DESCRIPTION = fromStandardField(StandardFields.DESCRIPTION);

    public static final FieldTemplate<ValueWithLabel> SEVERITY = fromStandardField(StandardFields.SEVERITY);

    public static final FieldTemplate<ValueWithLabel> PRIORITY = fromStandardField(StandardFields.PRIORITY);

    public static final FieldTemplate<List<Attachment>> ATTACHMENTS = fromStandardField(StandardFields.ATTACHMENTS);

    public static final FieldTemplate<List<Worklog>> WORKLOGS = fromStandardField(StandardFields.WORKLOGS);

    public static final FieldTemplate<ValueWithLabel> STATUS = fromStandardField(StandardFields.STATUS);

    public static final FieldTemplate<PersonHandle> CREATOR = fromStandardField(StandardFields.CREATOR);

    public static final FieldTemplate<PersonHandle> MODIFIED_BY = fromStandardField(StandardFields.MODIFIED_BY);

    public static final FieldTemplate<Date> CREATED = fromStandardField(StandardFields.CREATED);
    
    public static final FieldTemplate<Date> MODIFIED = fromStandardField(StandardFields.MODIFIED);
    
    public static final FieldTemplate<Date> DUE = fromStandardField(StandardFields.DUE);
    
    public static final FieldTemplate<Date> COMPLETED = fromStandardField(StandardFields.COMPLETED);
    
    public static final FieldTemplate<Date> EXECUTED = fromStandardField(TestManagementStandardFields.EXECUTED);

    /**
     * Takes its identity from the standard field but its label from ArtifactFields.LOCATION
     * instead of the standard field's own label.
     */
    public static final FieldTemplate<URI> LOCATION = FieldTemplate.newFieldTemplate(StandardFields.LOCATION,
            StandardFields.LOCATION.getIdentity(), ArtifactFields.LOCATION.getLabel());

    public static final FieldTemplate<ArtifactLink> PARENT_ARTIFACT = fromStandardField(StandardFields.PARENT_ARTIFACT);

    public static final FieldTemplate<ArtifactLink> COMPONENT = fromStandardField(StandardFields.COMPONENT);
    
    /**
     * Uses the fixed identity "commit_message" rather than the standard field's identity, with the
     * standard field's label.
     */
    public static final FieldTemplate<String> COMMIT_MESSAGE = FieldTemplate.newFieldTemplate(VersionControlStandardFields.COMMIT_MESSAGE,
            "commit_message", VersionControlStandardFields.COMMIT_MESSAGE.getLabel());
    
    public static final FieldTemplate<ValueWithLabel> BRANCH = fromStandardField(VersionControlStandardFields.BRANCH);
    
    public static final FieldTemplate<List<TestStep>> TEST_STEPS = fromStandardField(TestManagementStandardFields.TEST_STEPS);

    public static final FieldTemplate<String> TEST_STEP_ID = fromStandardField(TestManagementStandardFields.TEST_STEP_ID);

    public static final FieldTemplate<String> TEST_STEP_ACTION = fromStandardField(TestManagementStandardFields.TEST_STEP_ACTION);

    public static final FieldTemplate<RichText> TEST_STEP_RICH_TEXT_ACTION = fromStandardField(TestManagementStandardFields.TEST_STEP_ACTION);

    public static final FieldTemplate<String> TEST_STEP_EXPECTED_RESULT = fromStandardField(TestManagementStandardFields.TEST_STEP_EXPECTED_RESULT);

    public static final FieldTemplate<RichText> TEST_STEP_RICH_TEXT_EXPECTED_RESULT = fromStandardField(TestManagementStandardFields.TEST_STEP_EXPECTED_RESULT);
    
    public static final FieldTemplate<String> WORKLOG_ID = fromStandardField(StandardFields.WORKLOG_ID);
    
    public static final FieldTemplate<Date> WORKLOG_START = fromStandardField(StandardFields.WORKLOG_START);
    
    public static final FieldTemplate<Duration> WORKLOG_DURATION = fromStandardField(StandardFields.WORKLOG_DURATION);

    public static final FieldTemplate<PersonHandle> WORKLOG_WORKER = fromStandardField(StandardFields.WORKLOG_WORKER);
    
    public static final FieldTemplate<ValueWithLabel> WORKLOG_CHARGE_CODE = fromStandardField(StandardFields.WORKLOG_CHARGE_CODE);

    /**
     * Must come after all template constants and before the group lists: reflection reads every
     * template here, and the List fields below are skipped by their type while still null.
     */
    public static final List<FieldTemplate<?>> ALL_TEMPLATES = findAllSmartFields();

    public static final List<FieldTemplate<?>> ALL_ARTIFACT_SCHEMA_MODEL_TEMPLATES = getArtifactSchemaModelTemplates();
    public static final List<FieldTemplate<?>> ALL_TEST_STEP_SCHEMA_MODEL_TEMPLATES = getTestStepSchemaModelTemplates();
    public static final List<FieldTemplate<?>> ALL_WORKLOG_SCHEMA_MODEL_TEMPLATES = getWorklogSchemaModelTemplates();
    public static final List<FieldTemplate<?>> COMMON_FIELD_TEMPLATES = getCommonFieldTemplates();

    /**
     * Returns the first template whose standard field equals the argument, or empty if none does.
     * Where two templates share a standard field, such as ASSIGNEE and ASSIGNEES, the result is
     * whichever comes first in ALL_TEMPLATES, and getDeclaredFields gives no set order. A template
     * with a null standard field makes the search throw NullPointerException when reached.
     */
    public static final Optional<FieldTemplate<?>> getTemplateForStandardField(final StandardField standardField) {
        Preconditions.checkNotNull(standardField, "Must provide a standard field");
        return ALL_TEMPLATES.stream().filter(smartField -> Preconditions.checkNotNull(smartField.getStandardField()).equals(standardField)).findFirst();
    }
    
    /**
     * SUMMARY and STATUS here also appear in the common list, so they stay in the artifact group
     * too.
     */
    private static List<FieldTemplate<?>> getTestStepSchemaModelTemplates() {
        return ImmutableList.of(TEST_STEP_ID, TEST_STEP_EXPECTED_RESULT, TEST_STEP_ACTION, TEST_STEP_RICH_TEXT_EXPECTED_RESULT, TEST_STEP_RICH_TEXT_ACTION, SUMMARY, STATUS);
    }
    
    /**
     * None of these are common, so all are removed from the artifact group.
     */
    private static List<FieldTemplate<?>> getWorklogSchemaModelTemplates() {
        return ImmutableList.of(WORKLOG_ID, WORKLOG_START, WORKLOG_DURATION, WORKLOG_WORKER, WORKLOG_CHARGE_CODE);
    }
    
    private static List<FieldTemplate<?>> getCommonFieldTemplates() {
        return ImmutableList.of(SUMMARY, STATUS);
    }
    
    /**
     * Starts from every template and drops those owned by the test step or worklog models, except
     * the common ones. Example: TEST_STEP_ID and WORKLOG_START are dropped, while SUMMARY, though
     * in the test step list, is first taken off the exclusion list and so remains.
     */
    private static List<FieldTemplate<?>> getArtifactSchemaModelTemplates() {
        // Remove template fields that belong to other schema models
        List<FieldTemplate<?>> templatesToExclude = new ArrayList<>(getTestStepSchemaModelTemplates());
        templatesToExclude.addAll(getWorklogSchemaModelTemplates());
        // Preserve the common fields
        templatesToExclude.removeAll(getCommonFieldTemplates());
        List<FieldTemplate<?>> artifactSchemaModelTemplates = new ArrayList<>(findAllSmartFields());
        // Matching relies on FieldTemplate equality, and ArrayList.removeAll drops every matching
        // occurrence.
        artifactSchemaModelTemplates.removeAll(templatesToExclude);
        return ImmutableList.copyOf(artifactSchemaModelTemplates);
    }

    /**
     * Build a fieldTemplate based on a standardField
     */
    private static <T> FieldTemplate<T> fromStandardField(final StandardField standardField) {
        // Copies the standard field's identity and label into the new template.
        return FieldTemplate.newFieldTemplate(standardField, standardField.getIdentity(), standardField.getLabel());
    }

    private static List<FieldTemplate<?>> findAllSmartFields() {
        // Skips synthetic fields, then checks every remaining declared field, not only templates,
        // since peek runs before the type filter: adding a private or non-final field of any type
        // makes class initialization fail with IllegalStateException. Only fields whose type is
        // FieldTemplate or a subtype are read, with get(null), which works because each is static;
        // the read is passed as a lambda to CheckedExecutor.call.
        return Arrays.stream(SmartFields.class.getDeclaredFields())
                .filter(Predicates.not(java.lang.reflect.Field::isSynthetic))
                .peek(field -> Preconditions.checkState(Modifier.isPublic(field.getModifiers())
                        && Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()),
                        "SmartFields should be public static final"))
                .filter(field -> FieldTemplate.class.isAssignableFrom((Class<?>) field.getType()))
                .map(field -> (FieldTemplate<?>) CheckedExecutor.call(() -> (FieldTemplate<?>) field.get(null)))
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * Cannot be instantiated outside the class.
     */
    private SmartFields() {
    }
}

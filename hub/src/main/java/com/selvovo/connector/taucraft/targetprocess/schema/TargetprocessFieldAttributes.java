/*
 * Classifies Targetprocess fields and types by exact, case-sensitive name, using fixed immutable
 * tables. Each predicate checks its own table, and the tables overlap: Id and NumericPriority are
 * both created-only and read-only, and StartDate, EndDate and Progress are both created-only and
 * volatile. The two nullable getters translate names and return null for anything unlisted.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;

import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public final class TargetprocessFieldAttributes {

    private static final Set<String> FIELDS_TREATED_AS_CREATED_ONLY = ImmutableSet.of("Comments", "Effort", "Id",
                    "Attachments", "NumericPriority", "TeamIteration", "TimeRemain", "TimeSpent", "Progress",
                    "StartDate", "EndDate");

    private static final Set<String> FIELDS_TREATED_AS_REQUIRED_IF_NONEMPTY = ImmutableSet.of("Priority", "EntityState",
                    "Owner",
                    "NumericPriority", "Severity", "RequestType", "SourceType", "IsReplied");

    private static final Set<String> FIELDS_TREATED_AS_VOLATILE = new ImmutableSet.Builder<String>()
                    .add("StartDate", "EndDate", "Progress").add("LastCommentDate").add("IsReplied").add("Projects")
                    .build();

    private static final Set<String> FIELDS_TREATED_AS_READ_ONLY = ImmutableSet.of("ModifyDate", "Id", "Tasks",
                    "TestPlanRuns", "ChildTestPlans", "Features",
                    "UserStories", "ParentTestPlans", "NumericPriority", "Iterations", "TeamIterations");

    /**
     * Maps an artifact type to the field that holds its children: UserStory to Tasks, TestPlan to
     * TestPlanRuns.
     */
    private static final Map<String, String> CHILD_ARTIFACT_MAPPINGS = ImmutableMap
                    .<String, String> of("UserStory", "Tasks", "TestPlan", "TestPlanRuns");

    private static final Map<String, String> NESTED_ATTRIBUTE_MAPPINGS = ImmutableMap.<String, String> of("Assignment",
                    "GeneralUser", "TeamAssignment", "Team");

    /**
     * Maps field identities to display labels, for example EntityState to State and Iteration to
     * Sprint.
     */
    private static final Map<String, String> IDENTITY_LABEL_MAPPINGS = ImmutableMap.<String, String> of("EntityType",
                    "Type", "EntityState", "State", "Priority", "Business Value", "Iteration", "Sprint", "TeamIteration", "TeamSprint");

    public static boolean isCreatedOnly(String fieldIdentity) {
        return FIELDS_TREATED_AS_CREATED_ONLY.contains(fieldIdentity);
    }

    public static boolean isRequiredIfNonEmpty(String fieldIdentity) {
        return FIELDS_TREATED_AS_REQUIRED_IF_NONEMPTY.contains(fieldIdentity);
    }

    public static boolean isVolatile(String fieldIdentity) {
        return FIELDS_TREATED_AS_VOLATILE.contains(fieldIdentity);
    }

    public static boolean isVolatileWhenEmpty(String fieldIdentity) {
        // Only CreateDate is volatile when empty; a null identity here throws
        // NullPointerException.
        return fieldIdentity.equals("CreateDate");
    }

    public static boolean isChildArtifact(String artifactType, String fieldIdentity) {
        // For an unlisted type get returns null, which equals never matches, so the result is
        // false; for example (UserStory, Tasks) is true and (Task, Tasks) is false.
        return fieldIdentity.equals(CHILD_ARTIFACT_MAPPINGS.get(artifactType));
    }

    /**
     * Some Targetprocess fields are treated as read-only, depending on the artifact type and on whether the artifact
     * is being created.
     */
    public static boolean isReadOnly(String fieldIdentity, TargetprocessType artifactType, boolean isCreation) {
        // LinkedTestPlan is read-only only on test plans and test plan runs.
        boolean isReadOnlyLinkedTestPlan = "LinkedTestPlan".equals(fieldIdentity)
                        && (TargetprocessType.TEST_PLAN.equals(artifactType)
                        || TargetprocessType.TEST_PLAN_RUN.equals(artifactType));

        // The project field is read-only on every update, and on creation only for tasks; creating
        // a user story, for example, leaves it writable.
        boolean isReadOnlyProject = ArtifactFields.PROJECT.getLabel().equals(fieldIdentity)
                        && (!isCreation || TargetprocessType.TASK.equals(artifactType));
        return FIELDS_TREATED_AS_READ_ONLY.contains(fieldIdentity) || isReadOnlyLinkedTestPlan || isReadOnlyProject;
    }

    @Nullable
    public static String getNestedTargetAttribute(String serverFieldType) {
        // Returns the nested attribute to read for a reference type, such as GeneralUser for
        // Assignment, or null if the type has no mapping.
        return NESTED_ATTRIBUTE_MAPPINGS.get(serverFieldType);
    }

    @Nullable
    public static String getLabel(String fieldName) {
        // Null means the name has no special label, so callers must fall back to a label of their
        // own.
        return IDENTITY_LABEL_MAPPINGS.get(fieldName);
    }

    private TargetprocessFieldAttributes() {
    }
}

/*
 * Lists the server entity types the connector supports and groups each under a base type: work
 * item, test, run, requirement or task. The static helpers compare an enum constant's base type by
 * exact string equality. The enum maps ids to constants and back. It also builds option values
 * that carry the base type under the "prop.option.base-entity" property, which the link utility
 * reads back when it builds link entries. Those values are tagged as test case, test result or
 * container depending on id and base type.
 */
package com.selvovo.connector.hp.nga;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.testmanagement.TestManagementArtifactTypes;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaEntityType {

    /**
     * The last six constants also serve as base types for the enum entries below.
     */
    public static final String TEST_SUITE_LINK_TO_TEST = "test_suite_link_to_test";
    public static final String TEST_SUITE_LINK_TO_MANUAL = "test_suite_link_to_manual";
    public static final String WORK_ITEM = "work_item";
    public static final String WORK_ITEM_ROOT = "work_item_root";
    public static final String REQUIREMENT = "requirement";
    public static final String REQUIREMENT_ROOT = "requirement_root";
    public static final String TEST = "test";
    public static final String RUN = "run";

    public static boolean isTestType(HpNgaSupportedEntityType propType) {
        return isOfBaseTypeId(propType, TEST);
    }

    public static boolean isWorkitemType(HpNgaSupportedEntityType propType) {
        return isOfBaseTypeId(propType, WORK_ITEM);
    }
    
    public static boolean isTaskType(HpNgaSupportedEntityType propType){
    	// TASK's base type is the literal "task", so only TASK passes this check.
    	return isOfBaseTypeId(propType, HpNgaSupportedEntityType.TASK.getBaseType());
    }
    
    /**
     * A null type fails with IllegalArgumentException. Otherwise, for example, STORY passes the
     * WORK_ITEM check but REQUIREMENT_FOLDER does not.
     */
    private static boolean isOfBaseTypeId(HpNgaSupportedEntityType propType, String toTestFor){
    	Preconditions.checkArgument(propType != null , "Type must be provided");
    	return propType.getBaseType().equals(toTestFor);
    }

    /**
     * Each constant holds the server id, a display label and its base type.
     */
    public enum HpNgaSupportedEntityType {
        AUTOMATED_RUN("run_automated", "Automated Run", RUN),
        AUTOMATED_TEST("test_automated", "Automated Test", TEST),
        DEFECT("defect", "Defect", WORK_ITEM),
        EPIC("epic", "Epic", WORK_ITEM),
        FEATURE("feature", "Feature", WORK_ITEM),
        GHERKIN_AUTOMATED_RUN("gherkin_automated_run", "Gherkin Automated Run", RUN),
        GHERKIN_TEST("gherkin_test", "Gherkin Test", TEST),
        MANUAL_RUN("run_manual", "Manual Run", RUN),
        MANUAL_TEST("test_manual", "Manual Test", TEST),
        QUALITY_STORY("quality_story", "Quality Story", WORK_ITEM),
        REQUIREMENT_DOCUMENT("requirement_document", "Requirement Document", REQUIREMENT),
        REQUIREMENT_FOLDER("requirement_folder", "Requirement Folder", REQUIREMENT),
        RUN_SUITE("run_suite", "Run Suite", RUN),
        STORY("story", "Story", WORK_ITEM),
        /**
         * TASK's base type is not WORK_ITEM, so isWorkitemType returns false for it.
         */
        TASK("task", "Task", "task"),
        TEST_SUITE("test_suite", "Test Suite", TEST);

        private final String id;
        private final String label;
        private final String baseType;

        private HpNgaSupportedEntityType(String id, String label, String baseType) {
            this.id = id;
            this.label = label;
            this.baseType = baseType;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getBaseType() {
            return baseType;
        }

        /**
         * Only the two automated run ids count as read-only; MANUAL_RUN, RUN_SUITE and a null id
         * give false.
         */
        public static boolean isReadOnly(String id) {
            return (AUTOMATED_RUN.getId().equals(id) || GHERKIN_AUTOMATED_RUN.getId().equals(id));
        }

        @Nullable
        public static HpNgaSupportedEntityType fromId(@Nullable String id) {
            // This is a linear scan over all constants. A null or unknown id matches none of them
            // and falls through to null.
            for (HpNgaSupportedEntityType val : values()) {
                if (val.getId().equals(id)) {
                    return val;
                }
            }
            return null;
        }

        /**
         * An unknown or null id ends in NullPointerException carrying the given message.
         */
        public static HpNgaSupportedEntityType fromIdChecked(String id) {
            return Preconditions.checkNotNull(fromId(id), "Must provide a valid entity type.");
        }

        /**
         * Unlike fromIdChecked, both a null value and an unknown id raise
         * IllegalArgumentException. The message names the label and id, e.g. "Value Foo (foo) is
         * not a supported entity type."
         */
        public static HpNgaSupportedEntityType fromValueWithLabel(ValueWithLabel value) {
            Preconditions.checkArgument(value != null, "Must provide an entity type value");
            HpNgaSupportedEntityType entityType = fromId(value.getId());
            Preconditions.checkArgument(entityType != null, "Value %s (%s) is not a supported entity type.",
                    value.getLabel(), value.getId());
            return entityType;
        }

        public ValueWithLabel toValueWithLabel() {
            ValueWithLabelBuilder builder = ValueWithLabel.builder().id(getId()).label(getLabel())
                    .property("prop.option.base-entity", getBaseType());

            addTestManagementTag(builder);
            // A container also keeps any test tag from above, so TEST_SUITE gets only
            // CONTAINER_TYPE, while REQUIREMENT_FOLDER has no test tag to keep.
            if (this.equals(REQUIREMENT_FOLDER) || this.equals(TEST_SUITE)) {
                builder.tag(StandardOptionTags.CONTAINER_TYPE);
            }
            return builder.create();
        }

        /**
         * add test management tag if it is either test or run and not TEST_SUITE or RUN_SUITE respectively
         */
        private void addTestManagementTag(ValueWithLabelBuilder builder) {
            // Worked cases: MANUAL_TEST and GHERKIN_TEST get TEST_CASE, TEST_SUITE gets nothing,
            // MANUAL_RUN and AUTOMATED_RUN get TEST_RESULT, and RUN_SUITE gets nothing.
            if (TEST.equals(baseType) && !Objects.equals(TEST_SUITE.getId(), id)) {
                builder.tag(TestManagementArtifactTypes.TEST_CASE);
            }

            else if (RUN.equals(baseType) && !Objects.equals(RUN_SUITE.getId(), id)) {
                builder.tag(TestManagementArtifactTypes.TEST_RESULT);
            }
        }
    }

}

/*
 * Names of the Remedy form fields that hold categorization values, grouped by kind and by form
 * variant: task, task creation, resolution creation and the second product set. All ten groups are
 * merged into one private list behind isCategorizationField. isProductNameModel checks only the
 * product name and model/version groups. Every lookup is an exact, case-sensitive string match on
 * the field's database name.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RemedyRestCategorizationFields {

    /* Form fields */

    public static final String CLOSURE_PRODUCT_NAME = "Closure Product Name";

    public static final String CLOSURE_PRODUCT_MODEL_VERSION = "Closure Product Model/Version";

    public static final String GENERIC_CAT_TIER_1 = "Generic Categorization Tier 1";

    /**
     * Task creation uses these Service Cat names for the operational tiers, while existing tasks
     * use the Operational Cat names below; the task list holds both sets.
     */
    public static final String OPERATIONAL_CAT_TIER_1_TASK_CREATION = "Service Cat Tier 1";

    public static final String OPERATIONAL_CAT_TIER_2_TASK_CREATION = "Service Cat Tier 2";

    public static final String OPERATIONAL_CAT_TIER_3_TASK_CREATION = "Service Cat Tier 3";

    public static final String OPERATIONAL_CAT_TIER_1_TASK = "Operational Cat Tier 1";

    public static final String OPERATIONAL_CAT_TIER_2_TASK = "Operational Cat Tier 2";

    public static final String OPERATIONAL_CAT_TIER_3_TASK = "Operational Cat Tier 3";

    /**
     * On forms other than tasks, the operational tiers are named just Categorization Tier N.
     */
    public static final String OPERATIONAL_CAT_TIER_1 = "Categorization Tier 1";

    public static final String OPERATIONAL_CAT_TIER_2 = "Categorization Tier 2";

    public static final String OPERATIONAL_CAT_TIER_3 = "Categorization Tier 3";

    public static final String PRODUCT_CAT_TIER_1_TASK = "Product Cat Tier 1";
    public static final String PRODUCT_CAT_TIER_2_TASK = "Product Cat Tier 2";
    public static final String PRODUCT_CAT_TIER_3_TASK = "Product Cat Tier 3";

    public static final String PRODUCT_CAT_TIER_1 = "Product Categorization Tier 1";
    public static final String PRODUCT_CAT_TIER_2 = "Product Categorization Tier 2";
    public static final String PRODUCT_CAT_TIER_3 = "Product Categorization Tier 3";

    /**
     * Spacing differs: tier 1 has no space before "(2)" but tiers 2 and 3 do, and lookups are
     * exact, so the literals must stay as written.
     */
    public static final String PRODUCT_CAT_TIER_1_2 = "Product Cat Tier 1(2)";

    public static final String PRODUCT_CAT_TIER_2_2 = "Product Cat Tier 2 (2)";

    public static final String PRODUCT_CAT_TIER_3_2 = "Product Cat Tier 3 (2)";

    public static final String PRODUCT_NAME = "Product Name";

    public static final String PRODUCT_MODEL_VERSION = "Product Model/Version";

    public static final String PRODUCT_NAME_2 = "Product Name (2)";

    public static final String PRODUCT_MODEL_VERSION_2 = "Product Model/Version (2)";

    /**
     * Resolution tier 1 has a separate name used on creation, and both names are in
     * RESOLUTION_CATEGORIZATION_FIELDS.
     */
    public static final String RESOLUTION_CAT_TIER_1 = "Resolution Category";
    public static final String RESOLUTION_CAT_TIER_1_CREATION = "Resolution Category Tier 1";

    public static final String RESOLUTION_CAT_TIER_2 = "Resolution Category Tier 2";

    public static final String RESOLUTION_CAT_TIER_3 = "Resolution Category Tier 3";

    /**
     * Unlike the other product tiers, these names have no space before the tier number.
     */
    public static final String RESOLUTION_PRODUCT_CAT_TIER_1 = "Closure Product Category Tier1";
    public static final String RESOLUTION_PRODUCT_CAT_TIER_2 = "Closure Product Category Tier2";
    public static final String RESOLUTION_PRODUCT_CAT_TIER_3 = "Closure Product Category Tier3";

    public static final List<String> GENERIC_CATEGORIZATION_FIELDS = ImmutableList.of(GENERIC_CAT_TIER_1);

    public static final List<String> OPERATIONAL_CATEGORIZATION_FIELDS = ImmutableList.of(OPERATIONAL_CAT_TIER_1, OPERATIONAL_CAT_TIER_2, OPERATIONAL_CAT_TIER_3);
    /**
     * Six names: the three existing-task names, then the three creation names.
     */
    public static final List<String> OPERATIONAL_CATEGORIZATION_FIELDS_TASK = ImmutableList.of(OPERATIONAL_CAT_TIER_1_TASK, OPERATIONAL_CAT_TIER_2_TASK, OPERATIONAL_CAT_TIER_3_TASK, OPERATIONAL_CAT_TIER_1_TASK_CREATION, OPERATIONAL_CAT_TIER_2_TASK_CREATION, OPERATIONAL_CAT_TIER_3_TASK_CREATION);

    public static final List<String> RESOLUTION_CATEGORIZATION_FIELDS = ImmutableList.of(RESOLUTION_CAT_TIER_1,
            RESOLUTION_CAT_TIER_1_CREATION,
            RESOLUTION_CAT_TIER_2,
            RESOLUTION_CAT_TIER_3);

    public static final List<String> PRODUCT_CATEGORIZATION_FIELDS = ImmutableList.of(PRODUCT_CAT_TIER_1, PRODUCT_CAT_TIER_2, PRODUCT_CAT_TIER_3);
    public static final List<String> PRODUCT_CATEGORIZATION_FIELDS_2 = ImmutableList.of(PRODUCT_CAT_TIER_1_2, PRODUCT_CAT_TIER_2_2, PRODUCT_CAT_TIER_3_2);
    public static final List<String> PRODUCT_CATEGORIZATION_FIELDS_TASK = ImmutableList.of(PRODUCT_CAT_TIER_1_TASK, PRODUCT_CAT_TIER_2_TASK, PRODUCT_CAT_TIER_3_TASK);


    public static final List<String> RESOLUTION_PRODUCT_CATEGORIZATION_FIELDS = ImmutableList.of(RESOLUTION_PRODUCT_CAT_TIER_1,
            RESOLUTION_PRODUCT_CAT_TIER_2,
            RESOLUTION_PRODUCT_CAT_TIER_3);

    /**
     * Each of these two lists holds the closure, first and second product variant, and
     * isProductNameModel checks only these two lists.
     */
    public static final List<String> PRODUCT_NAME_FIELDS = ImmutableList.of(CLOSURE_PRODUCT_NAME, PRODUCT_NAME, PRODUCT_NAME_2);
    public static final List<String> PRODUCT_MODEL_VERSION_FIELDS = ImmutableList.of(CLOSURE_PRODUCT_MODEL_VERSION, PRODUCT_MODEL_VERSION, PRODUCT_MODEL_VERSION_2);

    /**
     * Flattened once at class initialization from all ten groups, 32 names in total; every lookup
     * is a linear scan over them.
     */
    private static final List<String> CATEGORIZATION_FIELDS = Stream.of(OPERATIONAL_CATEGORIZATION_FIELDS, RESOLUTION_CATEGORIZATION_FIELDS,
            PRODUCT_CATEGORIZATION_FIELDS, RESOLUTION_PRODUCT_CATEGORIZATION_FIELDS, PRODUCT_CATEGORIZATION_FIELDS_2, GENERIC_CATEGORIZATION_FIELDS, PRODUCT_NAME_FIELDS, PRODUCT_MODEL_VERSION_FIELDS, PRODUCT_CATEGORIZATION_FIELDS_TASK, OPERATIONAL_CATEGORIZATION_FIELDS_TASK)
            .flatMap(List::stream)
            .collect(Collectors.toList());

    /**
     * Only an exact match counts, so a name with different case or spacing returns false.
     */
    public static boolean isCategorizationField(String databaseName) {
        return CATEGORIZATION_FIELDS.contains(databaseName);
    }

    /**
     * True for the six product name and model/version names, which are also categorization names.
     */
    public static boolean isProductNameModel(String databaseName) {
        return PRODUCT_NAME_FIELDS.contains(databaseName) || PRODUCT_MODEL_VERSION_FIELDS.contains(databaseName);
    }
}

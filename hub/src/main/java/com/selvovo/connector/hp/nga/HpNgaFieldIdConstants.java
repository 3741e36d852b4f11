/*
 * Holds, as string constants, the field names the connector uses for entity attributes, query
 * filters and link payloads. Values are the server's snake_case names.
 */
package com.selvovo.connector.hp.nga;

public class HpNgaFieldIdConstants {

    /**
     * "id" serves both as a key inside link entry maps and as the field filtered on when deleting
     * links by id.
     */
    public static final String ID = "id";
    public static final String LAST_MODIFIED = "last_modified";
    public static final String VERSION_STAMP = "version_stamp";
    public static final String CLIENT_LOCK_STAMP = "client_lock_stamp";

    public static final String AUTOMATION_STATUS = "automation_status";
    public static final String NAME = "name";
    /**
     * In a link entry, TYPE holds the base type and SUBTYPE the specific entity id, e.g. "test"
     * and "test_manual" for a manual test.
     */
    public static final String TYPE = "type";
    public static final String SUBTYPE = "subtype";
    public static final String DESCRIPTION = "description";

    public static final String ENTITY = "entity";
    public static final String SPRINT = "sprint";
    public static final String MILESTONE = "milestone";
    public static final String RELEASE = "release";
    public static final String PARENT = "parent";
    public static final String PHASE = "phase";
    public static final String OWNER = "owner";
    public static final String ORDER = "order";
    public static final String TAXONOMIES = "taxonomies";
    public static final String USER_TAGS = "user_tags";
    public static final String CHILDREN = "children";
    /**
     * Each of these two link fields resolves to the opposite end of a suite-to-test link:
     * link_to_test_suite reads the test end, and link_to_test reads the suite end.
     */
    public static final String LINK_TO_TEST = "link_to_test";
    public static final String LINK_TO_TEST_SUITE = "link_to_test_suite";
    public static final String TASKS = "tasks";

    public static final String COLLECTION_DATA = "data";
    public static final String COLLECTION_TOTAL_COUNT = "total_count";

    public static final String RUN_STEPS = "run_steps";

    public static final String SOURCE_PHASE = "source_phase";
    public static final String TARGET_PHASE = "target_phase";
    public static final String TRANSITION = "transition";

    public static final String BLOCKED = "blocked";
    public static final String BLOCKED_REASON = "blocked_reason";
    public static final String HAS_ATTACHMENTS = "has_attachments";
    public static final String HAS_COMMENTS = "has_comments";
    
    public static final String REMAINING_HOURS = "remaining_hours";
    
    public static final String TEST_OF_LAST_RUN = "test_of_last_run";
    public static final String RESULT = "result";
    public static final String ACTUAL = "actual";
    public static final String ATTACHMENTS = "attachments";
    
    public static final String WORKSPACE_ID = "workspace_id";
    public static final String RUN_STEP = "run_step";
}

/*
 * Gives the test-set, requirement, test-execution, test-case-log and defect types a containment
 * schema that adds nothing. It is the counterpart to UiPathContainmentSchema, which gives the
 * test-case type its project and test-set fields.
 */
package com.selvovo.connector.uipath.containment;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.connector.uipath.UiPathIsDefectType;
import com.selvovo.connector.uipath.UiPathIsRequirementType;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;
import com.selvovo.connector.uipath.UiPathIsTestSetType;

@ConditionalOperations(
{
        @ConditionalOperation(UiPathIsTestSetType.class),
        @ConditionalOperation(UiPathIsRequirementType.class),
        @ConditionalOperation(UiPathIsTestExecutionType.class),
        @ConditionalOperation(UiPathIsTestCaseLogType.class),
        @ConditionalOperation(UiPathIsDefectType.class) })
public class UiPathNoOpContainmentSchema extends DefineContainmentSchemaOperation {

    // Defines no containment fields for these artifact types

}

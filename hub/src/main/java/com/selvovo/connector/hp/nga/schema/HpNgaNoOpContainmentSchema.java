package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;

/**
 * NoOp schema for HPNGA Containment entities.
 */
@ConditionalOperation(IsNotRequirementOrTestType.class)
public class HpNgaNoOpContainmentSchema extends DefineContainmentSchemaOperation {

}

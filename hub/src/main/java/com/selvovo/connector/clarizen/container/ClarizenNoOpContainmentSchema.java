/*
 * Gives programs a containment schema with no fields, so this schema adds no container links for
 * them.
 */
package com.selvovo.connector.clarizen.container;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;

@ConditionalOperation(ClarizenIsProgramType.class)
public class ClarizenNoOpContainmentSchema extends DefineContainmentSchemaOperation {

}

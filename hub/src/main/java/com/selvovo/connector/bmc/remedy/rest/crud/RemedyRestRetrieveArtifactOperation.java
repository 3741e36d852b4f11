/*
 * Retrieves incident, problem and work order artifacts with the inherited retrieval logic
 * unchanged.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.bmc.remedy.RemedyIsIncidentProblemOrWorkOrderType;

@ConditionalOperation(RemedyIsIncidentProblemOrWorkOrderType.class)
public class RemedyRestRetrieveArtifactOperation extends RemedyRestAbstractRetrieveArtifactOperation
{
}

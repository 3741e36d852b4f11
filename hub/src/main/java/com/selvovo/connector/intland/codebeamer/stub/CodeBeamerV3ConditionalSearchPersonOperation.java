/*
 * Subclasses the V3 person search operation above without changes, so the ConditionalOperation
 * marker can make its use depend on CodeBeamerSupportsV3.
 */
package com.selvovo.connector.intland.codebeamer.stub;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.intland.codebeamer.CodeBeamerSupportsV3;
import com.selvovo.connector.intland.codebeamer.search.v3.CodeBeamerV3SearchPersonOperation;

@ConditionalOperation(CodeBeamerSupportsV3.class)
public class CodeBeamerV3ConditionalSearchPersonOperation extends CodeBeamerV3SearchPersonOperation {
}

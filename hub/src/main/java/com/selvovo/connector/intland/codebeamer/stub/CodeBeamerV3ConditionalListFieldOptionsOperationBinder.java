/*
 * Subclasses the V3 list-field-options binder without changes, so that the ConditionalOperation
 * marker can make its use depend on CodeBeamerSupportsV3.
 */
package com.selvovo.connector.intland.codebeamer.stub;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.intland.codebeamer.CodeBeamerSupportsV3;
import com.selvovo.connector.intland.codebeamer.options.v3.CodeBeamerV3ListFieldOptionsOperationBinder;

@ConditionalOperation(CodeBeamerSupportsV3.class)
public class CodeBeamerV3ConditionalListFieldOptionsOperationBinder extends CodeBeamerV3ListFieldOptionsOperationBinder {
}

/*
 * Subclasses the V3 comment schema unchanged; the only addition is the ConditionalOperation marker
 * naming CodeBeamerSupportsV3 as its condition.
 */
package com.selvovo.connector.intland.codebeamer.stub;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.intland.codebeamer.CodeBeamerSupportsV3;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3CommentSchema;

@ConditionalOperation(CodeBeamerSupportsV3.class)
public class CodeBeamerV3ConditionalCommentSchema extends CodeBeamerV3CommentSchema {
}

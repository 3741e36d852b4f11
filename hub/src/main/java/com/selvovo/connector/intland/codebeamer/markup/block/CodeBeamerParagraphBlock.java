package com.selvovo.connector.intland.codebeamer.markup.block;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.AbstractMarkupLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.Block;

/**
 * Consecutive text lines form one paragraph; an empty line or a line that starts another block
 * ends it.
 */
public class CodeBeamerParagraphBlock extends Block {

	private int blockLineCount = 0;

	/**
	 * Whether one of the language's paragraph-breaking blocks can start on the line.
	 */
	public static boolean paragraphBreakingBlockMatches(AbstractMarkupLanguage markupLanguage, String line,
			int offset) {
		for (Block block : markupLanguage.getParagraphBreakingBlocks()) {
			if (block.canStart(line, offset)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected int processLineContent(@Nullable String lineParam, int offset) {
		String line = Preconditions.checkNotNull(lineParam);
		// An empty line closes the paragraph and is not emitted into it.
		if (markupLanguage.isEmptyLine(line)) {
			setClosed(true);
			return 0;
		}
		// The first line never breaks the paragraph, since canStart already accepted it. A later
		// line that starts another block closes this one and is handed back at offset.
		if (blockLineCount > 0 && paragraphBreakingBlockMatches(markupLanguage, line, offset)) {
			setClosed(true);
			return offset;
		}
		if (blockLineCount == 0) {
			builder.beginBlock(DocumentBuilder.BlockType.PARAGRAPH, new Attributes());
		} else {
			// Lines after the first are kept in the same paragraph, separated by a newline.
			builder.characters("\n");
		}
		++blockLineCount;
		markupLanguage.emitMarkupLine(getParser(), state, line, offset);
		return -1;
	}

	@Override
	public boolean canStart(@Nullable String line, int lineOffset) {
		// Resets the count so the next paragraph opens its own block.
		blockLineCount = 0;
		return true;
	}

	@Override
	public void setClosed(boolean closed) {
		// Ends the block once, and only if a line opened it.
		if (closed && !isClosed() && blockLineCount > 0) {
			builder.endBlock();
		}
		super.setClosed(closed);
	}
}

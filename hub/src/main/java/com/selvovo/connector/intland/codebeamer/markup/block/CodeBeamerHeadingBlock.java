package com.selvovo.connector.intland.codebeamer.markup.block;

import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.markup.Block;

/**
 * A heading of one line, "!" followed by its level and the text, such as "!2 Title".
 */
public class CodeBeamerHeadingBlock extends Block {

	/**
	 * Group 1 is the level, group 2 the heading text.
	 */
	private static final Pattern HEADING_PATTERN = Pattern.compile("\\s*!([1-6])\\s+(.*)");

	private Matcher matcher = HEADING_PATTERN.matcher("");

	@Override
	protected int processLineContent(@Nullable String line, int offset) {
		// Uses the matcher set by canStart on this same line. The group is a single digit 1 to 6,
		// so parsing cannot fail.
		int level = Integer.parseInt(matcher.group(1));
		builder.beginHeading(level, new Attributes());
		// Only the text after the level and spaces is emitted, so "!2 Title" becomes a level-2
		// heading "Title".
		markupLanguage.emitMarkupLine(getParser(), state, Preconditions.checkNotNull(line), matcher.start(2));
		builder.endHeading();
		setClosed(true);
		return -1;
	}

	@Override
	public boolean canStart(@Nullable String line, int lineOffset) {
		if (lineOffset != 0 || line == null) {
			return false;
		}
		matcher = HEADING_PATTERN.matcher(line);
		return matcher.matches();
	}
}

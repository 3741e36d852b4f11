package com.selvovo.connector.intland.codebeamer.markup;

import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElement;
import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElementProcessor;

/**
 * Wraps text between a start and an end delimiter in a span of the given type.
 */
class CodeBeamerWrappedPhraseModifier extends PatternBasedElement {

	private static final int CONTENT_GROUP = 1;

	private static class SimplePhraseModifierProcessor extends PatternBasedElementProcessor {

		private final DocumentBuilder.SpanType spanType;

		private final boolean nesting;

		public SimplePhraseModifierProcessor(DocumentBuilder.SpanType spanType, boolean nesting) {
			this.spanType = spanType;
			this.nesting = nesting;
		}

		public void emit() {
			Attributes attributes = new Attributes();
			getBuilder().beginSpan(spanType, attributes);
			// Nested content is parsed again from the content's start offset, so inner modifiers
			// still apply.
			if (nesting) {
				// for nesting we have to loop in over the inner content again -two levels nesting is not supported
				// because the phrase modifiers of the markup language have already been used here
				getMarkupLanguage()
						.emitMarkupLine(parser, state, CodeBeamerWrappedPhraseModifier.getStart(this),
								CodeBeamerWrappedPhraseModifier.getContent(this), 0);
			} else {
				getMarkupLanguage().emitMarkupText(parser, state, CodeBeamerWrappedPhraseModifier.getContent(this));
			}
			getBuilder().endSpan();
		}
	}

	private final String startDelimiter;

	private final String endDelimiter;

	private final DocumentBuilder.SpanType spanType;

	private final boolean nesting;

	/**
	 * When true, the delimiters are put into the pattern as regex without quoting.
	 */
	private boolean isRegexPattern;


	CodeBeamerWrappedPhraseModifier(String startDelimiter, String endDelimiter, DocumentBuilder.SpanType spanType, boolean nesting, boolean isRegexPattern) {
		this.startDelimiter = startDelimiter;
		this.endDelimiter = endDelimiter;
		this.spanType = spanType;
		this.nesting = nesting;
		this.isRegexPattern = isRegexPattern;
	}

	@Override
	protected String getPattern(int groupOffset) {
		if (isRegexPattern) {
			String firstCharacterOfDelimiter = endDelimiter.substring(0, 1);
			// Content may not begin or end with the end delimiter's first character, which stops
			// "___x___" from matching with "_" inside the delimiters. It is either a run with no
			// newline and none of the end-delimiter characters, or anything non-blank at both
			// ends.
			return startDelimiter + "(?!" + firstCharacterOfDelimiter + ")([^\\n" + endDelimiter + "]+|\\S(?:.*?\\S)?)(?<!" + firstCharacterOfDelimiter + ")" + endDelimiter;
		}

		String quotedStartDelimiter = quoteLite(startDelimiter);
		String quotedDelimiter = quoteLite(endDelimiter);
		// Only the first character is used in the lookahead and lookbehind, so it is quoted on its
		// own.
		String firstCharacterOfDelimiter = quoteLite(endDelimiter.substring(0, 1));
		return quotedStartDelimiter + "(?!" + firstCharacterOfDelimiter + ")([^\\n" + quotedDelimiter + "]+|\\S(?:.*?\\S)?)(?<!" + firstCharacterOfDelimiter + ")" + quotedDelimiter;
	}

	/**
	 * Pattern-like quoting, but only escapes single-char markup characters that otherwise would lose their function
	 * 
	 * @see java.util.regex.Pattern#quote(String)
	 * @param literal
	 *            The string to be quoted
	 * @return A literal string replacement
	 */
	private String quoteLite(String literal) {
		// Sized for the worst case, where every character gets a backslash.
		StringBuilder buf = new StringBuilder(literal.length() * 2);
		for (int x=0;x<literal.length();x++) {
			char c = literal.charAt(x);
			switch (c) {
			case '^': // ^ at start of block
			case '-': // - at start of block (bullet list, or table cell)
			case '?': // ? at start of block (optional)
			case '+': // \+ at start of block (superscripts) 
			case '*': // * at start of block (bullet list, or bold)
			case '{': // { at start of block (monospace)
			case '}': { // } at start of block (monospace)
				buf.append('\\');
				break;
			}
			default:
				break;
			}
			// Every character is kept; the listed ones just get a backslash before them, e.g. "{{"
			// becomes "\{\{".
			buf.append(c);

		}
		return (buf.toString());
	}

	@Override
	protected int getPatternGroupCount() {
		// Only the content group counts; CONTENT_GROUP relies on it being group 1.
		return 1;
	}

	private static String getContent(PatternBasedElementProcessor processor) {
		return processor.group(CONTENT_GROUP);
	}

	private static int getStart(PatternBasedElementProcessor processor) {
		return processor.start(CONTENT_GROUP);
	}

	@Override
	protected PatternBasedElementProcessor newProcessor() {
		return new SimplePhraseModifierProcessor(spanType, nesting);
	}

}

/*
 * Defines the codeBeamer wiki syntax for Mylyn WikiText by filling the hooks
 * AbstractMarkupLanguage uses to assemble its syntax: one entity token, the inline phrase
 * modifiers, the block types, and a paragraph block for ordinary lines. Output goes through a
 * CodeBeamerDocumentBuilder writing to the given Writer. Each of the add methods throws a
 * NullPointerException from Guava's checkNotNull when handed a null argument.
 */
package com.selvovo.connector.intland.codebeamer.markup;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.intland.codebeamer.markup.block.CodeBeamerAdvancedTableBlock;
import com.selvovo.connector.intland.codebeamer.markup.block.CodeBeamerHeadingBlock;
import com.selvovo.connector.intland.codebeamer.markup.block.CodeBeamerListBlock;
import com.selvovo.connector.intland.codebeamer.markup.block.CodeBeamerParagraphBlock;
import com.selvovo.connector.intland.codebeamer.markup.block.CodeBeamerTableBlock;

import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.AbstractMarkupLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.Block;
import org.eclipse.mylyn.wikitext.parser.markup.token.EntityReferenceReplacementToken;

/**
 * codeBeamer Markup.
 */
public class CodeBeamerMarkupLanguage extends AbstractMarkupLanguage {

	/**
	 * Each character here gets its own tilde escape modifier, so ~| yields a literal |; adding a
	 * character to this set makes it escapable.
	 */
	public static final Set<Character> ESCAPED_CHARACTERS = new HashSet<Character>(Arrays.asList('|', '[', ']', '\\', '#',
			'-', '!', '\'', '_', '^', '{', '}', '%', ',', '>'));

	public CodeBeamerMarkupLanguage() {
	}

	@Override
	protected void addStandardTokens(@Nullable PatternBasedSyntax syntax) {
		Preconditions.checkNotNull(syntax);

		// special symbols
		syntax.add(new EntityReferenceReplacementToken("(TM)", "#8482"));
	}

	@Override
	protected void addStandardPhraseModifiers(@Nullable PatternBasedSyntax phraseModifierSyntaxParameter) {
		// Tilde escapes are registered ahead of every delimiter modifier below.
		Preconditions.checkNotNull(phraseModifierSyntaxParameter);
		// Support escaping of characters by using a tilde
		ESCAPED_CHARACTERS.stream().forEach(
				character -> phraseModifierSyntaxParameter.add(new CodeBeamerTildeEscapePhraseModifier(character.toString())));

		// Image Links
		phraseModifierSyntaxParameter.add(new CodeBeamerImageLinkPhraseModifier());

		phraseModifierSyntaxParameter.add(new CodeBeamerHyperlinkPhraseModifier());
		// Bold and italic below pass nesting true, so their content is parsed again for inner
		// markup; monospace, superscript and subscript pass false and emit their content as plain
		// text.
		phraseModifierSyntaxParameter.add(new CodeBeamerLineBreakPhraseModifier());

		// Bold or strong
		phraseModifierSyntaxParameter
				.add(new CodeBeamerSimplePhraseModifier("__", DocumentBuilder.SpanType.BOLD, true));
		// Emphasis or italic
		phraseModifierSyntaxParameter
				.add(new CodeBeamerSimplePhraseModifier("''", DocumentBuilder.SpanType.ITALIC, true));
		// monospace
		phraseModifierSyntaxParameter.add(new CodeBeamerSimplePhraseModifier("{{", "}}", DocumentBuilder.SpanType.MONOSPACE, false));
		// Superscript
		phraseModifierSyntaxParameter.add(new CodeBeamerSimplePhraseModifier("^^", DocumentBuilder.SpanType.SUPERSCRIPT, false));
		// Subscript
		phraseModifierSyntaxParameter.add(new CodeBeamerSimplePhraseModifier(",,", DocumentBuilder.SpanType.SUBSCRIPT, false));
		// span with settings
		phraseModifierSyntaxParameter.add(new CodeBeamerComplexPatternBasedElement("%%\\(.+;\\)", "%!",
				DocumentBuilder.SpanType.SPAN, true));
	}

	@Override
	protected void addStandardBlocks(@Nullable List<Block> blocksParameter,
			@Nullable List<Block> paragraphBreakingBlocksParameter) {
		// The same instance goes into both lists, so each of these constructs also ends an open
		// paragraph; ImmutableSet.of keeps the order heading, list, table, advanced table.
		ImmutableSet.of(new CodeBeamerHeadingBlock(), new CodeBeamerListBlock(), new CodeBeamerTableBlock(),
				new CodeBeamerAdvancedTableBlock()).forEach(block -> {
					Preconditions.checkNotNull(blocksParameter).add(block);
					Preconditions.checkNotNull(paragraphBreakingBlocksParameter).add(block);
				});

	}

	@Override
	protected Block createParagraphBlock() {
		// Lines that none of the blocks above claims fall to this paragraph block.
		return new CodeBeamerParagraphBlock();
	}

	@Override
	public DocumentBuilder createDocumentBuilder(@Nullable Writer out, boolean formatting) {
		// The formatting flag is not passed on; a null Writer throws a NullPointerException.
		return new CodeBeamerDocumentBuilder(Preconditions.checkNotNull(out));
	}
}

// Stand-in for org.eclipse.mylyn.wikitext.html.HtmlLanguageBuilder (wikitext HTML language add-on, not served
// by any registry): collects the allowed HTML subset and creates an HtmlLanguage from it.
package org.eclipse.mylyn.wikitext.html;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.BlockType;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.SpanType;

public class HtmlLanguageBuilder {
	private String name;
	private String documentPrefix;
	private String documentSuffix;
	private boolean supportsImages = true;
	private final Set<BlockType> blockTypes = EnumSet.noneOf(BlockType.class);
	private final Set<SpanType> spanTypes = EnumSet.noneOf(SpanType.class);
	private final Set<Integer> headingLevels = new TreeSet<>();
	private final Map<SpanType, String> spanSubstitutions = new HashMap<>();

	HtmlLanguageBuilder() {
	}

	public HtmlLanguageBuilder name(String name) {
		this.name = name;
		return this;
	}

	public HtmlLanguageBuilder document(String prefix, String suffix) {
		this.documentPrefix = prefix;
		this.documentSuffix = suffix;
		return this;
	}

	public HtmlLanguageBuilder add(BlockType blockType) {
		blockTypes.add(blockType);
		return this;
	}

	public HtmlLanguageBuilder add(SpanType spanType) {
		spanTypes.add(spanType);
		return this;
	}

	public HtmlLanguageBuilder addHeadings(int level) {
		if (level < 1 || level > 6) {
			throw new IllegalArgumentException("Heading level must be between 1 and 6: " + level);
		}
		headingLevels.add(level);
		return this;
	}

	/** Writes spans of the given type with another element name, e.g. "strike" for deleted text. */
	public HtmlLanguageBuilder addSubstitution(SpanType spanType, String elementName) {
		spanSubstitutions.put(spanType, elementName);
		return this;
	}

	/** Allows font styling, carried as styled spans. */
	public HtmlLanguageBuilder addSpanFont() {
		spanTypes.add(SpanType.SPAN);
		return this;
	}

	public HtmlLanguageBuilder setSupportsImages(boolean supportsImages) {
		this.supportsImages = supportsImages;
		return this;
	}

	public HtmlLanguage create() {
		if (name == null) {
			throw new IllegalStateException("Name must be provided to create an HtmlLanguage");
		}
		HtmlLanguage language = new HtmlLanguage(EnumSet.copyOf(withRequired(blockTypes)), spanTypes.isEmpty()
				? EnumSet.noneOf(SpanType.class) : EnumSet.copyOf(spanTypes), new TreeSet<>(headingLevels),
				new HashMap<>(spanSubstitutions), supportsImages, documentPrefix, documentSuffix);
		language.setName(name);
		return language;
	}

	/** Lists need their items and tables their rows and cells. */
	private static Set<BlockType> withRequired(Set<BlockType> types) {
		Set<BlockType> result = EnumSet.noneOf(BlockType.class);
		result.addAll(types);
		if (types.contains(BlockType.BULLETED_LIST) || types.contains(BlockType.NUMERIC_LIST)) {
			result.add(BlockType.LIST_ITEM);
		}
		if (types.contains(BlockType.TABLE)) {
			result.add(BlockType.TABLE_ROW);
			result.add(BlockType.TABLE_CELL_HEADER);
			result.add(BlockType.TABLE_CELL_NORMAL);
		}
		return result;
	}
}

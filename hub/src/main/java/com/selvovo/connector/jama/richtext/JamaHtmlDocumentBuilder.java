/*
 * Intercepts the start of each HTML block so that tables and table header cells get fixed
 * presentation attributes before the Wikitext superclass writes them. beginBlock sends TABLE
 * blocks through adaptTableAttributes and TABLE_CELL_HEADER blocks through
 * adaptTableHeaderCellAttributes, and passes every other block type through unchanged. Each helper
 * reuses the incoming object when it already has the specialised attribute type; otherwise it
 * copies the values into a new one. Any align, border or scope the caller supplied is overwritten,
 * not merged.
 */
package com.selvovo.connector.jama.richtext;

import com.google.common.base.Preconditions;

import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.TableAttributes;
import org.eclipse.mylyn.wikitext.parser.TableCellAttributes;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentBuilder;

/**
 * Overrides the default Wikitext {@link HtmlDocumentBuilder} behaviour relevant to Jama configuration.
 * <ul>
 * <li>Ensure HTML tables have left alignment and borders by default.
 * <li>Add table header cell scope.
 * </ul>
 */
class JamaHtmlDocumentBuilder extends HtmlDocumentBuilder {

	private static final String JAMA_TABLE_BORDER = "1";

	private static final String JAMA_TABLE_ALIGN = "left";

	private static final String JAMA_HEADER_CELL_SCOPE = "col";

	public JamaHtmlDocumentBuilder(Writer out, boolean formatting) {
		super(out, formatting);
	}

	@Override
	public void beginBlock(@Nullable BlockType type, @Nullable Attributes attributes) {
		Attributes effectiveAttributes = attributes;
		// Type holds one value, so at most one of these two branches runs. Null attributes reach
		// the superclass untouched for all other block types.
		if (type == BlockType.TABLE) {
			// Ensure all tables are left aligned with border by default
			effectiveAttributes = adaptTableAttributes(effectiveAttributes);
		}
		if (type == BlockType.TABLE_CELL_HEADER) {
			// add header scope
			effectiveAttributes = adaptTableHeaderCellAttributes(effectiveAttributes);
		}
		super.beginBlock(type, effectiveAttributes);
	}

	private TableCellAttributes adaptTableHeaderCellAttributes(@Nullable Attributes attributes) {
		TableCellAttributes cellAttributes;
		// A null input fails this test and then fails checkNotNull with a NullPointerException, so
		// header cells need non-null attributes. A matching input is mutated in place, so the
		// caller's own object gains the scope.
		if (attributes instanceof TableCellAttributes) {
			cellAttributes = (TableCellAttributes) attributes;
		} else {
			cellAttributes = copyToTableCellAttributes(Preconditions.checkNotNull(attributes));
		}
		cellAttributes.setScope(JAMA_HEADER_CELL_SCOPE);
		return cellAttributes;
	}

	private TableCellAttributes copyToTableCellAttributes(Attributes attributes) {
		TableCellAttributes cellAttributes = new TableCellAttributes();
		// copyInto carries the generic attribute values into the typed object, so they survive the
		// conversion.
		attributes.copyInto(cellAttributes);
		return cellAttributes;
	}

	private TableAttributes adaptTableAttributes(@Nullable Attributes attributes) {
		TableAttributes tableAttributes;
		if (attributes instanceof TableAttributes) {
			tableAttributes = (TableAttributes) attributes;
		} else {
			tableAttributes = copyToTableAttributes(Preconditions.checkNotNull(attributes));
		}
		// These are set after any copy, so they override align or border values from the source,
		// such as a table given "center".
		tableAttributes.setAlign(JAMA_TABLE_ALIGN);
		tableAttributes.setBorder(JAMA_TABLE_BORDER);
		return tableAttributes;
	}

	private TableAttributes copyToTableAttributes(Attributes attributes) {
		TableAttributes tableAttributes = new TableAttributes();
		attributes.copyInto(tableAttributes);
		return tableAttributes;
	}

}

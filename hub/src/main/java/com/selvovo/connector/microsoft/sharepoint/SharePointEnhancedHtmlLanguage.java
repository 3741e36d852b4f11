/*
 * Defines the richer SharePoint HTML flavor: a media type plus a Mylyn HTML language that, beyond
 * the compatible flavor's basic formatting, also supports headings, code, preformatted text,
 * inserted and deleted spans, definition lists, tables and generic spans. The shared base strips
 * SharePoint's wrapper div before handing content to this language.
 */
package com.selvovo.connector.microsoft.sharepoint;

import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

/**
 * SharePoint enhanced HTML content is free from font tags
 */
public class SharePointEnhancedHtmlLanguage extends SharePointHtmlLanguage {

    /**
     * The delegate's name is derived from this media type, and the base constructor copies that
     * name, so the language name and media type agree.
     */
    public static final MediaType MEDIA_TYPE = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
            "Microsoft SharePoint Enhanced HTML");

    public SharePointEnhancedHtmlLanguage() {
        super(createDelegate());
    }

    /**
     * Each heading level is added separately, so all six levels from 1 to 6 are supported.
     */
    private static MarkupLanguage createDelegate() {
        // Tables are supported with rows and normal cells only, since no header cell type is
        // added; the quote type is added both as a block and as a span.
        return HtmlLanguage.builder().name(MediaTypes.markupLanguageOfMediaType(MEDIA_TYPE)).document("", "") //
                .addHeadings(1) //
                .addHeadings(2) //
                .addHeadings(3) //
                .addHeadings(4) //
                .addHeadings(5) //
                .addHeadings(6) //
                .add(DocumentBuilder.SpanType.BOLD) //
                .add(DocumentBuilder.BlockType.BULLETED_LIST) //
                .add(DocumentBuilder.BlockType.CODE) //
                .add(DocumentBuilder.SpanType.CODE) //
                .add(DocumentBuilder.SpanType.DELETED) //
                .add(DocumentBuilder.BlockType.DIV) //
                .add(DocumentBuilder.BlockType.DEFINITION_TERM) //
                .add(DocumentBuilder.BlockType.DEFINITION_LIST) //
                .add(DocumentBuilder.BlockType.DEFINITION_ITEM) //
                .add(DocumentBuilder.SpanType.EMPHASIS) //
                .add(DocumentBuilder.SpanType.INSERTED) //
                .add(DocumentBuilder.SpanType.ITALIC) //
                .add(DocumentBuilder.BlockType.NUMERIC_LIST) //
                .add(DocumentBuilder.SpanType.LINK) //
                .add(DocumentBuilder.BlockType.LIST_ITEM) //
                .add(DocumentBuilder.SpanType.MONOSPACE) //
                .add(DocumentBuilder.BlockType.PREFORMATTED) //
                .add(DocumentBuilder.BlockType.PARAGRAPH) //
                .add(DocumentBuilder.SpanType.SPAN) //
                .add(DocumentBuilder.SpanType.STRONG) //
                .add(DocumentBuilder.BlockType.TABLE) //
                .add(DocumentBuilder.BlockType.TABLE_ROW) //
                .add(DocumentBuilder.BlockType.TABLE_CELL_NORMAL) //
                .add(DocumentBuilder.BlockType.QUOTE) //
                .add(DocumentBuilder.SpanType.QUOTE) //
                .add(DocumentBuilder.SpanType.SUBSCRIPT) //
                .add(DocumentBuilder.SpanType.SUPERSCRIPT).add(DocumentBuilder.SpanType.UNDERLINED).create();
    }

}

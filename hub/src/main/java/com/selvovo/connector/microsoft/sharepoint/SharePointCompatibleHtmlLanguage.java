/*
 * Defines the narrower SharePoint HTML flavor: a media type plus a Mylyn HTML language limited to
 * basic text formatting, lists, links, paragraphs, quotes and divs, handed to the shared base that
 * strips SharePoint's wrapper div before parsing.
 */
package com.selvovo.connector.microsoft.sharepoint;

import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

/**
 * HTML content, compatible with SharePoint's HTML flavor.
 */
public class SharePointCompatibleHtmlLanguage extends SharePointHtmlLanguage {

    /**
     * The language name below is read back from this media type, so the two stay in step; static
     * initialization sets it before any constructor runs.
     */
    public static final MediaType MEDIA_TYPE = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
            "Microsoft SharePoint Compatible HTML");

    public SharePointCompatibleHtmlLanguage() {
        super(createDelegate());
    }

    private static MarkupLanguage createDelegate() {
        // Unlike the enhanced flavor, no headings, tables, code or preformatted blocks are added.
        return HtmlLanguage.builder().name(MediaTypes.markupLanguageOfMediaType(MEDIA_TYPE)).document("", "") //
                .add(DocumentBuilder.SpanType.BOLD).add(DocumentBuilder.BlockType.BULLETED_LIST)
                .add(DocumentBuilder.BlockType.DIV).add(DocumentBuilder.SpanType.EMPHASIS)
                .add(DocumentBuilder.SpanType.ITALIC).add(DocumentBuilder.BlockType.NUMERIC_LIST)
                .add(DocumentBuilder.SpanType.LINK).add(DocumentBuilder.BlockType.LIST_ITEM)
                .add(DocumentBuilder.BlockType.PARAGRAPH).add(DocumentBuilder.SpanType.STRONG)
                .add(DocumentBuilder.BlockType.QUOTE).add(DocumentBuilder.SpanType.SUBSCRIPT)
                .add(DocumentBuilder.SpanType.SUPERSCRIPT).add(DocumentBuilder.SpanType.UNDERLINED).create();
    }

}

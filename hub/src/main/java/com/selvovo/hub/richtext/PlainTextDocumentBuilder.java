/*
 * Renders WikiText parse events as bare text into a caller-supplied Writer and drops all markup.
 * Text, link labels, acronyms and resolved entities are written straight through, while images and
 * image links produce nothing. Each block start, block end and heading end emits a newline, so
 * output usually has extra newlines between blocks and at its edges, and callers trim these.
 * Document and span events are ignored, so the output is the same whether or not the parser wraps
 * content as a document.
 */
package com.selvovo.hub.richtext;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.EntityReferences;

public class PlainTextDocumentBuilder extends DocumentBuilder {

    /**
     * Supplied by the caller and never closed by this builder.
     */
    private final Writer out;

    public PlainTextDocumentBuilder(Writer out) {
        this.out = Preconditions.checkNotNull(out, "Must provide a writer");
    }

    @Override
    public void beginDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void beginBlock(@Nullable BlockType type, @Nullable Attributes attributes) {
        // Emitting a newline at both the start and the end of a block means paragraphs "a" and "b"
        // come out as "\na\n\nb\n".
        lineBreak();
    }

    @Override
    public void endBlock() {
        lineBreak();
    }

    @Override
    public void beginSpan(@Nullable SpanType type, @Nullable Attributes attributes) {
    }

    @Override
    public void endSpan() {
    }

    @Override
    public void beginHeading(int level, @Nullable Attributes attributes) {
    }

    @Override
    public void endHeading() {
        lineBreak();
    }

    @Override
    public void characters(@Nullable String text) {
        writeText(text);
    }

    @Override
    public void entityReference(@Nullable String entity) {
        if (entity == null) {
            return;
        }
        // A null entity writes nothing. A name with a known equivalent string is written as that
        // string, and any other name is written unchanged.
        String equivalent = EntityReferences.instance().equivalentString(entity);
        if (equivalent != null) {
            writeText(equivalent);
            return;
        }

        writeText(entity);
    }

    @Override
    public void image(@Nullable Attributes attributes, @Nullable String url) {
    }

    @Override
    public void link(@Nullable Attributes attributes, @Nullable String hrefOrHashName, @Nullable String text) {
        // Only the visible text is kept and the target is dropped, so a null text writes nothing.
        writeText(text);
    }

    @Override
    public void imageLink(@Nullable Attributes linkAttributes, @Nullable Attributes imageAttributes,
            @Nullable String href, @Nullable String imageUrl) {
    }

    @Override
    public void acronym(@Nullable String text, @Nullable String definition) {
        writeText(text);
    }

    @Override
    public void lineBreak() {
        // The newline goes through characters so that it takes the same null-checked write path as
        // all other text.
        characters("\n");
    }

    @Override
    public void charactersUnescaped(@Nullable String literal) {
        characters(literal);
    }

    private void writeText(@Nullable String text) {
        if (text == null) {
            return;
        }
        // Writer.write declares IOException, which a plain Runnable lambda cannot throw, so the
        // write is passed to CheckedExecutor.run.
        CheckedExecutor.run(() -> out.write(text));
    }
}

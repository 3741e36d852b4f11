/*
 * Represents an iRise chapter in one of three forms: one read back with an id, one created from a
 * template, or one created from a chapter type with a page size. It can be turned into a
 * value-with-label pair of its id and name.
 */
package com.selvovo.connector.irise.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class IRiseChapter implements IRiseArtifact, ValueWithLabels.ToValueWithLabel {

    private String id;
    private String name;
    private IRiseChapterContent content;
    private String sourceId;

    /**
     * Keeps only the template's id as sourceId; no content is made, so getContent returns null.
     */
    public IRiseChapter(String name, ValueWithLabel template) {
        this.name = name;
        this.sourceId = template.getId();
    }

    /**
     * Creates content from the given width, height and chapter type; sourceId stays null.
     */
    public IRiseChapter(String name, ValueWithLabel chapterType, long width, long height) {
        this.name = name;
        content = new IRiseChapterContent(width, height, chapterType);
    }

    public IRiseChapter() {
        //No Instantiation needed
    }

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        return ValueWithLabel.create(id, name);
    }

    @Override
    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public IRiseChapterContent getContent() {
        return content;
    }

    @Nullable
    public String getSourceId() {
        return sourceId;
    }

    @Override
    @NonNull
    public String getSummary() {
        return name;
    }

    @Override
    @NonNull
    public String getFormattedId() {
        // The formatted id is the raw id unchanged.
        return getId();
    }

}

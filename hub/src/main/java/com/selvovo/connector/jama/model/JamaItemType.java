package com.selvovo.connector.jama.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.model.rest.JamaRestItemTypeField;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Jama item type. The wire key is typeKey for JSON and documentTypeKey for XML.
 */
public class JamaItemType extends JamaBasicObject {

    @XmlElement(name = "documentTypeKey")
    @SerializedName("typeKey")
    private String typeKey;

    @SerializedName("category")
    private String category;

    @SerializedName("display")
    private String display;

    @SerializedName("fields")
    private List<JamaRestItemTypeField> fields;

    @Nullable
    public String getTypeKey() {
        return typeKey;
    }

    @NonNull
    public List<JamaRestItemTypeField> getFields() {
        // A missing list becomes empty. Callers get a copy they cannot change.
        return fields == null ? ImmutableList.<JamaRestItemTypeField> of() : ImmutableList.copyOf(fields);
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    @Nullable
    public String getDisplay() {
        return display;
    }

    /**
     * Returns the id of the first JamaItemType in the given list that matches the given predicate. Fails if no item
     * type matches.
     *
     * @param documentTypes
     *            The list of document types to search
     * @param predicate
     *            The predicate to test the {@link JamaItemType} list against to find the first match of.
     * @return The id of the first matching document type based off the given predicate.
     */
    @NonNull
    public static String  findTypeId(final List<? extends JamaItemType> documentTypes,
            final Predicate<JamaItemType> predicate) {
        // Throws IllegalStateException when nothing matches, because get() is called on an absent
        // Optional. Throws NullPointerException when the match has no id. The list order decides
        // which match wins.
        return Preconditions.checkNotNull(FluentIterable.from(documentTypes).firstMatch(predicate).get().getId())
                .toString();
    }
}

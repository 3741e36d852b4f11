/*
 * A Jama filter that turns itself into a ValueWithLabel. Its id becomes the value, its name the
 * label, and its lower-cased project scope an extra property.
 */
package com.selvovo.connector.jama.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;

@XmlAccessorType(XmlAccessType.FIELD)
public class JamaFilter extends JamaBasicObject {

    public static final String PROJECT_SCOPE_KEY = "projectScope";
    public static final String PROJECT_SCOPE_VALUE_CURRENT = "current";

    @SerializedName(PROJECT_SCOPE_KEY)
    @XmlElement
    private String projectScope;

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        final Map<String, String> additionalProperties = new HashMap<>();
        // Lower-casing uses the default locale. A null projectScope throws NullPointerException
        // here, and a null id or name fails checkNotNull.
        additionalProperties.put(PROJECT_SCOPE_KEY, projectScope.toLowerCase(Locale.getDefault()));
        return ValueWithLabel.create(Preconditions.checkNotNull(getId()).toString(),
                Preconditions.checkNotNull(getName()), additionalProperties);
    }

}

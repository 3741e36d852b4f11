package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A project from the project list, carrying a numeric id and the name read from proj_name. It
 * converts to a ValueWithLabel built from the id as text and the name, so id 42 and name Alpha
 * give "42" and "Alpha". If either value is absent, the conversion throws ConnectorException.
 */
public class QaCompleteProject implements ValueWithLabels.ToValueWithLabel {
    @Nullable
    @SerializedName("id")
    private Long id;

    @Nullable
    @SerializedName("proj_name")
    private String name;

    @Nullable
    public Long getId() {
        return this.id;
    }

    @Nullable
    public String getName() {
        return this.name;
    }

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        if (null == this.id || null == this.name) {
            throw new ConnectorException("Value with label must have both a name and id");
        }

        return ValueWithLabel.create(Preconditions.checkNotNull(this.id).toString(),
                Preconditions.checkNotNull(this.name));
    }
}

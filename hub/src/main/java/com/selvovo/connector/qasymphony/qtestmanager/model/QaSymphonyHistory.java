/*
 * Gson-mapped history entry holding its creation time and author id as raw strings. Its
 * package-private constructor limits direct construction to this package.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyHistory {
    
    @SerializedName("created")
    private @Nullable
    String created;
    
    @SerializedName("author_id")
    private @Nullable
    String authorId;
    
    QaSymphonyHistory() {
        // Hide
    }

    public @Nullable
    String getCreated() {
        return created;
    }

    public @Nullable
    String getAuthorId() {
        return authorId;
    }
}

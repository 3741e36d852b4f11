/*
 * Setter contract for a comment request: text, document, active flag and an optional parent id.
 */
package com.selvovo.connector.jama.model;

import org.eclipse.jdt.annotation.Nullable;

public interface JamaCommentRequest {
    void setActive(boolean active);

    void setCommentText(final String commentText);

    void setDocumentId(final Long documentId);

    void setParentId(@Nullable final String parentId);
}

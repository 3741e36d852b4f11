/*
 * Read view of a Jama comment that is usable as a page-visitor result; every getter may return
 * null.
 */
package com.selvovo.connector.jama.model;

import com.selvovo.connector.jama.rest.JamaRestPageVisitorResult;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public interface JamaCommentResponse extends JamaRestPageVisitorResult {
    @Nullable
    String getCommentText();

    @Nullable
    String getCommentUserId();

    @Nullable
    Date getEntryDate();

    @Nullable
    Long getId();

    @Nullable
    String getParentId();

}

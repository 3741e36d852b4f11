/*
 * Base for paged results, holding page metadata that may be null.
 */
package com.selvovo.connector.leankit.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * LeanKit representation of a paged result.
 * 
 */
public class LeanKitPagedResult {
    
    @Nullable
    private LeanKitPageMeta pageMeta;
    
    @Nullable
    public LeanKitPageMeta getPageMeta() {
        return pageMeta;
    }
}

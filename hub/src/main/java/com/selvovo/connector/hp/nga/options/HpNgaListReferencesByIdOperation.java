package com.selvovo.connector.hp.nga.options;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A HpNgaListReferencesOperation, but only retrieving the ids of the items. This is used in case the 'name' field is
 * forbidden to retrieve for a certain resource type (i.e., the 'author' field for comments).
 * 
 */
public class HpNgaListReferencesByIdOperation extends HpNgaListReferencesOperation {
    /**
     * Requests only the id, so every option's label falls back to its id.
     */
    @Override
    protected List<String> getFieldsToRetrieve() {
        return ImmutableList.of("id");
    }
}

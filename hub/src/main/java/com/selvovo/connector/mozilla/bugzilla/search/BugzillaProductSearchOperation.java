/*
 * Lists a product's bugs, most recently changed first. The search definition itself is not read
 * here.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.SearchDefinition;

public class BugzillaProductSearchOperation extends BugzillaAbstractSearchOperation {

    @Override
    String searchUrl(SearchDefinition searchDefinition) {
        return "/bug?product={#productLabel}&order=changeddate%20desc";
    }
}

package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPagedResponse;

/**
 * Calculates if the current result in a {@link CodeBeamerPagedResponse} has more pages than the current one.
 */
public class CodeBeamerPageCalculator {

    /**
     * Calculates if the given result has more pages than the current one.
     */
    public boolean hasMorePages(CodeBeamerPagedResponse response) {
        Integer size = response.getSize();
        Integer total = response.getTotal();
        Integer page = response.getPage();
        if (size == null || total == null || page == null) {
            return false;
        }
        // An equal size and total means everything fit on one page; non-positive values are
        // treated as no further pages.
        if (size <= 0 || total <= 0 || page < 0 || size.intValue() == total.intValue()) {
            /* no need to attempt to divide. */
            return false;
        } else {
            // For example total 250, size 100: 250/100 is 2, so pages 1 and 2 report more and page
            // 3 does not.
            return total / size >= page;
        }
    }
}

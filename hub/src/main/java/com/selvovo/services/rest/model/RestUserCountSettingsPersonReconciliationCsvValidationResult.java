/*
 * Holds two lists of rejected rows, one for id failures and one for format failures. Each row
 * keeps its text and its row number. Both lists are kept as given, without copying.
 */
package com.selvovo.services.rest.model;

import java.util.List;

public class RestUserCountSettingsPersonReconciliationCsvValidationResult {

    /**
     * Both fields hold the caller's list references unchanged. Nothing here stops one row from
     * appearing in both lists.
     */
    private final List<InvalidRow> rowsWithInvalidIds;
    private final List<InvalidRow> rowsWithInvalidFormat;

    public RestUserCountSettingsPersonReconciliationCsvValidationResult(List<InvalidRow> rowsWithInvalidIds,
            List<InvalidRow> rowsWithInvalidFormat) {
        super();
        this.rowsWithInvalidIds = rowsWithInvalidIds;
        this.rowsWithInvalidFormat = rowsWithInvalidFormat;
    }

    /**
     * Pairs a row's text with its number so a report can point back to that row. The numbering
     * base is whatever the builder used.
     */
    public static class InvalidRow {
        private final String text;
        private final int rowNumber;

        public InvalidRow(String text, int rowNumber) {
            this.text = text;
            this.rowNumber = rowNumber;
        }

        public String getText() {
            return text;
        }

        public int getRowNumber() {
            return rowNumber;
        }
    }

    public List<InvalidRow> getRowsWithInvalidIds() {
        return rowsWithInvalidIds;
    }

    public List<InvalidRow> getRowsWithInvalidFormat() {
        return rowsWithInvalidFormat;
    }

}

package com.selvovo.hub.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;

/**
 * Helper methods for dealing with varying lengths of strings in the various DBMS.
 */
public interface SqlStringLengthService extends DataSourceMatcher {

    /**
     * Truncate the value so it is less than or equal to the maximum value size. Returns the same value if no
     * truncation is necessary. May return null if the value is null.
     * 
     * @param value
     * @return the truncated String.
     */
    public String truncate(String value);

    /**
     * Truncate the value so it is less than or equal to the given maximum value size. Returns the same value if no
     * truncation is necessary. May return null if the value is null.
     * 
     * @param value
     * @param maxValueSize
     */
    public String truncate(String value, int maxValueSize);

    /**
     * Get the length of value in this DBMS. Returns 0 if value is null.
     * 
     * @param value
     *            the value to get the maximum size
     * @return the length of value including any additional space requirements
     */
    public int getLength(String value);
}

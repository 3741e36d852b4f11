package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToLongFieldFunction;

import java.math.BigInteger;

/**
 * Converts an SQL column to an equivalent long-containing field. Uses column size to provide correct min and max long
 * values for columns with a precision smaller than {@link Long}.
 */
class OracleColumnToLongFieldFunction extends ColumnToLongFieldFunction {

    @Override
    protected long sizeToMinLongValue(int size) {
        // size indicates numeric precision, with number of positions to the right of the decimal point also considered
        // for example, precision of 2 with scale of 1 would look like this: XX.X
        // when the precision exceeds the range of a long, min value is Long.MIN_VALUE
        long max = maxValueWithDigits(size);
        // A capped maximum means the column is at least as wide as a long, so the whole negative
        // range is allowed. Otherwise the range is symmetric, for example -999..999 for size 3.
        if (max == Long.MAX_VALUE) {
            return Long.MIN_VALUE;
        }
        return -max;
    }

    @Override
    protected long sizeToMaxLongValue(int size) {
        return maxValueWithDigits(size);
    }

    /**
     * Returns the largest value with the given number of decimal digits, capped at Long.MAX_VALUE.
     * For example 3 digits gives 10^3 - 1 = 999, while 19 or more digits exceed a long and give
     * Long.MAX_VALUE. BigInteger avoids overflow while computing the power. Zero or negative
     * counts give 0.
     */
    private long maxValueWithDigits(int digitCount) {
        BigInteger max = BigInteger.ONE;
        for (int x = 0; x < digitCount; x++) {
            max = max.multiply(BigInteger.TEN);
        }
        max = max.subtract(BigInteger.ONE);
        if (max.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
            return Long.MAX_VALUE;
        }
        return max.longValue();
    }
}

/*
 * Measures and truncates strings by UTF-8 byte count instead of char count, for data sources
 * matched by DataSourceMatchers.oracle().
 */
package com.selvovo.internal.hub.sql;

import com.google.common.base.Charsets;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;

public class Utf8SqlStringLengthService extends DefaultSqlStringLengthService {

    public Utf8SqlStringLengthService() {
        super(DataSourceMatchers.oracle());
    }

    @Override
    protected String truncateString(String value, int maxLength) {
        // No char encodes to more than four UTF-8 bytes, so, for example, 1000 chars against
        // maxLength 4000 always fit and skip encoding.
        if (4 * value.length() <= maxLength) {
            return value;
        }

        CharsetEncoder encoder = Charsets.UTF_8.newEncoder();
        ByteBuffer out = ByteBuffer.allocate(maxLength);
        // The encoder stops when the buffer is full without writing part of a character: "aé" with
        // maxLength 2 yields "a", since é needs two bytes.
        encoder.encode(CharBuffer.wrap(value), out, true);
        encoder.flush(out);
        return new String(out.array(), 0, out.position(), Charsets.UTF_8);
    }

    @Override
    public int getLength(String value) {
        return value.getBytes(Charsets.UTF_8).length;
    }

}

package com.selvovo.internal.hub.sql.support;

import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A read-only {@link Clob} holding a string already read from the database, so callers that expect a CLOB can be
 * served from a string column. Writing to it is not supported.
 */
class ClobSupport implements Clob {

	/**
	 * Set to null by free(); every later access then fails in getValue().
	 */
	@Nullable
	private String value;

	ClobSupport(String value) {
		this.value = Preconditions.checkNotNull(value);
	}

	@Override
	public long length() throws SQLException {
		// Counts UTF-16 chars, as String.length does.
		return getValue().length();
	}

	/**
	 * The position is 1-based, as in JDBC.
	 */
	@Override
	public String getSubString(long pos, int length) throws SQLException {
		String string = getValue();
		int start = checkPosition(pos, string);
		if (length < 0) {
			throw new SQLException("Length must not be negative: " + length);
		}
		// A length past the end is clipped, not rejected: for "abcdef", getSubString(5, 10) gives
		// "ef".
		return string.substring(start, Math.min(string.length(), start + length));
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		return new StringReader(getValue());
	}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		String string = getValue();
		int start = checkPosition(pos, string);
		// Unlike getSubString, a range past the end is an error here; start + length is computed
		// as a long, so a huge length cannot overflow.
		if (length < 0 || start + length > string.length()) {
			throw new SQLException("Length out of range: " + length);
		}
		return new StringReader(string.substring(start, (int) (start + length)));
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {
		// Characters outside US-ASCII become the charset's replacement byte '?'.
		return new ByteArrayInputStream(getValue().getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public long position(@Nullable String searchstr, long start) throws SQLException {
		String string = getValue();
		int from = checkPosition(start, string);
		int index = string.indexOf(Preconditions.checkNotNull(searchstr), from);
		// Converts the 0-based index back to a 1-based JDBC position; -1 means not found.
		return index < 0 ? -1 : index + 1;
	}

	@Override
	public long position(@Nullable Clob searchstr, long start) throws SQLException {
		Clob pattern = Preconditions.checkNotNull(searchstr);
		// Reads the whole pattern as one string; its length is cast to int.
		return position(pattern.getSubString(1, (int) pattern.length()), start);
	}

	@Override
	public void free() {
		value = null;
	}

	@Override
	public int setString(long pos, @Nullable String str) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public int setString(long pos, @Nullable String str, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	private String getValue() throws SQLException {
		String string = value;
		if (string == null) {
			throw new SQLException("Clob has been freed");
		}
		return string;
	}

	private int checkPosition(long pos, String string) throws SQLException {
		// One past the end is allowed and gives an empty result: for "abc", positions 1 to 4 are
		// valid and map to indexes 0 to 3.
		if (pos < 1 || pos > string.length() + 1) {
			throw new SQLException("Position out of range: " + pos);
		}
		return (int) (pos - 1);
	}
}

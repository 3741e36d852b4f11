/*
 * Holds one editor suggestion. The raw caption is shown to the user, while the value inserted into
 * the script is a single-quoted ECMAScript string literal. It also carries a score and an optional
 * meta label that is set after construction.
 */
package com.selvovo.hub.scripting.js.completer;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jdt.annotation.Nullable;

public class ScriptCompletion implements Comparable<ScriptCompletion> {

	private final String value;
	private final Number score;
	@Nullable
	private String meta;
	private final String caption;

	public ScriptCompletion(String completion, Number score) {
		final String name = checkNotNull(completion);
		// Escaping keeps the name a single literal inside the quotes: the caption it's gives the
		// value 'it\'s'.
		value = "'" + StringEscapeUtils.escapeEcmaScript(name) + "'";
		this.caption = name;
		this.score = checkNotNull(score);
	}

	public String getValue() {
		return value;
	}

	public Number getScore() {
		return score;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	@Nullable
	public String getMeta() {
		return meta;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Orders by caption alone using String.compareTo, which is case-sensitive, so Zeta sorts
	 * before alpha; score and meta play no part.
	 */
	@Override
	public int compareTo(@Nullable ScriptCompletion other) {
		if (other == null) {
			return -1;
		}

		return getCaption().compareTo(other.getCaption());
	}

	@Override
	public int hashCode() {
		return Objects.hash(caption, meta, value);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ScriptCompletion other = (ScriptCompletion)obj;
		return Objects.equals(caption, other.caption) && Objects.equals(meta, other.meta)
				&& Objects.equals(score, other.score);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ScriptCompletion.class) //
				.add("caption", caption) //
				.add("score", score) //
				.add("meta", meta) //
				.add("value", value) //
				.toString();
	}
}

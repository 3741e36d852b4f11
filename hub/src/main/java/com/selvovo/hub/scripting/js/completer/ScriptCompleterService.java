/*
 * Suggests completions for a script editor from the text before the cursor. getCompletions tries
 * three patterns in order. A prefix ending in an open retrievePairs( or retrieveValue( call gets
 * store names. A prefix ending after retrieveValue('name', gets the field labels of that store's
 * schema. Each branch reads every store from KeyValueStoreService, drops PLAIN stores unless their
 * feature is licensed, and sorts by caption; any other prefix yields an empty list.
 */
package com.selvovo.hub.scripting.js.completer;

import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreService;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;
import com.selvovo.hub.scripting.license.ScriptingFeatures;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ScriptCompleterService {

	/**
	 * All suggestions share this score, so only the caption sort orders them.
	 */
	private static final int HIGH_RECOMMENDATION_SCORE = 1000;
	private final KeyValueStoreService keyValueStore;
	/**
	 * Each pattern is used with matches(), so it must span the whole prefix; '.' does not cross
	 * line terminators, so the match fails when the prefix has a newline before the call.
	 */
	private final Pattern retrievePairsPattern = Pattern.compile(".*(retrievePairs\\(){1}(\\s*)$");
	private final Pattern retrieveValueStorePattern = Pattern.compile(".*(retrieveValue\\(){1}(\\s*)$");
	/**
	 * Matches an open retrieveValue( call whose first argument is followed by a comma and only
	 * whitespace, such as retrieveValue('orders', .
	 */
	private final Pattern retrieveValueStoreKeysPattern = Pattern.compile(".*(retrieveValue\\(){1}(.*)(,+)(\\s*)$");
	private final LicensedFeatureService licensedFeatureService;

	@Inject
	public ScriptCompleterService(KeyValueStoreService keyValueStore, LicensedFeatureService licensedFeatureService) {
		this.keyValueStore = keyValueStore;
		this.licensedFeatureService = licensedFeatureService;
	}

	public List<ScriptCompletion> getCompletions(String prefix) {
		if (Strings.isNullOrEmpty(prefix)) {
			return Collections.emptyList();
		}

		// Only this branch leaves out confidential stores; the retrieveValue branches keep them.
		if (retrievePairsPattern.matcher(prefix).matches()) {
			return keyValueStore //
					.list() //
					.stream() //
					.filter(this::notConfidential) //
					.filter(this::isLicensed) //
					.map(this::toStoreCompletion) //
					.sorted() //
					.collect(Collectors.toList());
		} else if (retrieveValueStorePattern.matcher(prefix).matches()) {
			return keyValueStore.list().stream() //
					.filter(this::isLicensed) //
					.map(this::toStoreCompletion) //
					.sorted() //
					.collect(Collectors.toList());
		} else {
			final Matcher storeKeysMatcher = retrieveValueStoreKeysPattern.matcher(prefix);
			if (storeKeysMatcher.matches()) {
				final String name = extractStoreName(prefix);
				// A null name, from an argument of two characters or fewer such as '', falls
				// through to the empty list.
				if (name != null) {
					return keyValueStore.list().stream() //
							.filter(this::isLicensed) //
							.filter(store -> store.getName().equals(name)) //
							.flatMap(store -> store.getSchema().getFields().stream()) //
							.map(Field::getLabel) //
							.map(this::toKeyCompletion) //
							.sorted() //
							.collect(Collectors.toList());
				}
			}
		}

		return Collections.emptyList();
	}

	@Nullable
	private String extractStoreName(String prefix) {
		final String methodName = "retrieveValue(";
		// lastIndexOf returns -1 when absent, but adding the length makes start non-negative, so the
		// -1 check below never catches it; callers only reach here after the pattern matched.
		final int start = prefix.lastIndexOf(methodName) + methodName.length();
		final int end = prefix.lastIndexOf(',');

		if (start != -1 && end != -1) {
			final String parameter = prefix.substring(start, end).trim();
			if (parameter.length() > 2) {
				final String rawString = parameter.substring(1, parameter.length() - 1);
				return StringEscapeUtils.unescapeEcmaScript(rawString);
			}
		}

		return null;
	}

	/**
	 * Non-PLAIN stores always pass; PLAIN stores pass only while the plain key-value store feature
	 * is licensed.
	 */
	private boolean isLicensed(KeyValueStore store) {
		return !KeyValueStoreType.PLAIN.equals(store.getType())
				|| KeyValueStoreType.PLAIN.equals(store.getType()) && licensedFeatureService
						.isLicensed(ScriptingFeatures.PLAIN_KEY_VALUE_STORE_FEATURE);
	}

	private boolean notConfidential(KeyValueStore kv) {
		return !KeyValueStoreType.CONFIDENTIAL.equals(kv.getType());
	}

	private ScriptCompletion toStoreCompletion(KeyValueStore kv) {
		final ScriptCompletion completion = new ScriptCompletion(kv.getName(), HIGH_RECOMMENDATION_SCORE);
		completion.setMeta("Key-Value Store");
		return completion;
	}

	private ScriptCompletion toKeyCompletion(String key) {
		final ScriptCompletion completion = new ScriptCompletion(key, HIGH_RECOMMENDATION_SCORE);
		completion.setMeta("Key-Value Pair");
		return completion;
	}
}

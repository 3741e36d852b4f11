/*
 * Answers two API questions from the cached repository state: whether the V3 API flag is set, and
 * whether a tracker field is a read-only wiki-link URL field. Both answers are false when the
 * state key they need is absent.
 */
package com.selvovo.connector.intland.codebeamer;

import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRepositoryStateKeys;

public class CodeBeamerApiSupport {
	public static boolean isV3Supported(RepositoryStateProvider repositoryStateProvider) {
		RepositoryState state = repositoryStateProvider.get();
		if (state.hasStateFor(CodeBeamerRepositoryStateKeys.SUPPORTS_V3_API)) {
			return state.get(CodeBeamerRepositoryStateKeys.SUPPORTS_V3_API);
		}
		return false;
	}

	public static boolean isReadOnlyWikiLinkUrlField(RepositoryStateProvider repositoryStateProvider,
			CodeBeamerV3TrackerField field) {

		RepositoryState state = repositoryStateProvider.get();
		if (state.hasStateFor(CodeBeamerRepositoryStateKeys.VERSION)) {
			String version = state.get(CodeBeamerRepositoryStateKeys.VERSION);
			// For example, version "10.1.2" with field type "UrlField" gives true, while version
			// "9.5" or any other field type gives false.
			return "UrlField".equals(field.getType()) && (version.startsWith("10.0") || version.startsWith("10.1"));
		}
		return false;
	}
}

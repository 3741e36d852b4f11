/*
 * Decides whether a repository is a cloud instance by checking the suffix of its normalized host.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud.util;

import com.selvovo.artifacts.ArtifactRepository;

import java.util.Locale;

public class QaSymphonyVersionUtil {
	public static boolean isCloud(ArtifactRepository repository) {
		String host = repository.getNormalizedLocation().getHost();
		// Lowercasing with a fixed locale makes the suffix test case-insensitive and keeps it from
		// depending on the default locale.
		return host.toLowerCase(Locale.ENGLISH).endsWith("qtestnet.com");
	}
}

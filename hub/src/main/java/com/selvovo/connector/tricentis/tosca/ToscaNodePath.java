/*
 * Static string helpers for node paths: extracting the parent path and escaping or unescaping
 * slashes.
 */
package com.selvovo.connector.tricentis.tosca;

public class ToscaNodePath {

	public static String getParentPath(String nodePath, String objectName) {
		// Drops the first character and the trailing separator plus name: "/A/B/Obj" with "Obj"
		// gives substring(1, 4), which is "A/B".
		return nodePath.substring(1, nodePath.length() - objectName.length() - 1);
	}

	public static String withEscapedSlashes(String nodePath) {
		return nodePath.replace("\\", "\\\\").replace("/", "\\/");
	}

	public static String withUnescapedSlashes(String nodePath) {
		return nodePath.replace("\\\\", "\\").replace("\\/", "/");
	}
}

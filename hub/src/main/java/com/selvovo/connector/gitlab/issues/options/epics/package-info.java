/**
 * Non-null by default for epic operations.
 */
@NonNullByDefault
package com.selvovo.connector.gitlab.issues.options.epics;

import org.eclipse.jdt.annotation.NonNullByDefault;

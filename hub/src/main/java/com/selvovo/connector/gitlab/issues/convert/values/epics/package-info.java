@NonNullByDefault
package com.selvovo.connector.gitlab.issues.convert.values.epics;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;

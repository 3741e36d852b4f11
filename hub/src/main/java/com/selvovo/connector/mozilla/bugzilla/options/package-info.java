@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.options;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;

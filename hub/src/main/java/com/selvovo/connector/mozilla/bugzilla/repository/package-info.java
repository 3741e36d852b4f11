@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
package com.selvovo.internal.hub.transform.person;

import org.eclipse.jdt.annotation.NonNullByDefault;

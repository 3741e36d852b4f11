@NonNullByDefault
package com.selvovo.internal.hub.scm.error;

import org.eclipse.jdt.annotation.NonNullByDefault;

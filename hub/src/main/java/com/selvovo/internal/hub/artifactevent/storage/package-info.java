@NonNullByDefault
package com.selvovo.internal.hub.artifactevent.storage;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
package com.selvovo.hub.repository.artifact.change;

import org.eclipse.jdt.annotation.NonNullByDefault;

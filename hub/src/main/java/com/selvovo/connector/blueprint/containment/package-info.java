@NonNullByDefault
package com.selvovo.connector.blueprint.containment;

import org.eclipse.jdt.annotation.NonNullByDefault;

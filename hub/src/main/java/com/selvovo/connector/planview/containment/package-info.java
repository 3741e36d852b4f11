@NonNullByDefault
package com.selvovo.connector.planview.containment;

import org.eclipse.jdt.annotation.NonNullByDefault;

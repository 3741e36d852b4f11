@NonNullByDefault
package com.selvovo.connector.planview;

import org.eclipse.jdt.annotation.NonNullByDefault;

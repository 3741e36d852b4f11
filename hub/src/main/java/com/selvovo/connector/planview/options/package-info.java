@NonNullByDefault
package com.selvovo.connector.planview.options;

import org.eclipse.jdt.annotation.NonNullByDefault;

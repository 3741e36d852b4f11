@NonNullByDefault
package com.selvovo.connector.planview.search;

import org.eclipse.jdt.annotation.NonNullByDefault;

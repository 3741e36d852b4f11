@NonNullByDefault
package com.selvovo.connector.planview.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;

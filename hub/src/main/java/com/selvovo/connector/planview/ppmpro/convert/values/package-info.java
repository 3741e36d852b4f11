@NonNullByDefault
package com.selvovo.connector.planview.ppmpro.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;

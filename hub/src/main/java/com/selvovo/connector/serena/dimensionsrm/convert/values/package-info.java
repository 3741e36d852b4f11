@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;

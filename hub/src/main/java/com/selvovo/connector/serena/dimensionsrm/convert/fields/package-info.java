@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;

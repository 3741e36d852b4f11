@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm.search;

import org.eclipse.jdt.annotation.NonNullByDefault;

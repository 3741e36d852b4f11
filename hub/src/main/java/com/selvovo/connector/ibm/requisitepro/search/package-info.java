@NonNullByDefault
package com.selvovo.connector.ibm.requisitepro.search;

import org.eclipse.jdt.annotation.NonNullByDefault;

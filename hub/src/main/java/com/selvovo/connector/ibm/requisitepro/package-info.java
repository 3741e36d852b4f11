@NonNullByDefault
package com.selvovo.connector.ibm.requisitepro;

import org.eclipse.jdt.annotation.NonNullByDefault;

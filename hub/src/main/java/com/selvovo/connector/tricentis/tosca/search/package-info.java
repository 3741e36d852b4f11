@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.search;

import org.eclipse.jdt.annotation.NonNullByDefault;

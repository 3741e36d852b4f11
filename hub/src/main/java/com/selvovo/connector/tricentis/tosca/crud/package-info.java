@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
package com.selvovo.connector.cherwell.servicemanagement;

import org.eclipse.jdt.annotation.NonNullByDefault;

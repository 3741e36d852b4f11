@NonNullByDefault
package com.selvovo.connector.cherwell.servicemanagement.model;

import org.eclipse.jdt.annotation.NonNullByDefault;

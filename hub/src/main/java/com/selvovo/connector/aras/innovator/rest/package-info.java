@NonNullByDefault
package com.selvovo.connector.aras.innovator.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;

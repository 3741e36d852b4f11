package com.selvovo.artifacts.rest;

import java.io.File;

/**
 * Supplies the client certificate (a PKCS#12 file) used for two-way SSL.
 */
public interface X509CertificateProvider {

	File provideCertificate();

	/**
	 * The password of the PKCS#12 file returned by provideCertificate.
	 */
	String provideCertificatePassword();
}

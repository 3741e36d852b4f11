/*
 * Exposes the branding service over REST under /api/branding: the logo as SVG and the branding
 * config.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;

import javax.inject.Inject;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(BrandingWebService.BASE_PATH)
public class BrandingWebService {
	public static final String BASE_PATH = "/api/branding";

	private final BrandingService brandingService;

	@Inject
	public BrandingWebService(BrandingService brandingService) {
		this.brandingService = Preconditions.checkNotNull(brandingService);
	}

	/**
	 * The path reuses the logo file name, so the logo is served at /api/branding/logo.svg.
	 */
	@GetMapping(value = "/" + BrandingFileProvider.OEM_LOGO_FILE, produces = "image/svg+xml")
	public HttpEntity<String> getLogo() {
		HttpHeaders httpHeaders = new HttpHeaders();
		// An inline disposition asks the browser to show the SVG rather than save it.
		httpHeaders.setContentDisposition(ContentDisposition.builder("inline").build());
		return new HttpEntity<>(brandingService.getLogo(), httpHeaders);
	}

	@GetMapping
	public BrandingConfig retrieveSettings() {
		// Delegates to the cached config, so the first call after startup or a processing-start
		// event triggers a load.
		return brandingService.getConfig();
	}
}

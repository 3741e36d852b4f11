/*
 * Supplies the branding config and logo, loading both lazily on first request and caching them
 * until a processing-start event clears the cache. A load begins with defaults, overlays
 * license-provided OEM files when the deployment is hosted and licensed for it, and finally
 * overlays files from the brand directory.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.services.license.CloudOemBranding;
import com.selvovo.services.license.HubFeatures;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BrandingService implements ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {

	/**
	 * Empty means not loaded yet; both fields are filled together by loadBrand and cleared
	 * together by the lifecycle event.
	 */
	private Optional<BrandingConfig> brandingConfig = Optional.empty();
	private Optional<String> brandingLogo = Optional.empty();

	private final Logger logger;
	private final BrandingFileProvider provider;
	private final DeploymentEnvironmentService environmentService;
	private final LicensedFeatureService licensedFeatureService;

	@Inject
	public BrandingService(BrandingFileProvider fileProvider, DeploymentEnvironmentService environmentService,
			LicensedFeatureService licensedFeatureService) {
		this(fileProvider, environmentService, licensedFeatureService, LoggerFactory.getLogger(BrandingService.class));
	}

	BrandingService(BrandingFileProvider fileProvider, DeploymentEnvironmentService environmentService,
			LicensedFeatureService licensedFeatureService, Logger logger) {
		this.provider = fileProvider;
		this.environmentService = environmentService;
		this.licensedFeatureService = licensedFeatureService;
		this.logger = Preconditions.checkNotNull(logger);
	}

	BrandingConfig getConfig() {
		return brandingConfig.orElseGet(this::loadConfig);
	}

	public String getLogo() {
		return brandingLogo.orElseGet(this::loadLogo);
	}

	/**
	 * loadBrand fills both caches, so the get here is always present, and a later getLogo is
	 * served from the cache.
	 */
	private BrandingConfig loadConfig() {
		loadBrand();
		return brandingConfig.get();
	}

	private String loadLogo() {
		loadBrand();
		return brandingLogo.get();
	}

	private void loadBrand() {
		loadDefaultBrandingAssets();

		// License-based assets apply only on hosted deployments with the CLOUD_OEM_BRANDING
		// feature licensed.
		if (environmentService.get().isHosted()
				&& licensedFeatureService.isLicensed(HubFeatures.CLOUD_OEM_BRANDING)) {
			overwriteBrandingWithLicenseBasedOemAssets();
		}

		// assets in the brand directory take precedence over all others
		overwriteBrandingWithOemAssetsIfPresent();
	}

	/**
	 * The license data names the two files, which are then looked up in the brand directory;
	 * nothing changes unless both files exist.
	 */
	private void overwriteBrandingWithLicenseBasedOemAssets() {
		final Optional<CloudOemBranding> cloudOemBranding = licensedFeatureService
				.getLicensedFeatureData(HubFeatures.CLOUD_OEM_BRANDING);
		if (cloudOemBranding.isPresent()) {
			Optional<File> brandingFile = provider.getFile(cloudOemBranding.get().getOemFile());
			Optional<File> logoFile = provider.getFile(cloudOemBranding.get().getOemLogoFile());
			if (brandingFile.isPresent() && logoFile.isPresent()) {
				overwriteBrandingWithOemAssets(brandingFile.get(), logoFile.get());
			}

		}
	}

	/**
	 * Resets both caches to the defaults first, so any overlay that fails or is skipped still
	 * leaves a complete pair.
	 */
	private void loadDefaultBrandingAssets() {
		brandingConfig = Optional.of(new BrandingConfig());
		brandingLogo = Optional.of(defaultLogo());
	}

	private void overwriteBrandingWithOemAssetsIfPresent() {
		Optional<File> brandingFile = provider.getBrandFile();
		Optional<File> logoFile = provider.getLogoFile();
		if (brandingFile.isPresent() && logoFile.isPresent()) {
			overwriteBrandingWithOemAssets(brandingFile.get(), logoFile.get());
		}
	}

	/**
	 * Applies only a JSON object that Gson maps to a valid BrandingConfig. The logo is read before
	 * either field is assigned, so a failed logo read leaves both earlier values in place.
	 */
	private void overwriteBrandingWithOemAssets(File brandingFile, File logoFile) {
		try {
			JsonElement brand = JsonParser.parseString(
					new String(Files.readAllBytes(brandingFile.toPath()), StandardCharsets.UTF_8));
			if (brand.isJsonObject()) {
				BrandingConfig config = new Gson().fromJson(brand, BrandingConfig.class);
				if (config.isValid()) {
					config.setIsOem(true);
					brandingLogo = Optional
							.of(new String(Files.readAllBytes(logoFile.toPath()), StandardCharsets.UTF_8));
					brandingConfig = Optional.of(config);
				}
			}
		} catch (JsonSyntaxException | IOException e) {
			logger.info(MessageFormat.format("Failed to load OEM Branding assets. {0} and {1}",
					brandingFile.getAbsolutePath(), logoFile.getAbsolutePath()));
		}
	}

	/**
	 * An unreadable default logo becomes an empty string instead of an exception.
	 */
	private String defaultLogo() {
		try {
			return loadDefaultLogo();
		} catch (IOException e) {
			logger.info(MessageFormat.format("Failed to load Branding logo {0}", BrandingFileProvider.OEM_LOGO_FILE));
			return "";
		}
	}

	String loadDefaultLogo() throws IOException {
		return new ByteSource() {
			@Override
			public InputStream openStream() throws IOException {
				// Loaded as a classpath resource named relative to the package of
				// BrandingFileProvider.
				return BrandingFileProvider.class.getResourceAsStream(BrandingFileProvider.OEM_LOGO_FILE);
			}
		}.asCharSource(StandardCharsets.UTF_8).read();
	}

	/**
	 * Clears both caches so the next getConfig or getLogo runs a full reload.
	 */
	@Override
	public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent event) {
		brandingConfig = Optional.empty();
		brandingLogo = Optional.empty();
	}
}

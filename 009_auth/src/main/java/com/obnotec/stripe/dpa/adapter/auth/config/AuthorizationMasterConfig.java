/*
 * Hands the rest of the module three configuration beans, looked up in the application context on
 * every call rather than injected once. The adapter configuration must already carry an id, or the
 * call fails. The PSP configuration falls back to a repository read when the context bean has no
 * id. Failures surface as AuthorizationDatabaseException, except where noted below.
 */
package com.obnotec.stripe.dpa.adapter.auth.config;

import com.obnotec.stripe.dpa.adapter.auth.entity.AdapterConfig;
import com.obnotec.stripe.dpa.adapter.auth.entity.PSPConfig;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationDatabaseException;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.repository.ConfigRepository;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AuthorizationMasterConfig {

	@Autowired
	private ApplicationContext applicationContext;
	
	@Autowired
	private ConfigRepository configRepository;

	/**
	 * Reads the adapter configuration
	 * 
	 * @return AdapterConfig
	 */
	public AdapterConfig getAdapterConfig() {
		try {
			AdapterConfig adapterConfig = applicationContext.getBean(AdapterConfig.class);
			// The INVALID_CONFIGURATION exception thrown here is caught by the broad catch below
			// and rewrapped with INTERNAL_ERROR, with the original as cause. The same happens to
			// any failure from getBean.
			if (Objects.isNull(adapterConfig.getAdapterConfigId()))
				throw new AuthorizationException(AuthorizationErrorCode.INVALID_CONFIGURATION,
						ErrorMessage.UNABLE_TO_LOAD_CONFIG.format());
			return adapterConfig;
		} catch (Exception e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.INTERNAL_ERROR, e.getMessage(), e);
		}
	}

	/**
	 * Reads psp configuration
	 * @return PSPConfig
	 */
	public PSPConfig getPSPspConfig() {
		try {
			PSPConfig pspConfig = applicationContext.getBean(PSPConfig.class);
			// A context bean without an id counts as not loaded. The repository result is not
			// stored back into the context, so every such call reads the database again.
			if (!Objects.isNull(pspConfig.getPspConfigId())) {
				return pspConfig; // bean is loaded return it
			}
			// An empty result becomes INVALID_CONFIGURATION and propagates unwrapped, because only
			// DataAccessLayerException is caught here.
			return configRepository.readPSPConfig()
					.orElseThrow(() -> new AuthorizationException(AuthorizationErrorCode.INVALID_CONFIGURATION,
					ErrorMessage.UNABLE_TO_LOAD_CONFIG.format()));
		} catch (DataAccessLayerException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR, e.getMessage(), e);
		}
	}

	/**
	 * Reads Auth Configuration 
	 * @return AuthorizationConfig
	 */
	public AuthorizationConfig getAuthorizationConfig() {
		return applicationContext.getBean(AuthorizationConfig.class);
	}
}

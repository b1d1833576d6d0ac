/*
 * Serves both as the JPA entity for rows of PSP_CONFIG and as a Spring configuration bean whose
 * pspCode can be bound from properties under the psp prefix.
 */
package com.obnotec.stripe.dpa.adapter.auth.entity;

import com.obnotec.stripe.dpa.models.EntityModelBase;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Entity
@Table(name = "PSP_CONFIG")
@ConfigurationProperties(prefix = "psp")
@Configuration
public class PSPConfig extends EntityModelBase {
	
	/**
	 * The database assigns this key on insert as an identity column, so it stays null on a new
	 * instance until the instance is persisted.
	 */
	@Id
	@Column(name = "pk_psp_code_config_id")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long pspConfigId;
	
	@Column(name="psp_code", length = 5)
	private String pspCode;
	
	public Long getPspConfigId() {
		return pspConfigId;
	}
	
	public void setPspConfigId(Long pspConfigId) {
		this.pspConfigId = pspConfigId;
	}
	
	public String getPspCode() {
		return pspCode;
	}
	
	public void setPspCode(String pspCode) {
		this.pspCode = pspCode;
	}
	
}

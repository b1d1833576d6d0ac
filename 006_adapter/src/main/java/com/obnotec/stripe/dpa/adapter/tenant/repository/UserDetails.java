/*
 * Maps user_details rows, tying a user name and e-mail to a tenant's subdomain, region and tenant
 * id. The find_user procedure takes subdomain, region and user name, so a user is looked up within
 * one tenant subdomain and region rather than by name alone.
 */
package com.obnotec.stripe.dpa.adapter.tenant.repository;

import com.obnotec.stripe.dpa.models.EntityModelBase;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedStoredProcedureQuery;
import javax.persistence.ParameterMode;
import javax.persistence.StoredProcedureParameter;
import javax.persistence.Table;

/**
 * A user mapped to a tenant subdomain in a region.
 */
@Entity
@Table(name = "user_details")
@NamedStoredProcedureQuery(name = "find_user", procedureName = "find_user", parameters = {
		@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class),
		@StoredProcedureParameter(name = "region", mode = ParameterMode.IN, type = String.class),
		@StoredProcedureParameter(name = "user_name", mode = ParameterMode.IN, type = String.class) })
public class UserDetails extends EntityModelBase {

	// The key column is user_details_id and is filled by the database on insert; until then the
	// primitive field reads 0.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "user_details_id")
	private int id;

	@Column(name = "user_name")
	private String userName;

	// The subdomain and region kept here are the first two find_user parameters, so both must be
	// set for a row to be found that way.
	@Column(name = "tenant_subdomain")
	private String tenantSubdomain;

	@Column(name = "region")
	private String region;

	@Column(name = "email_id")
	private String emailId;

	@Column(name = "tenant_id")
	private String tenantId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTenantSubdomain() {
		return tenantSubdomain;
	}

	public void setTenantSubdomain(String tenantSubdomain) {
		this.tenantSubdomain = tenantSubdomain;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}

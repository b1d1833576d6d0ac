/*
 * Maps one cached public key row of PUBLIC_KEY_CACHE, holding the key as JSON text together with
 * its key id, expiry time, active flag, lock flag and region. The class also declares five stored
 * procedures that callers run by name through the JPA entity manager. Four of them take a single
 * named parameter, and three map their result sets back to this entity.
 */
package com.obnotec.stripe.dpa.adapter.auth.entity;

import com.obnotec.stripe.dpa.models.EntityModelBase;

import java.math.BigInteger;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedStoredProcedureQueries;
import javax.persistence.NamedStoredProcedureQuery;
import javax.persistence.ParameterMode;
import javax.persistence.StoredProcedureParameter;
import javax.persistence.Table;

/**
 * Each parameter name here must match the one the caller sets on the query. public_key_delete
 * passes authpkid as an INOUT BigInteger, so the caller can read the value back after execution,
 * while public_key_cache declares neither parameters nor a result class.
 */
@Entity
@Table(name = "PUBLIC_KEY_CACHE")
@NamedStoredProcedureQueries({ @NamedStoredProcedureQuery(name = "delete_old_cache_key",
		procedureName = "delete_old_cache_key", resultClasses = PublicKeyCache.class,
                parameters = { @StoredProcedureParameter(name = "regionName", mode = ParameterMode.IN, type = String.class) }),

		@NamedStoredProcedureQuery(name = "find_public_key_cache_kid", procedureName = "find_public_key_cache_kid", resultClasses = PublicKeyCache.class,
		parameters = {@StoredProcedureParameter(name = "keyId", mode = ParameterMode.IN, type = String.class) }),

        @NamedStoredProcedureQuery(name = "public_key_cache", procedureName = "public_key_cache"),

        @NamedStoredProcedureQuery(name = "public_key_delete", procedureName = "public_key_delete",
            parameters = { @StoredProcedureParameter(name = "authpkid", mode = ParameterMode.INOUT, type = BigInteger.class) }),
            
        @NamedStoredProcedureQuery(name = "find_inactive_public_key_cache", procedureName = "find_inactive_public_key_cache", resultClasses = PublicKeyCache.class,
        	parameters = { @StoredProcedureParameter(name = "regionName",
        		mode = ParameterMode.IN, type = String.class) })
        }
)
public class PublicKeyCache extends EntityModelBase {

	// The database generates this identity key, and it is typed BigInteger to match the BigInteger
	// authpkid parameter of public_key_delete.
	@Id
	@Column(name = "pk_public_key_cache_id")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private BigInteger authorizationPublicKeyCacheId;

	// columnDefinition only affects schema generation, and the JSON is read and written as plain
	// text.
	@Column(name = "public_key_json", columnDefinition = "JSON DEFAULT NULL")
	private String jwkJson;

	@Column(name = "key_expiry_time")
	private Date keyExpiryTime;

	@Column(name="active")
	private int active;
	
	@Column(name="kid")
	private String keyId;

	// The field is stored as a nullable Boolean, but isLocked() unboxes it, so reading a row whose
	// is_locked is NULL throws NullPointerException.
	@Column(name="is_locked")
	private Boolean isLocked;
	
	@Column(name="region")
	private String  region;
	
	// Prints only the id, key JSON and expiry, leaving out the key id, both flags and the region.
	@Override
	public String toString() {
		return "PublicKeyCache [authorizationPublicKeyCacheId=" + authorizationPublicKeyCacheId + ", jwkJson=" + jwkJson
				+ ", keyExpiryTime=" + keyExpiryTime + "]";
	}

	public Date getKeyExpiryTime() {
		return keyExpiryTime;
	}

	public void setKeyExpiryTime(Date keyExpiryTime) {
		this.keyExpiryTime = keyExpiryTime;
	}

	public BigInteger getAuthorizationPublicKeyCacheId() {
		return authorizationPublicKeyCacheId;
	}

	public void setAuthorizationPublicKeyCacheId(BigInteger authorizationPublicKeyCacheId) {
		this.authorizationPublicKeyCacheId = authorizationPublicKeyCacheId;
	}

	public String getJwkJson() {
		return jwkJson;
	}

	public void setJwkJson(String jwkJson) {
		this.jwkJson = jwkJson;
	}

	public int getActive() {
	    return active;
	}

	public void setActive(int active) {
	    this.active = active;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

}

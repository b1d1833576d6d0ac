/*
 * Shares four audit columns with every JPA entity that extends it; as a mapped superclass it has
 * no table of its own, and its columns become part of each subclass's table.
 */
package com.obnotec.stripe.dpa.models;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Base class of every entity handed to the data access layer: the audit
 * columns that every entity table carries.
 */
@MappedSuperclass
public class EntityModelBase {

	/**
	 * updatable = false keeps these two columns out of JPA UPDATE statements, so they keep their
	 * insert values even when the setter is called on a loaded entity.
	 */
	@Column(name = "created_by", updatable = false)
	private String createdBy;

	@Column(name = "creation_date", updatable = false)
	private Date creationDate;

	/**
	 * The last-modified columns are updatable, and this class never fills them itself.
	 */
	@Column(name = "last_modified_by")
	private String lastModifiedBy;

	@Column(name = "last_modified_date")
	private Date lastModifiedDate;

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}

/*
 * Maps a row of card_registration_dpa_session_id that links a session id to the registration token
 * issued for it; the controller reads that token back when the same session id is persisted again.
 * Two named stored procedures take the session id as their only input. The find procedure returns
 * rows mapped to this entity; the delete procedure declares no result class.
 */
package com.obnotec.stripe.dpa.cardservice.entity;

import com.obnotec.stripe.dpa.models.EntityModelBase;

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
 * The card registration token handed out for a session (transaction) of SAP Digital Payments
 */
@Entity
@Table(name = "card_registration_dpa_session_id")
@NamedStoredProcedureQueries({
		@NamedStoredProcedureQuery(name = "find_card_registration_dpa_session_id", procedureName = "find_card_registration_dpa_session_id",
				resultClasses = CardRegistrationDPASessionId.class,
				parameters = { @StoredProcedureParameter(name = "dpa_id", mode = ParameterMode.IN, type = String.class) }),
		@NamedStoredProcedureQuery(name = "delete_card_registration_dpa_session_id", procedureName = "delete_card_registration_dpa_session_id",
				parameters = { @StoredProcedureParameter(name = "dpa_id", mode = ParameterMode.IN, type = String.class) }) })
public class CardRegistrationDPASessionId extends EntityModelBase {

	// The key comes from the database identity column on insert, so it stays null until the entity
	// is persisted; it has neither a setter nor a getter.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "pk_card_registration_dpa_session_id")
	private Long id;

	// This field has only a setter; the session id is written for inserts, and the procedures
	// match on its dpa_id column.
	@Column(name = "dpa_id")
	private String dpaId;

	@Column(name = "card_registration_token")
	private String cardRegistrationToken;

	public void setDpaId(String dpaId) {
		this.dpaId = dpaId;
	}

	public String getCardRegistrationToken() {
		return cardRegistrationToken;
	}

	public void setCardRegistrationToken(String cardRegistrationToken) {
		this.cardRegistrationToken = cardRegistrationToken;
	}

}

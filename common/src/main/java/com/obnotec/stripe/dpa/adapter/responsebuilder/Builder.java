package com.obnotec.stripe.dpa.adapter.responsebuilder;

import org.json.simple.JSONObject;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Builds the answer to SAP Digital Payments for an outcome of a tenant lifecycle call: the HTTP
 * status of the code with the response object as JSON body.
 */
public class Builder {

	/**
	 * @param responseCode   the outcome the tenant service answered
	 * @param responseObject the response object the tenant service answered
	 * @return the status of the code with the response object as body
	 */
	public ResponseEntity<String> buildResponse(ResponseCode responseCode, JSONObject responseObject) {
		return ResponseEntity.status(responseCode.getHttpStatus()).contentType(MediaType.APPLICATION_JSON)
				.body(responseObject.toJSONString());
	}
}

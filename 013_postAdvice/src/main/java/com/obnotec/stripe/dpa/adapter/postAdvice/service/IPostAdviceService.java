package com.obnotec.stripe.dpa.adapter.postAdvice.service;

import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceRequest;

import java.util.HashMap;

public interface IPostAdviceService {

	/**
	 * Builds the advice request from the request body (with the logger and transaction id put in by the controller)
	 */
	AdviceRequest validateParameters(HashMap<String, Object> adviceObject);
}

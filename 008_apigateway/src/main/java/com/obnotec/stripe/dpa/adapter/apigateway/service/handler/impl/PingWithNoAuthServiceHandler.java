/*
 * Returns 204 No Content with an empty body for every request, without reading the request or
 * calling any other service. The prototype scope gives each lookup a new instance.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.service.handler.ServiceHandler;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service("PingWithNoAuth")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class PingWithNoAuthServiceHandler implements ServiceHandler<String> {

    @Override
    public ResponseEntity<String> handleRequest(
            AdapterServiceRequest adapterServiceRequest) {
        // The (String) cast selects the body-and-status constructor, since a bare null would be
        // ambiguous with the headers-and-status one.
        return new ResponseEntity<String>((String) null,HttpStatus.NO_CONTENT);
    }

}

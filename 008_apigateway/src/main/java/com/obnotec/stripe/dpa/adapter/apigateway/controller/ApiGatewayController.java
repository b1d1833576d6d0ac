/*
 * A single catch-all controller routes GET, PUT, POST and DELETE requests to handler beans. It
 * looks up the service entry for the request URI in ApiGatewayConfig, fetches the ServiceHandler
 * bean named there from the Spring context, wraps the request into an AdapterServiceRequest and
 * returns the handler's response. Transaction id, tenant id and tenant region come from request
 * attributes, with headers as fallback for the tenant values, and are copied into the forwarded
 * headers. Exceptions become responses: HTTP status errors keep their status and body, and
 * anything else becomes an empty 500.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.controller;

import com.obnotec.stripe.dpa.adapter.apigateway.config.ApiGatewayConfig;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.ServiceInfo;
import com.obnotec.stripe.dpa.adapter.apigateway.service.handler.ServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * The Class ApiGatewayController.
 *
 */
@RestController
public class ApiGatewayController {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "handleApiGatewayRequest()";

	@Autowired
	private ApiGatewayConfig apiGatewayConfig;

	@Autowired
	private ApplicationContext context;

	@RequestMapping(value = "/**", method = { RequestMethod.GET, RequestMethod.PUT, RequestMethod.POST,
			RequestMethod.DELETE })
	public ResponseEntity<?> handleApiGatewayRequest(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) {

		// Initialized for this request with its transaction id and URI so that the log lines it
		// writes carry them.
		ILogger iLogger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		// Taken from a request attribute, not a header, and null when no attribute of that name
		// was set.
		String tid = (String) httpServletRequest.getAttribute("transactionId");
		iLogger.initialize(tid, "ADAPTER_SERVICE", httpServletRequest.getRequestURI());
		iLogger.info(ApiGwMessages.REQUEST_URI.format(httpServletRequest.getRequestURI()), METHOD_NAME);
		try {
			Optional<ServiceInfo> optionalServiceInfo = Utilities.getServiceInfo(httpServletRequest.getRequestURI(),
					apiGatewayConfig);

			// An empty Optional means no configured service matches the URI, so the answer is 404
			// before any handler bean is fetched.
			if (!optionalServiceInfo.isPresent()) {
				return ResponseEntity.notFound().build();
			}
			// The bean name comes from configuration. If no bean has that name or it is not a
			// ServiceHandler, getBean throws and the catch below turns this into a 500.
			ServiceHandler<?> servicehandler = context.getBean(optionalServiceInfo.get().getHandlerBeanName(),
					ServiceHandler.class);

			AdapterServiceRequest adapterServiceRequest = createAdapterServiceRequestObject(httpServletRequest,
					optionalServiceInfo.get(), iLogger);
			iLogger.info(
					ApiGwMessages.HANDLER_INFO.format(adapterServiceRequest.getServiceInfo().getHandlerBeanName(),
							adapterServiceRequest.getHttpMethod(), adapterServiceRequest.getRequestURI(),
							adapterServiceRequest.getRequestPayload()),
					METHOD_NAME);

			// The handler's status and body are logged and then returned unchanged.
			ResponseEntity<?> responseEntity = servicehandler.handleRequest(adapterServiceRequest);

			iLogger.info(
					ApiGwMessages.API_GW_RESPONSE.format(responseEntity.getStatusCodeValue(), responseEntity.getBody()),
					METHOD_NAME);

			return responseEntity;
		} catch (Exception ex) {
			iLogger.error(ApiGwMessages.EXCEPTION.format(ex.getMessage()), METHOD_NAME, ex);
			return handleException(ex);
		}

	}

	/**
	 * Creates the adapter service request object.
	 *
	 * @param httpServletRequest the http servlet request
	 * @param serviceInfo        the service info
	 * @param iLogger            the i logger
	 * @return the adapter service request
	 */
	private AdapterServiceRequest createAdapterServiceRequestObject(HttpServletRequest httpServletRequest,
			ServiceInfo serviceInfo, ILogger iLogger) {
		AdapterServiceRequest adapterServiceRequest = new AdapterServiceRequest();
		// The mapping admits only GET, PUT, POST and DELETE, so valueOf always finds a matching
		// constant.
		adapterServiceRequest.setHttpMethod(HttpMethod.valueOf(httpServletRequest.getMethod()));
		adapterServiceRequest.setServiceInfo(serviceInfo);
		// Headers are collected early because the tenant lookups below read them and the later
		// steps add to them.
		adapterServiceRequest.setHttpRequestHeaders(Utilities.getHeadersFromRequest(httpServletRequest));
		// The body is optional; when it is absent, the payload stays null.
		adapterServiceRequest.setRequestPayload((String) Utilities.getRequestBody(httpServletRequest).orElse(null));
		adapterServiceRequest.setRequestURI(httpServletRequest.getRequestURI());
		adapterServiceRequest.setLogger(iLogger);
		adapterServiceRequest.setTid((String) httpServletRequest.getAttribute("transactionId"));
		// Forwards the transaction id to the handler as a header as well as on the request object.
		adapterServiceRequest.getHttpRequestHeaders().add("transactionId", adapterServiceRequest.getTid());
		// Must run after the headers are set, because getTenantIdFromRequest falls back to the
		// tenantId header.
		adapterServiceRequest.setTenantId(getTenantIdFromRequest(httpServletRequest, adapterServiceRequest));
		// Adds the header only when the client did not send one, so a client value is not
		// duplicated. When neither the attribute nor the header exists, the value added is the
		// null tenant id.
		if (Objects.isNull(adapterServiceRequest.getHttpRequestHeaders().get("tenantId")))
			adapterServiceRequest.getHttpRequestHeaders().add("tenantId", adapterServiceRequest.getTenantId());
		// Same order and rule as for the tenant id, applied to tenant_region.
		adapterServiceRequest.setTenantRegion(getTenantRegionFromRequest(httpServletRequest, adapterServiceRequest));
		if (Objects.isNull(adapterServiceRequest.getHttpRequestHeaders().get("tenant_region")))
			adapterServiceRequest.getHttpRequestHeaders().add("tenant_region", adapterServiceRequest.getTenantRegion());
		return adapterServiceRequest;
	}

	/**
	 * This Methos returns tenantId either from the request attributes or
	 * from request header .
	 *
	 * @param httpServletRequest    the http servlet request
	 * @param adapterServiceRequest the adapter service request
	 * @return the tenant id from request
	 */
	private String getTenantIdFromRequest(HttpServletRequest httpServletRequest,
			AdapterServiceRequest adapterServiceRequest) {
		// The attribute wins over the header. Attribute "t1" with header "t2" gives "t1"; with no
		// attribute, the first header value is used; with neither, the result is null.
		String tenantId = Objects.isNull(httpServletRequest.getAttribute("tenantId")) ? null
				: (String) httpServletRequest.getAttribute("tenantId");
		if (!Objects.isNull(tenantId))
			return tenantId;
		if (!Objects.isNull(adapterServiceRequest.getHttpRequestHeaders().get("tenantId")))
			return adapterServiceRequest.getHttpRequestHeaders().get("tenantId").get(0);
		return null;
	}

	/**
	 * This Methos returns tenant_region either from the request attributes
	 * or from request header .
	 *
	 * @param httpServletRequest    the http servlet request
	 * @param adapterServiceRequest the adapter service request
	 * @return the tenant region from request
	 */
	private String getTenantRegionFromRequest(HttpServletRequest httpServletRequest,
			AdapterServiceRequest adapterServiceRequest) {
		// Mirrors getTenantIdFromRequest for "tenant_region"; the local named tenantId holds the
		// region.
		String tenantId = Objects.isNull(httpServletRequest.getAttribute("tenant_region")) ? null
				: (String) httpServletRequest.getAttribute("tenant_region");
		if (!Objects.isNull(tenantId))
			return tenantId;
		if (!Objects.isNull(adapterServiceRequest.getHttpRequestHeaders().get("tenant_region")))
			return adapterServiceRequest.getHttpRequestHeaders().get("tenant_region").get(0);
		return null;
	}

	/**
	 * Handle exception.
	 *
	 * @param ex the ex
	 * @return the response entity
	 */
	private ResponseEntity<?> handleException(Exception ex) {
		// RestTemplate throws HttpStatusCodeException for error status replies, so a downstream
		// 404 with a body reaches the client as a 404 with that body.
		if (ex instanceof HttpStatusCodeException) {
			return handleStatusCodeException((HttpStatusCodeException) ex);
		} else {
			// The details of other exceptions go only to the stack trace; the client receives an
			// empty 500.
			ex.printStackTrace();
			return ResponseEntity.internalServerError().build();
		}
	}

	/**
	 * Handle status code exception.
	 *
	 * @param ex the ex
	 * @return the response entity
	 */
	private ResponseEntity<?> handleStatusCodeException(HttpStatusCodeException ex) {
		// Copies the status and raw body text of the failed downstream call into the response.
		return ResponseEntity.status(ex.getStatusCode()).body(ex.getResponseBodyAsString());
	}

}

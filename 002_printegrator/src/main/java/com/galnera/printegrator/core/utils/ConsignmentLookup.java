/*
 * Looks up a consignment on a remote service, by consignment number or by order number, on behalf
 * of a stored user. Both public finders go through findConsignment. It resolves the user by alias
 * and builds a request carrying that user's authentication and the identifier. It posts the
 * request with the injected RestTemplate to the lookup URL from the program settings, then turns
 * the response into a consignment, null or a ConsignmentLookupException. The only state is the
 * three injected collaborators, which Spring must have set before any lookup.
 */
package com.galnera.printegrator.core.utils;

import com.galnera.printegrator.core.model.Consignment;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Authentication;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentLookupRequest;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentLookupResponse;
import com.galnera.printegrator.core.settings.ProgramSettingsService;
import com.galnera.printegrator.core.settings.UserSettingsService;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class ConsignmentLookup {

    private static final Logger log = LoggerFactory.getLogger(ConsignmentLookup.class);

    @Inject
    private RestTemplate restTemplate;

    @Inject
    private UserSettingsService userSettings;

    @Inject
    private ProgramSettingsService settings;

    public Consignment findByConsignmentNo(String userAlias, String consignmentNo) throws ConsignmentLookupException {
        return findConsignment(userAlias, consignmentNo, LookupType.CONS_NO);
    }

    public Consignment findByOrderNo(String userAlias, String orderNo) throws ConsignmentLookupException {
        return findConsignment(userAlias, orderNo, LookupType.ORDER_NO);
    }

    /**
     * An unknown alias fails before any network call. Any exception from building or posting the
     * request, including the HTTP error statuses RestTemplate raises, is logged with its message
     * only. It is then replaced by a ConsignmentLookupException with a fixed text, so callers
     * never see the original exception type.
     */
    private Consignment findConsignment(String userAlias, String identifier, LookupType lookupType) throws ConsignmentLookupException {
        User user = userSettings.getUserByAlias(userAlias);

        if (user == null) {
            throw new ConsignmentLookupException(String.format("User '%s' does not exist. Can't search consignment.", userAlias));
        }

        ConsignmentLookupResponse response;
        try {
            ConsignmentLookupRequest payload = buildRequest(user, identifier, lookupType);
            response = restTemplate.postForObject(getServerUrl(), payload, ConsignmentLookupResponse.class);

        } catch (Exception e) {
            log.error("Error occurred while searching for consignment. Error message: " + e.getMessage());
            throw new ConsignmentLookupException("Either a nShift system error occurred, or your internet connection isn't working.");
        }
        // This call sits outside the try block, so the ConsignmentLookupException it throws for
        // rejected credentials or a system error reaches the caller as is. It is not replaced by
        // the generic connection message.
        return errorOrConsignment(response);
    }

    /**
     * A consignment in the response wins over any error. Null is returned when the consignment is
     * not found, when the error code is not listed, when the body is empty, and when the response
     * holds neither. Callers must handle null.
     */
    private Consignment errorOrConsignment(ConsignmentLookupResponse response) throws ConsignmentLookupException {
        if (response == null) {
            return null;

        } else if (response.getConsignment() != null) {
            return response.getConsignment();

        } else if (response.getError() != null) {
            switch (response.getError().getCode()) {
                case "ERR_CONSIGNMENT_NOT_FOUND":
                    break;
                case "INCORRECTAUTH":
                    throw new ConsignmentLookupException("The users credentials were rejected by nShift's system");
                case "SYSTEM_ERROR":
                    throw new ConsignmentLookupException("nShift system error, please try again later");
            }
        }
        return null;
    }

    private ConsignmentLookupRequest buildRequest(User user, String identifier, LookupType lookupType) {
        ConsignmentLookupRequest request = new ConsignmentLookupRequest();
        request.setAuth(Authentication.forUser(user));

        // Exactly one identifier field is set on the request: CONS_NO fills the consignment
        // number, and every other lookup type takes the else branch and fills the order number.
        if (LookupType.CONS_NO.equals(lookupType)) {
            request.setConsignmentNo(identifier);
        } else {
            request.setOrderNo(identifier);
        }
        return request;
    }

    private String getServerUrl() {
        // The URL is read from the settings on every lookup rather than kept in a field.
        return settings.getSettings().getEnvironment().getLookupUrl();
    }

    /**
     * Picks which request field buildRequest fills with the identifier.
     */
    private enum LookupType {
        CONS_NO,
        ORDER_NO
    }
}

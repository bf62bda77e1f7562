/*
 * Looks up one consignment on the Galnera server, by consignment number or by order number, for a
 * user configured in the settings. Both public finders go through findConsignment: the user is
 * resolved by alias, a request is built with that user's authentication and one identifier,
 * RestTemplate POSTs it to the lookup URL from the program settings, and the response is turned
 * into a Consignment, a null or a ConsignmentLookupException. Any exception thrown while building
 * or sending is logged and replaced by one generic lookup exception.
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

    /**
     * Returns null when nothing is found, and throws when the alias is unknown, the request fails,
     * or the server rejects the credentials or reports a system error.
     */
    public Consignment findByConsignmentNo(String userAlias, String consignmentNo) throws ConsignmentLookupException {
        return findConsignment(userAlias, consignmentNo, LookupType.CONS_NO);
    }

    public Consignment findByOrderNo(String userAlias, String orderNo) throws ConsignmentLookupException {
        return findConsignment(userAlias, orderNo, LookupType.ORDER_NO);
    }

    private Consignment findConsignment(String userAlias, String identifier, LookupType lookupType) throws ConsignmentLookupException {
        // Find sending user
        User user = userSettings.getUserByAlias(userAlias);
        // Checked before any network call, so an unknown alias never produces a request.
        if (user == null) {
            throw new ConsignmentLookupException(String.format("User '%s' does not exist. Can't search consignment.", userAlias));
        }

        ConsignmentLookupResponse response;
        // Catching Exception covers failures in both building and sending; only the message of the
        // cause is logged, and the new exception does not carry it as its cause.
        try {
            ConsignmentLookupRequest payload = buildRequest(user, identifier, lookupType);

            // postForObject serializes the payload and maps the response body onto
            // ConsignmentLookupResponse; a response with no body gives null, which
            // errorOrConsignment turns into a null result.
            response = restTemplate.postForObject(
                    getServerUrl(),
                    payload,
                    ConsignmentLookupResponse.class);
        } catch (Exception e) {
            log.error("Error occurred while searching for consignment. Error message: " + e.getMessage());
            throw new ConsignmentLookupException("Either a Galnera system error occurred, or your internet connection isn't working.");
        }

        return errorOrConsignment(response);
    }

    /**
     * A consignment in the response takes precedence over any error. Not-found, an unrecognised
     * code, an empty body and a response with neither field all give null.
     */
    private Consignment errorOrConsignment(ConsignmentLookupResponse response) throws ConsignmentLookupException {
        if (response == null) {
            return null;
        } else if (response.getConsignment() != null) {
            return response.getConsignment();
        } else if (response.getError() != null) {
            // Only INCORRECTAUTH and SYSTEM_ERROR throw; ERR_CONSIGNMENT_NOT_FOUND and any unknown
            // code both give null, so callers cannot tell them apart.
            switch (response.getError().getCode()) {
                case "ERR_CONSIGNMENT_NOT_FOUND":
                    return null;
                case "INCORRECTAUTH":
                    throw new ConsignmentLookupException("The users credentials were rejected by Galnera's system");
                case "SYSTEM_ERROR":
                    throw new ConsignmentLookupException("Galnera system error, please try again later");
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Fills the request that is sent to the Galnera server.
     *
     * @param sendingUser User whose credentials authenticate the request
     * @return The request searching by consignment number or order number
     */
    private ConsignmentLookupRequest buildRequest(User sendingUser, String identifier, LookupType lookupType) {
        ConsignmentLookupRequest request = new ConsignmentLookupRequest();
        // The credentials come from the user resolved by alias, so each alias authenticates with
        // its own account.
        request.setAuth(Authentication.forUser(sendingUser));

        // Exactly one identifier field is filled: CONS_NO sets the consignment number, and any
        // other type sets the order number.
        if (LookupType.CONS_NO.equals(lookupType)) {
            request.setConsignmentNo(identifier);
        } else {
            request.setOrderNo(identifier);
        }

        return request;
    }

    private String getServerUrl() {
        // The URL is read from the settings on each call rather than being held in this class.
        return settings.getSettings().getEnvironment().getLookupUrl();
    }

    /**
     * Tells buildRequest which request field receives the identifier.
     */
    private enum LookupType {
        CONS_NO,
        ORDER_NO
    }
}

/*
 * Maps numeric status codes to readable messages. A static map is filled once when the class loads
 * and is only read after that. getErrorMessage adds 30000 to the code before the lookup, so
 * callers pass the short form. Codes 100–121 report the bridge's network and server-connection
 * progress, and codes 1–34 and 40 report server responses.
 */
package com.evrabex.wiseconnect.bridgeCommissioning;

import java.util.HashMap;
import java.util.Map;

public class BridgeErrorCodes {

    /**
     * Shared by all instances and written only in the static block.
     */
    private static final Map<Integer, String> errorMessages;

    // Initialize the map with key-value pairs
    static {
        errorMessages = new HashMap<>();
        // From 100 to 107 the codes come in pairs, an even code for the failure and the next odd
        // code for the success; from 108 on, each code stands alone.
        errorMessages.put(30100, "Ip is not assigned");
        errorMessages.put(30101,"Ip is assigned");
        errorMessages.put(30102,"DNS not OK");
        errorMessages.put(30103,  "DNS OK");
        errorMessages.put(30104,  "SSL library initialization failed");
        errorMessages.put(30105,  "SSL library initialization Succes");
        errorMessages.put(30106,  "Connection with wise server not OK");
        errorMessages.put(30107,  "Connection with wise server OK");
        errorMessages.put(30108,  "Input Parameters to API is wrong");
        errorMessages.put(30109,  "The server response is wrong");
        errorMessages.put(30110,  "SSL read/write error");
        errorMessages.put(30111,  "APP info request failed(prefer reconfiguration of bridge)");
        errorMessages.put(30112,  "Invalid server response to app request");
        errorMessages.put(30113,  "Login failed");
        errorMessages.put(30114,  "Invalid login response");
        errorMessages.put(30115,  "Error while reading the https data socket");
        errorMessages.put(30116,  "LINK down(SSID is unknown)");
        errorMessages.put(30117,  "Device is ready to use");
        errorMessages.put(30118,  "HTTP socket error");
        errorMessages.put(30119,  "HTTP socket connection error");
        errorMessages.put(30120,  "HTTP socket read/write error");
        errorMessages.put(30121,  "Further operation in progress");

        //Server error codes
        errorMessages.put(30001,"SERVER SUCCESS CODE");
        errorMessages.put(30002,"SERVER UPDATE SUCCESS CODE");
        errorMessages.put(30003,"SERVER HEADER VALIDATION ERROR CODE");
        errorMessages.put(30004,"SERVER INVALID ORGANIZATION ID");
        errorMessages.put(30005,"SERVER INVALID PHONE ID TOKEN COMBINATION");
        errorMessages.put(30006,"SERVER INPUT VALIDATION ERROR");
        errorMessages.put(30007,"SERVER UPDATION FAILED");
        errorMessages.put(30008,"SERVER FAILED");
        errorMessages.put(30009,"SERVER_UUID_EXISTS");
        errorMessages.put(30010,"SERVER_SHORT_ID_EXISTS");
        errorMessages.put(30011,"SERVER_INVALID_GUUID");
        errorMessages.put(30012,"SERVER_USER_NAME_EXISTS");
        errorMessages.put(30013,"SERVER_INVALID_EMAIL");
        errorMessages.put(30014,"SERVER_NO_DATA");
        errorMessages.put(30015,"SERVER_INVALID_DATA_OR_CRC_FAILED");
        errorMessages.put(30016,"SERVER_SENSOR_TRIGGER_LOGGED_AND_FAILED_TO_UPDATE_USER");
        errorMessages.put(30017,"SERVER_INVALID_USERNAME_OR_PASSWORD");
        errorMessages.put(30018,"SERVER_PASSWORD_RESET_REQUEST_FAILED");
        errorMessages.put(30019,"SERVER_PASSWORD_NOT_THREE_OLD_PASSWORD");
        errorMessages.put(30020,"SERVER_USER_NOT_AUTHORISED");
        errorMessages.put(30021,"SERVER_USER_LOGOUT_INVALID_USER_TOKEN");
        errorMessages.put(30022,"SERVER_GROUP_OR_DEVICE_NOT_EXISTS");
        errorMessages.put(30023,"SERVER_INVALID_APP_ID");
        errorMessages.put(30024,"SERVER_INVALID_ORGANIZATION_APP_ID");
        errorMessages.put(30025,"SERVER_INVALID_OLD_PASSWORD");
        errorMessages.put(30026,"SERVER_SUB_ORG_ASSOCIATION_MISSING");
        errorMessages.put(30027,"SERVER_PERMISSION_DENIED");
        errorMessages.put(30028,"SERVER_ORG_MISMATCH");
        errorMessages.put(30029,"SERVER_INVALID_USER_ORG_TOKEN");
        errorMessages.put(30030,"SERVER_INVALID_LISTENER_DETAILS");
        errorMessages.put(30031,"SERVER_UNASSIGNED_TAG");
        errorMessages.put(30032,"SERVER_INVALID_SUBORG_PERMISSION");
        errorMessages.put(30033,"SERVER_INVALID_CUSTOMER_DETAILS");
        errorMessages.put(30034,"SERVER_LOGIN_LIMIT_EXHAUSTED");
        // The only server code above 34; 35–39 have no entry.
        errorMessages.put(30040,"DEVICE_NOT_FOUND : Error for App Info API Call. Please sync this bridge with the server.");

    }

    /**
     * Looks up 30000 + errCode: 117 gives 30117, "Device is ready to use", and 1 gives 30001. A
     * code with no entry, such as 35 or 99, returns null, so callers must handle a null message.
     * Passing a full code like 30117 looks up 60117 and also gets null.
     */
    public String getErrorMessage(int errCode) {
        return errorMessages.get(30000 + errCode);
    }
}

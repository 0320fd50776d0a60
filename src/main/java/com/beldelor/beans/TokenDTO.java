package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Answer of auth/register and auth/login: status is "success" or the server's message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenDTO implements Serializable {

    /**
     * Compare with "success". Any other value is the message to show.
     */
    private String status;
    /**
     * Once stored, NetworkUtil sends it on later calls as a Bearer token.
     */
    private String token;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

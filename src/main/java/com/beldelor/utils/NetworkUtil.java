package com.beldelor.utils;

import com.beldelor.persistence.Globals;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;

public class NetworkUtil {

    /**
     * The form body (null for a GET) with the stored token, when there is one, sent as
     * "Authorization: Bearer <token>".
     */
    public static HttpEntity<MultiValueMap<String, String>> getEntity(MultiValueMap<String, String> body) {
        HttpHeaders headers = new HttpHeaders();
        // Always form-encoded, even for a GET with a null body.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        String token = Globals.getInstance().fetchToken();
        // Without a stored token, no Authorization header is sent at all.
        if (token != null) {
            headers.set("Authorization", "Bearer " + token);
        }
        return new HttpEntity<MultiValueMap<String, String>>(body, headers);
    }
}

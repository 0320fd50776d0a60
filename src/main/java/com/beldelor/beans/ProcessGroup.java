/*
 * Serializable bean pairing an integer id with a string label through plain getters and setters.
 */
package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Jackson skips any JSON property without a matching setter rather than failing, so extra fields
 * from the server are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessGroup implements Serializable {

    private Integer pkProcessGroupId;
    private String processGroup;

    public Integer getPkProcessGroupId() {
        return pkProcessGroupId;
    }

    public void setPkProcessGroupId(Integer pkProcessGroupId) {
        this.pkProcessGroupId = pkProcessGroupId;
    }

    public String getProcessGroup() {
        return processGroup;
    }

    public void setProcessGroup(String processGroup) {
        this.processGroup = processGroup;
    }
}

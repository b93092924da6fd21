/*
 * Gson maps the server's JSON onto these fields. Each field is one value of the upload form that
 * S3UploadService.uploadFile posts, and getFormAction is the URL the form goes to. @SerializedName
 * maps the hyphenated or capitalised keys, which are not valid Java names, onto plain fields.
 */
package com.zalsarix.musicalbead.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST playlists/media-s3/: the form fields of an S3-style upload and the URL to post
 * them to.
 */
public class AccessDataResponse {
    @SerializedName("form_action")
    private String formAction;
    private String key;
    private String acl;
    /**
     * Boxed so that a missing key stays null instead of reading as 0.
     */
    @SerializedName("success_action_status")
    private Integer successActionStatus;
    @SerializedName("x-amz-credential")
    private String xAmzCredential;
    @SerializedName("x-amz-algorithm")
    private String xAmzAlgorithm;
    @SerializedName("x-amz-date")
    private String xAmzDate;
    private String policy;
    @SerializedName("x-amz-signature")
    private String xAmzSignature;
    /**
     * Null when the reply has no such key. S3UploadService leaves out a null part.
     */
    @SerializedName("x-amz-security-token")
    private String xAmzSecurityToken;
    /**
     * The key keeps the exact case and hyphen of the form field it fills.
     */
    @SerializedName("Content-Disposition")
    private String contentDisposition;

    public String getFormAction() {
        return formAction;
    }

    public String getKey() {
        return key;
    }

    public String getAcl() {
        return acl;
    }

    public Integer getSuccessActionStatus() {
        return successActionStatus;
    }

    public String getxAmzCredential() {
        return xAmzCredential;
    }

    public String getxAmzAlgorithm() {
        return xAmzAlgorithm;
    }

    public String getxAmzDate() {
        return xAmzDate;
    }

    public String getPolicy() {
        return policy;
    }

    public String getxAmzSignature() {
        return xAmzSignature;
    }

    public String getxAmzSecurityToken() {
        return xAmzSecurityToken;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }
}

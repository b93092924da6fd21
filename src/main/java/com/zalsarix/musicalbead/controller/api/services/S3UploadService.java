/*
 * A Retrofit interface for one multipart POST to an absolute URL, which @Url supplies on each call
 * instead of the base URL. The parts carry the form fields of AccessDataResponse plus the file.
 * The reply body is read as UploadAttachmentResponse XML.
 */
package com.zalsarix.musicalbead.controller.api.services;

import com.zalsarix.musicalbead.model.api.UploadAttachmentResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * S3-style form upload to the URL that playlists/media-s3/ hands out. A null part is left out.
 */
public interface S3UploadService {

    @Multipart
    @POST
    Call<UploadAttachmentResponse> uploadFile(@Url String url,
                                              @Part MultipartBody.Part key,
                                              @Part MultipartBody.Part securityToken,
                                              @Part MultipartBody.Part acl,
                                              @Part MultipartBody.Part successActionStatus,
                                              @Part MultipartBody.Part credential,
                                              @Part MultipartBody.Part algorithm,
                                              @Part MultipartBody.Part date,
                                              @Part MultipartBody.Part policy,
                                              @Part MultipartBody.Part signature,
                                              @Part MultipartBody.Part contentDisposition,
                                              @Part MultipartBody.Part file);
}

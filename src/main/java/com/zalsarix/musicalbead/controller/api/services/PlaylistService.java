/*
 * Retrofit endpoints for playlists: paged and full listing, read, create, replace, reorder and
 * delete, plus media handling through an access-data request, a confirmation call and a multipart
 * file upload. Update and updateOrder send the same CreatePlaylistResponse type, the former as a
 * full PUT and the latter as a PATCH.
 */
package com.zalsarix.musicalbead.controller.api.services;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.model.api.AccessDataBody;
import com.zalsarix.musicalbead.model.api.AccessDataResponse;
import com.zalsarix.musicalbead.model.api.ConfirmUploadBody;
import com.zalsarix.musicalbead.model.api.CreatePlaylist;
import com.zalsarix.musicalbead.model.api.CreatePlaylistResponse;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.api.UploadResponse;
import com.zalsarix.musicalbead.model.dao.Playlist;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface PlaylistService {
    @GET("playlists/")
    Call<PaginatedResponse<Playlist>> list(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @QueryMap Map<String, String> queries
    );

    // Although it shares the name all with the other services, this reads playlists/private, not
    // the paged playlists/ collection.
    @GET("playlists/private")
    Call<List<Playlist>> all();

    @GET
    Call<PaginatedResponse<Playlist>> paginate(
            @Url String url
    );

    @GET("playlists/{id}/")
    Call<Playlist> get(
            @Path("id") int id
    );

    // The path comes from a field in Const, which must be a compile-time constant to be allowed in
    // an annotation.
    @POST(Const.CREATE_PLAYLIST_ENDPOINT)
    Call<CreatePlaylistResponse> create(
            @Body CreatePlaylist playlist
    );

    @PUT("playlists/{id}/")
    Call<CreatePlaylistResponse> update(
            @Path("id") int id,
            @Body CreatePlaylistResponse playlist
    );

    @DELETE("playlists/{id}/")
    Call<Void> delete(
            @Path("id") int id
    );

    @POST("playlists/media-s3/")
    Call<AccessDataResponse> getAccessDataToUploadMedia(
            @Body AccessDataBody accessDataBody
    );

    @POST("playlists/{id}/media-confirm/")
    Call<Void> confirmUploadedMedia(
            @Path("id") int id,
            @Body ConfirmUploadBody accessDataBody
    );

    // Multipart request: the part carries its own name and headers, so its Part annotation takes
    // no name, and the category string is encoded into the path.
    @Multipart
    @POST("upload/{category}/")
    Call<UploadResponse> upload(
            @Part MultipartBody.Part fileUpload,
            @Path("category") String category
    );


    // Same path and body type as update, but sent as PATCH.
    @PATCH("playlists/{id}/")
    Call<CreatePlaylistResponse> updateOrder(@Path("id") int id, @Body CreatePlaylistResponse playlist);
}

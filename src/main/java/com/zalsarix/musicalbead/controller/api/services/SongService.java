/*
 * Retrofit endpoints for songs: paged and full listing, lookup by id, the shared-song flow and the
 * user's song library. Sharing runs as a chain: getShareActivationCode returns an ActivationCode
 * for a song, posting that code to the activate endpoint yields the Song, and shared songs can
 * then be listed or removed by id.
 */
package com.zalsarix.musicalbead.controller.api.services;

import com.zalsarix.musicalbead.model.api.ActivationCode;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.api.SongBody;
import com.zalsarix.musicalbead.model.dao.Song;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface SongService {
    @GET("songs/")
    Call<PaginatedResponse<Song>> list(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @QueryMap Map<String, String> queries
    );

    @GET("songs/")
    Call<List<Song>> all();

    @GET
    Call<PaginatedResponse<Song>> paginate(
            @Url String url
    );

    @GET("songs/{id}/")
    Call<Song> get(
            @Path("id") int id
    );

    // Being an int, album is always added to the query, so there is no way to leave it out.
    @GET("songs/{id}/share/")
    Call<ActivationCode> getShareActivationCode(
            @Path("id") int id,
            @Query("album") int albumID
    );

    @GET("shared-songs/")
    Call<List<Song>> allSharedSongs();

    @POST("shared-songs/activate/")
    Call<Song> getSharedSongByActivationCode(
            @Body ActivationCode activationCode
    );

    @DELETE("shared-songs/{id}/")
    Call<Void> deleteSharedSong(
            @Path("id") int id
    );

    @GET("library/songs/")
    @Headers("Content-Type: application/json")
    Call<List<Song>> getLibrarySongs();

    // Posts a SongBody and expects one back, mirroring the album library endpoint.
    @POST("library/songs/")
    @Headers("Content-Type: application/json")
    Call<SongBody> addToLibrary(@Body SongBody id);

}

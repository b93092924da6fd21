/*
 * Retrofit endpoints for genres: paged and full lists, a single genre by id, and the artists,
 * playlists and albums filed under one genre, each of those returned as a plain list rather than a
 * page.
 */
package com.zalsarix.musicalbead.controller.api.services;

import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Genre;
import com.zalsarix.musicalbead.model.dao.Playlist;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface GenreService {
    @GET("genres/?ordering=-created")
    Call<PaginatedResponse<Genre>> list(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("search") String search
    );

    @GET("genres/")
    Call<List<Genre>> all();

    // Takes a complete page URL that overrides the base path, so paging needs no offset or limit
    // from the caller.
    @GET
    Call<PaginatedResponse<Genre>> paginate(
            @Url String url
    );

    @GET("genres/{id}/")
    Call<Genre> get(
            @Path("id") int id
    );

    // Returns the whole list at once; no offset or limit is sent.
    @GET("genres/{id}/artists")
    Call<List<Artist>> getArtists(
            @Path("id") int id
    );

    @GET("genres/{id}/playlists")
    Call<List<Playlist>> getPlaylists(
            @Path("id") int id
    );

    @GET("genres/{id}/albums")
    Call<List<Album>> getAlbums(
            @Path("id") int id
    );
}

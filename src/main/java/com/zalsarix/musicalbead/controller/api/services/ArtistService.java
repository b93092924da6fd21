/*
 * Retrofit endpoints for browsing artists, shaped like the album endpoints: paged lists sorted
 * newest or most popular first, a full list, a single artist by id, and a paged list of one
 * artist's songs.
 */
package com.zalsarix.musicalbead.controller.api.services;

import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Song;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface ArtistService {
    @GET("artists/?ordering=-created")
    Call<PaginatedResponse<Artist>> list(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("search") String search
    );

    @GET("artists/?ordering=-popularity")
    Call<PaginatedResponse<Artist>> listByGenre(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("search") String search,
            @Query("genre") String genre
    );

    @GET("artists/")
    Call<List<Artist>> all();

    // With no path in the annotation, the given URL is used as it is and resolved against the base
    // URL when relative, so a page link can be followed without rebuilding offset and limit.
    @GET
    Call<PaginatedResponse<Artist>> paginate(
            @Url String url
    );

    @GET("artists/")
    Call<PaginatedResponse<Artist>> list(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @QueryMap Map<String, String> queries
    );

    @GET("artists/{id}/")
    Call<Artist> get(
            @Path("id") int id
    );

    // Because artist is an int it is always sent, and the fixed popularity ordering stays in front
    // of the appended parameters.
    @GET("songs/?ordering=-popularity")
    Call<PaginatedResponse<Song>> songList(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("artist") int artist
    );

}

/*
 * Retrofit endpoints for album data: each method becomes an HTTP request against the configured
 * base URL and returns an unsent Call that runs only on execute or enqueue. Lists come in
 * offset/limit pages, paginate follows a page URL as given, and the library methods read and add
 * the user's saved albums.
 */
package com.zalsarix.musicalbead.controller.api.services;

import com.zalsarix.musicalbead.model.api.AlbumBody;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.dao.Album;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface AlbumService {
    // The fixed ordering stays in the path, and offset, limit and search are appended after it; a
    // null search is dropped from the query.
    @GET("albums/?ordering=-created")
    Call<PaginatedResponse<Album>> list(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("search") String search
    );

    @GET("albums/?ordering=-popularity")
    Call<PaginatedResponse<Album>> listByGenre(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("search") String search,
            @Query("genre") String genre
    );

    @GET("albums/")
    Call<List<Album>> all();

    @GET
    Call<PaginatedResponse<Album>> paginate(
            @Url String url
    );

    // Overloads list by its third parameter: every map entry becomes a query pair, and Retrofit
    // rejects a null key or value.
    @GET("albums/")
    Call<PaginatedResponse<Album>> list(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @QueryMap Map<String, String> queries
    );

    @GET("albums/{id}/?ordering=-popularity")
    Call<Album> get(
            @Path("id") int id
    );

    @GET("library/albums/")
    @Headers("Content-Type: application/json")
    Call<List<Album>> getLibraryAlbum();

    @POST("library/albums/")
    @Headers("Content-Type: application/json")
    Call<AlbumBody> addToLibrary(@Body AlbumBody id);


}

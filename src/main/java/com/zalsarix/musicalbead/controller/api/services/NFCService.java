/*
 * Retrofit endpoints for NFC tags, each addressed by a string uid in the path: read or replace a
 * tag, register a new one, link an album, song or playlist to it, claim it with a code, request a
 * sample, and list the content tied to it. Tag collections come paged by offset and limit or in
 * full, and paginate follows a page URL directly.
 */
package com.zalsarix.musicalbead.controller.api.services;

import com.zalsarix.musicalbead.model.api.AuthCode;
import com.zalsarix.musicalbead.model.api.IntID;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.api.SampleResponse;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.PostNFC;
import com.zalsarix.musicalbead.model.dao.Song;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface NFCService {

    // The uid is URL-encoded into the path, so characters such as a slash are escaped rather than
    // adding segments.
    @GET("nfc/{uid}/")
    Call<NFC> get(
            @Path("uid") String uid
    );

    @PUT("nfc/{uid}/")
    Call<NFC> put(
            @Path("uid") String uid,
            @Body NFC nfc
    );

    // The three assign methods share one pattern: the body is only an IntID naming the item, and
    // the response is the linked item itself.
    @POST("nfc/{uid}/albums/")
    @Headers("Content-Type: application/json")
    Call<Album> assignAlbum(
            @Path("uid") String uid,
            @Body IntID id
    );

    @POST("nfc/{uid}/songs/")
    @Headers("Content-Type: application/json")
    Call<Song> assignSong(
            @Path("uid") String uid,
            @Body IntID id
    );

    @POST("nfc/{uid}/playlists/")
    @Headers("Content-Type: application/json")
    Call<Playlist> assignPlayList(
            @Path("uid") String uid,
            @Body IntID id
    );

    @POST("nfc/{uid}/own/")
    @Headers("Content-Type: application/json")
    Call<NFC> activateSong(
            @Path("uid") String uid,
            @Body AuthCode code
    );

    // No body parameter is declared, so Retrofit sends this POST with an empty body.
    @POST("nfc/{uid}/sample/")
    @Headers("Content-Type: application/json")
    Call<SampleResponse> sample(@Path("uid") String uid);

    @GET("nfc/")
    Call<PaginatedResponse<NFC>> list(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @QueryMap Map<String, String> queries
    );

    @GET("nfc/")
    Call<List<NFC>> all();

    @GET
    Call<PaginatedResponse<NFC>> paginate(
            @Url String url
    );

    @GET("nfc/{uid}/artists/")
    Call<List<Artist>> nfcArtists(
            @Path("uid") String uid
    );

    @GET("nfc/{uid}/albums/")
    Call<List<Album>> nfcAlbums(
            @Path("uid") String uid
    );

    @GET("nfc/{uid}/songs/")
    Call<List<Song>> nfcSongs(
            @Path("uid") String uid
    );

    @GET("nfc/{uid}/playlists/")
    Call<List<Playlist>> nfcPlaylist(
            @Path("uid") String uid
    );
    // Creates a tag from a PostNFC body; unlike the other writes, it has no uid in the path.
    @POST("nfc/")
    @Headers("Content-Type: application/json")
    Call<NFC> post(@Body PostNFC postNFC);


}

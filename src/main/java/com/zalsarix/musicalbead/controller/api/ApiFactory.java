/*
 * Produces Retrofit proxies for the app's REST service interfaces, all sharing one Gson setup and
 * the base URL from BuildConfig. Each getter calls createService, which builds a new OkHttpClient
 * with 120-second timeouts, the logging interceptor and MBApiInterceptor. It sets that client on
 * the shared Retrofit builder and builds a fresh Retrofit, so every call returns a new proxy on a
 * new client. Gson skips fields declared by RealmObject itself, reads tag lists from JSON string
 * arrays and parses dates through GsonDateDeSerializer.
 */
package com.zalsarix.musicalbead.controller.api;

import android.support.annotation.NonNull;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zalsarix.musicalbead.BuildConfig;
import com.zalsarix.musicalbead.controller.api.services.AlbumService;
import com.zalsarix.musicalbead.controller.api.services.ArtistService;
import com.zalsarix.musicalbead.controller.api.services.AuthService;
import com.zalsarix.musicalbead.controller.api.services.GenreService;
import com.zalsarix.musicalbead.controller.api.services.NFCService;
import com.zalsarix.musicalbead.controller.api.services.PlaylistService;
import com.zalsarix.musicalbead.controller.api.services.SongService;
import com.zalsarix.musicalbead.model.dao.Tag;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class for building services by interfaces
 *
 * @hide
 */
public class ApiFactory {

    public static final String API_BASE_URL = BuildConfig.BASE_URL;
    /**
     * Seconds; the same value is used for the connect, write and read timeouts.
     */
    private static final int TIMEOUT = 120;
    private static final int CONNECT_TIMEOUT = TIMEOUT;
    private static final int WRITE_TIMEOUT = TIMEOUT;
    private static final MBApiInterceptor mbApiInterceptor = new MBApiInterceptor();
    private static final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * The exact generic type RealmList<Tag> is the key the custom adapter is registered under, so
     * Gson applies the adapter only to values of that declared type.
     */
    private static final Type TOKEN = new TypeToken<RealmList<Tag>>() {

    }.getType();

    private static Retrofit sRetrofit;
    private static OkHttpClient sClient;

    /**
     * Declared before builder because static fields initialize in textual order, and builder
     * passes GSON to the converter factory.
     */
    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Skips only fields declared on RealmObject itself and not fields of its
                    // subclasses, so model data is still converted.
                    return f.getDeclaringClass().equals(RealmObject.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapter(TOKEN, new TypeAdapter<RealmList<Tag>>() {
                @Override
                public void write(JsonWriter out, RealmList<Tag> value) throws IOException {

                }

                @Override
                public RealmList<Tag> read(JsonReader in) throws IOException {
                    // Turns a JSON array of strings into Tag objects one by one, e.g.
                    // ["rock","jazz"] gives two tags; an object element makes nextString throw.
                    RealmList<Tag> list = new RealmList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(new Tag(in.nextString()));
                    }
                    in.endArray();
                    return list;
                }
            })
            .registerTypeAdapter(Date.class, new GsonDateDeSerializer())
            .create();

    static {
        // BODY logs the full headers and bodies of every request and response, in debug builds
        // only.
        httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * Shared and mutated: createService calls client() on it, so it keeps the most recently
     * created client. getRetrofit builds with that client, or with CLIENT if no service has been
     * created yet.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .client(CLIENT);

    /**
     * Create service by url
     *
     * @param apiClass service class
     * @return service as result
     *
     * @hide
     */
    public static <A> A createService(Class<A> apiClass) {

        // A new client for every call. Interceptors run in the order they are added, so the
        // request is logged as it was before MBApiInterceptor acts on it.
        sClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(mbApiInterceptor)
                .build();

        sRetrofit = builder
                .client(sClient)
                .build();

        return sRetrofit.create(apiClass);

    }

    public static SongService getSongService() {
        return createService(SongService.class);
    }

    @NonNull
    private static Retrofit getRetrofit() {
        return builder.build();
    }

    public static PlaylistService getPlaylistService() {
        return createService(PlaylistService.class);
    }

    public static GenreService getGenreService() {
        return createService(GenreService.class);
    }

    public static ArtistService getArtistService() {
        return createService(ArtistService.class);
    }

    public static AlbumService getAlbumService() {
        return createService(AlbumService.class);
    }

    public static NFCService getNFCService() {
        return createService(NFCService.class);
    }

    public static AuthService getAuthService() {
        return createService(AuthService.class);
    }
}

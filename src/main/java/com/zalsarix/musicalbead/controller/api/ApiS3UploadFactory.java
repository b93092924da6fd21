/*
 * Builds Retrofit proxies whose responses SimpleXML parses as XML, against the same base URL as
 * ApiFactory. Each createService call makes a new OkHttpClient with 120-second timeouts and only
 * the logging interceptor, without MBApiInterceptor. It swaps that client into the shared builder
 * and returns a proxy from a fresh Retrofit.
 */
package com.zalsarix.musicalbead.controller.api;

import com.zalsarix.musicalbead.controller.api.services.S3UploadService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ApiS3UploadFactory {
    private static final int TIMEOUT = 120;
    private static final int CONNECT_TIMEOUT = TIMEOUT;
    private static final int WRITE_TIMEOUT = TIMEOUT;
    private static final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static Retrofit sRetrofit;
    private static OkHttpClient sClient;

    static {
        // Set to BODY regardless of build type, so the full headers and bodies of these requests
        // and responses are logged.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(ApiFactory.API_BASE_URL)
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .client(CLIENT);

    /**
     * Create service by url
     *
     * @param apiClass service class
     * @return service as result
     */
    public static <A> A createService(Class<A> apiClass) {

        sClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build();

        // The shared builder keeps this client, and both static fields are overwritten on every
        // call.
        sRetrofit = builder
                .client(sClient)
                .build();

        return sRetrofit.create(apiClass);

    }

    public static S3UploadService getUploadService() {
        return createService(S3UploadService.class);
    }
}

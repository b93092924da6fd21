/*
 * Calls the app's Retrofit services directly against the local server. errorOf enqueues a call
 * with a callback that fails the test on success or on a transport failure and collects the
 * ErrorResponse from onError. It then waits on the main looper until that error arrives. The first
 * test checks how errors render as text, and the second uses synchronous execute to check counts
 * across offset pages and genre filters.
 */
package com.zalsarix.musicalbead;

import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.model.api.Login;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The API client against the local server: how MBCallback maps a failed call, and the paging
 * that the store lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void setUp() {
        Host.start();
    }

    private static ErrorResponse errorOf(Call<?> aCall) {
        final List<ErrorResponse> errors = new ArrayList<>();
        // The wildcard call cannot take a typed callback, so it is cast to Call<Object>; the body
        // is never read.
        @SuppressWarnings("unchecked")
        Call<Object> call = (Call<Object>) aCall;
        // Retrofit on Android delivers callbacks on the main thread, so they run only while
        // Host.await idles the main looper.
        call.enqueue(new MBCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response, Call<Object> call) {
                throw new AssertionError("expected an error");
            }

            @Override
            public void onError(ErrorResponse errorResponse, Call<Object> call) {
                errors.add(errorResponse);
            }

            @Override
            public void onFail(Throwable t, Call<Object> call) {
                throw new AssertionError(t);
            }
        });
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !errors.isEmpty();
            }
        });
        // Only the first error is returned, because the wait ends as soon as the list is
        // non-empty.
        return errors.get(0);
    }

    @Test
    public void serverErrorsReachTheUserAsTheirDetailOrFirstFieldError() {
        ErrorResponse detail = errorOf(ApiFactory.getAuthService().login(new Login("demo@app.example", "wrong")));
        assertEquals("Unable to log in with provided credentials.", detail.getDetail());
        // When a detail is present, toString gives it unchanged.
        assertEquals("Unable to log in with provided credentials.", detail.toString());

        User user = new User();
        user.setEmail("short@app.example");
        user.setPassword1("abc");
        user.setPassword2("abc");
        ErrorResponse validation = errorOf(ApiFactory.getAuthService().register(user));
        // A field validation error has no detail, and toString then gives the first field as
        // "name: message".
        assertNull(validation.getDetail());
        assertEquals("password1: This password is too short.", validation.toString());

        ErrorResponse unauthorized = errorOf(ApiFactory.getAuthService().me());
        assertEquals("Authentication credentials were not provided.", unauthorized.toString());
    }

    @Test
    public void storeListsPageThroughEveryAlbum() throws Exception {
        // The first two arguments are offset then limit: offsets 0 and 3 with limit 3 split the
        // four albums into 3 plus 1.
        PaginatedResponse<Album> first = ApiFactory.getAlbumService().list(0, 3, (String) null).execute().body();
        PaginatedResponse<Album> second = ApiFactory.getAlbumService().list(3, 3, (String) null).execute().body();
        assertEquals(4, first.getCount());
        assertEquals(3, first.getResults().size());
        assertEquals(1, second.getResults().size());
        assertEquals("Late Set", first.getResults().get(0).getName());

        // listByGenre takes two filter strings after offset and limit; either may be null, and
        // here each narrows the results to one and to two albums.
        PaginatedResponse<Album> found = ApiFactory.getAlbumService().listByGenre(0, 15, "LOW", null).execute().body();
        assertEquals(1, found.getCount());
        assertEquals("Low Water", found.getResults().get(0).getName());
        assertTrue(found.getResults().get(0).getSongs().size() > 0);
        PaginatedResponse<Album> jazz = ApiFactory.getAlbumService().listByGenre(0, 15, null, "Jazz").execute().body();
        assertEquals(2, jazz.getCount());
    }
}

/*
 * Creates and updates playlists in the local Realm store and mirrors them to the playlist service.
 * storePlaylist turns the picked icon into a path or URL, then either inserts a local playlist
 * with a negative id and posts it through createPlaylist and create, or saves the edits and sends
 * an update through updatePlaylist. A local image is first loaded into a file by S3Util and
 * uploaded in two steps: uploadFile asks the server for signed form data, and uploadToS3 posts the
 * file to S3. The resulting URL then goes to the server with the playlist. When the server
 * answers, updatePlaylistAndSync moves a local record and its song orders to the server's id. Both
 * the create and the update path end with SyncListener.onSyncEnd once the server request
 * completes, whether it succeeded or failed.
 */
package com.zalsarix.musicalbead.ui.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ApiS3UploadFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.controller.util.S3Util;
import com.zalsarix.musicalbead.model.api.AccessDataBody;
import com.zalsarix.musicalbead.model.api.AccessDataResponse;
import com.zalsarix.musicalbead.model.api.ConfirmUploadBody;
import com.zalsarix.musicalbead.model.api.CreatePlaylist;
import com.zalsarix.musicalbead.model.api.CreatePlaylistResponse;
import com.zalsarix.musicalbead.model.api.UploadAttachmentResponse;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.model.dao.User;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Static helpers only; playlist state lives in the default Realm instance, which each method opens
 * and closes for itself.
 */
public final class PlaylistUtil {

    private final static String TAG = "Playlist";

    /**
     * Inserts a playlist owned by ownerId and marked as in the library, in one write transaction.
     * The local path becomes both its local and its displayed image. The id is one below the
     * smallest stored id, or -1 when no stored id is negative. For example, ids {-3, 5} give -4,
     * while ids {2, 7} or an empty table give -1, because min returns null and minId stays 0.
     */
    public static Playlist createPlaylist(String aName, String localFilePath, int ownerId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        int minId = 0;
        Number number = realm.where(Playlist.class).min("id");
        if (number != null) {
            minId = number.intValue();
        }

        // Local-only playlists get negative ids until the server assigns a real one
        if (minId >= 0) {
            minId = -1;
        } else {
            minId -= 1;
        }
        Playlist playlist = realm.createObject(Playlist.class, minId);
        playlist.setOwner(ownerId);
        playlist.setInLibrary(true);
        playlist.setName(aName);
        playlist.setLocalImage(localFilePath);
        playlist.setImage(localFilePath);
        // The save time is carried over to the server-id copy in updatePlaylistAndSync.
        playlist.setLastSaved(new Date());
        realm.commitTransaction();
        realm.close();
        return playlist;
    }

    /**
     * Saves the owner and, if given, the name and a new image locally, then updates the server. A
     * local image path is first loaded through Glide and uploaded to S3, and on success the
     * playlist image becomes the S3 URL.
     */
    public static Playlist updatePlaylist(final int playlistId, String aName, String localFilePath, int ownerId, final Context aContext, final PlaylistUtil.SyncListener aListener) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The playlist must already be stored: findFirst yields null for an unknown id, and the
        // next lines read from the result.
        Playlist playlist = realm.where(Playlist.class).equalTo("id", playlistId).findFirst();
        playlist.getImage();
        playlist.setOwner(ownerId);
        // An empty name keeps the current name, and an empty path the current image.
        if (!TextUtils.isEmpty(aName)) {
            playlist.setName(aName);
        }
        if (!TextUtils.isEmpty(localFilePath)) {
            playlist.setLocalImage(localFilePath);
            playlist.setImage(localFilePath);
        }
        realm.copyToRealmOrUpdate(playlist);
        realm.commitTransaction();
        realm.close();

        // Only a non-empty value that does not begin with http counts as a local image to upload.
        // A path such as /data/img.jpg is uploaded, while a URL is taken as already hosted and
        // goes straight to the sync.
        boolean isStillHasImage = !localFilePath.startsWith("http") && !localFilePath.startsWith("https")
                && !TextUtils.isEmpty(localFilePath);

        if(isStillHasImage) {
            // S3Util copies the image into a file under a new timestamped name. Every outcome,
            // including a null file, a failed load and a failed upload, still ends in
            // syncPlaylistToServer, so the listener is always notified.
            S3Util.getBitmapFileByGlide(aContext, localFilePath, createFileName(), new S3Util.GlideLoadImageBitmap() {
                @Override
                public void onLoadBitmapCompleted(File aFile) {
                    if (aFile != null) {
                        uploadFile(playlistId, aFile.getName(), aFile, new UploadListener() {
                            @Override
                            public void onSuccessful(int aPlaylistId, String aS3FileUrl) {
                                MBLog.e(TAG, "Upload image to S3 flows successful: " + aPlaylistId + " :: " + aS3FileUrl);
                                // A new Realm instance is opened because the outer one was already
                                // closed when updatePlaylist returned control.
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                Playlist playlist =  realm.where(Playlist.class).equalTo("id", playlistId).findFirst();
                                // Only the displayed image switches to the S3 URL; localImage
                                // keeps the device path.
                                playlist.setImage(aS3FileUrl);
                                realm.copyToRealmOrUpdate(playlist);
                                realm.commitTransaction();
                                realm.close();
                                // The update below carries no image, so the server is told of
                                // the new one here.
                                confirmUploadToS3(playlistId, aS3FileUrl, null);
                                syncPlaylistToServer(playlistId, aListener);
                            }

                            @Override
                            public void onFailed(int aPlaylistId) {
                                MBLog.e(TAG, "Upload image to S3 flows failed: " + aPlaylistId);
                                syncPlaylistToServer(playlistId, aListener);
                            }
                        });

                    } else {
                        // No file to upload: the rest of the playlist is still synced.
                        syncPlaylistToServer(playlistId, aListener);
                    }
                }

                @Override
                public void onLoadBitmapFailed(String aMessage) {
                    MBLog.e("AWS.S3", "Glide Load Bitmap Failed: " + aMessage);
                    syncPlaylistToServer(playlistId, aListener);
                }
            });
        } else {
            syncPlaylistToServer(playlistId, aListener);
        }

        return playlist;
    }


    /**
     * Copies the content behind the URI into a new JPEG_<yyyyMMdd_HHmmss>_ temp file in the app's
     * images directory and returns its absolute path. It returns null when opening, creating or
     * copying throws an IOException. createTempFile inserts a unique part between prefix and
     * suffix, so two calls in the same second still get separate files.
     */
    public static String writeImage(Uri aIconUri, Context activity){
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = MBApplication.with().getImagesDir();
        try {
            File image = File.createTempFile(imageFileName, ".jpg", storageDir);
            InputStream is = activity.getContentResolver().openInputStream(aIconUri);
            int bufferLength;

            BufferedInputStream input = new BufferedInputStream(is);
            OutputStream os = new FileOutputStream(image);
            byte[] buffer = new byte[2048];
            // Copies 2048 bytes at a time until read reports the end of the stream with -1.
            while ((bufferLength = input.read(buffer)) > 0){
                os.write(buffer, 0, bufferLength);
            }
            os.flush();
            os.close();
            input.close();
            MBLog.i("Pick.Image", "writeImage at " + image.getAbsolutePath());
            return image.getAbsolutePath();
        } catch (IOException e){
            MBLog.e("Pick.Image", "writeImage", e);
        }
        return null;

    }

    /**
     * Entry point for saving a playlist from the UI: a playlistId of 0 creates a new playlist, and
     * any other id updates that one. The icon URI becomes an image string first, and a null URI
     * gives an empty string, which on update keeps the old image.
     */
    public static Playlist storePlaylist(String aName, Uri aIconUri, int playlistId, Context aActivity, SyncListener aListener) {
        String image = "";
        if (aIconUri != null) {
            // http and https URIs are kept as text, so they are never uploaded again.
            if ("http".equalsIgnoreCase(aIconUri.getScheme()) || "https".equalsIgnoreCase(aIconUri.getScheme())) {
                image = aIconUri.toString();
            } else {
                image = S3Util.getImagePathByUri(aActivity, aIconUri);
                // When S3Util cannot map the URI to a file path, the content is copied with
                // writeImage. If that also fails, the URI's encoded path is used as is.
                if (image == null) {
                    String writePath = writeImage(aIconUri, aActivity);
                    if (writePath == null) {
                        image = aIconUri.getEncodedPath();
                    } else {
                        image = writePath;
                    }
                }
            }

        }

        // The logged-in user's id becomes the owner of both new and updated playlists.
        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
        if (playlistId == 0) {
            // The local record is made first so it can be returned at once, while the upload and
            // the server create finish through callbacks.
            Playlist playlist =  createPlaylist(aName, image, loggedUser.getId());

            createPlaylist(playlist, aActivity, aListener);
            return playlist;
        } else {
            return updatePlaylist(playlistId, aName, image, loggedUser.getId(), aActivity, aListener);
        }

    }

    /**
     * Uploads the new playlist's image, if it can be loaded, then posts the playlist. A null file,
     * a failed load or a failed upload still creates the playlist on the server, only without an
     * image URL.
     */
    private static void createPlaylist(final Playlist aPlaylist, Context aContext, final PlaylistUtil.SyncListener aListener) {

        S3Util.getBitmapFileByGlide(aContext, aPlaylist.getImage(), createFileName(), new S3Util.GlideLoadImageBitmap() {
            @Override
            public void onLoadBitmapCompleted(File aFile) {
                if (aFile != null) {
                    uploadFile(aPlaylist.getId(), aFile.getName(), aFile, new UploadListener() {
                        @Override
                        public void onSuccessful(int aPlaylistId, String aS3FileUrl) {
                            MBLog.e(TAG, "Upload image to S3 flows successful: " + aPlaylistId + " :: " + aS3FileUrl);
                            create(aS3FileUrl, aPlaylist, aListener);
                        }

                        @Override
                        public void onFailed(int aPlaylistId) {
                            MBLog.e(TAG, "Upload image to S3 flows failed: " + aPlaylistId);
                            create("", aPlaylist, aListener);
                        }
                    });
                } else {
                    create("", aPlaylist, aListener);
                }
            }

            @Override
            public void onLoadBitmapFailed(String aMessage) {
                MBLog.e("AWS.S3", "Glide Load Bitmap Failed: " + aMessage);
                create("", aPlaylist, aListener);
            }
        });
    }

    /**
     * Posts the playlist's name, its song ids in stored order and, when url is non-empty, the
     * image URL. The listener is called on success, on a server error and on a network failure
     * alike, and here it is called without a null check, so it must not be null.
     */
    private static void create(String url, final Playlist aPlaylist, final SyncListener aListener) {
        Realm realm = Realm.getDefaultInstance();
        // Orders are read sorted so the list sent matches the stored order. For example, orders 0,
        // 1 and 2 on songs 7, 3 and 9 send [7, 3, 9].
        RealmResults<SongOrder> songOrders = realm.where(SongOrder.class)
                .equalTo("itemId", aPlaylist.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAllSorted("order", Sort.ASCENDING);
        List<Integer> songs = new ArrayList<>();
        for (int i=0; i < songOrders.size(); i++) {
            SongOrder order = songOrders.get(i);
            songs.add(order.getSongId());
        }
        // The ids are copied into a plain list before closing, since results from a closed Realm
        // can no longer be read.
        realm.close();



        CreatePlaylist createPlaylist = new CreatePlaylist();
        createPlaylist.setName(aPlaylist.getName());
        createPlaylist.setSongs(songs);
        if (!TextUtils.isEmpty(url)) {
            createPlaylist.setImageUrl(url);
        }


        Call<CreatePlaylistResponse> createCall = ApiFactory.getPlaylistService().create(createPlaylist);
        createCall.enqueue(new MBCallback<CreatePlaylistResponse>() {
            @Override
            public void onSuccess(Response<CreatePlaylistResponse> response, Call<CreatePlaylistResponse> call) {
                // The local store takes the server's id before onSyncEnd fires.
                updatePlaylistAndSync(response.body(), aPlaylist);
                aListener.onSyncEnd();
            }

            @Override
            public void onError(ErrorResponse errorResponse, Call<CreatePlaylistResponse> call) {
                aListener.onSyncEnd();
            }

            @Override
            public void onFail(Throwable t, Call<CreatePlaylistResponse> call) {
                aListener.onSyncEnd();
            }
        });
    }


    /**
     * Merges a server reply into the store. When no playlist holds the reply's id yet, it builds
     * one under that id. The image, owner, description and name come from the reply; the local
     * image, save time, library flag and songs come from the local record. It also repoints the
     * song orders and songs to the new record. When a playlist with the reply's id already exists,
     * it is only saved again and none of the reply's fields are applied.
     */
    private static void updatePlaylistAndSync(CreatePlaylistResponse playlist, final Playlist localPlaylist) {

        Realm realm = Realm.getDefaultInstance();
        Playlist copyPlaylist = realm.where(Playlist.class).equalTo("id", playlist.getId()).findFirst();
        realm.beginTransaction();
        if (copyPlaylist == null) {
            // Move the local playlist and its song orders to the id assigned by the server
            RealmResults<SongOrder> songOrders = realm.where(SongOrder.class)
                    .equalTo("itemId", localPlaylist.getId())
                    .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                    .findAllSorted("order", Sort.ASCENDING);
            for (SongOrder order : songOrders) {
                order.setItemId(playlist.getId());
            }
            // createObject with a primary key is reached only when no playlist holds that key, as
            // checked above.
            copyPlaylist = realm.createObject(Playlist.class, playlist.getId());
            copyPlaylist.setImage(playlist.getImage());
            copyPlaylist.setLocalImage(localPlaylist.getLocalImage());
            copyPlaylist.setOwner(playlist.getOwner());
            copyPlaylist.setDescription(playlist.getDescription());
            copyPlaylist.setName(playlist.getName());
            copyPlaylist.setLastSaved(localPlaylist.getLastSaved());
            copyPlaylist.setInLibrary(localPlaylist.isInLibrary());
            // Each song drops its link to the old id and gains one to the new record, keeping both
            // sides of the relation in step.
            for (Song song : localPlaylist.getSongs()) {
                song.removePlaylist(localPlaylist.getId());
                song.addPlaylist(copyPlaylist);
            }

            copyPlaylist.setSongs(localPlaylist.getSongs());

            // After this delete the playlist is reachable only under the server's id, so a caller
            // holding the old id must look it up again.
            if (localPlaylist.getId() != copyPlaylist.getId()) {
                localPlaylist.deleteFromRealm();
            }

        }

        realm.copyToRealmOrUpdate(copyPlaylist);
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Makes the songs, in their order, the playlist's songs and song orders. Must run in a write
     * transaction of the given Realm.
     */
    public static void writeOrder(Realm aRealm, Playlist aPlaylist, List<Song> aSongs) {
        // The copy matters when aSongs is the playlist's own song list, which is cleared below.
        List<Song> songs = new ArrayList<>(aSongs);
        // Old orders are deleted rather than updated, so a shorter list leaves no stale entries.
        // Orders restart at 0, so three songs get 0, 1 and 2.
        aRealm.where(SongOrder.class).equalTo("itemId", aPlaylist.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST).findAll().deleteAllFromRealm();
        aPlaylist.getSongs().clear();
        for (int i = 0; i < songs.size(); i++) {
            aPlaylist.getSongs().add(songs.get(i));
            SongOrder order = aRealm.createObject(SongOrder.class);
            order.setItemId(aPlaylist.getId());
            order.setSongId(songs.get(i).getId());
            order.setItemType(SongOrder.ITEM_TYPE_PLAYLIST);
            order.setOrder(i);
        }
    }

    /**
     * Sends the stored playlist's id, name and ordered song ids to the server as an update;
     * aListener may be null. On success the listener is notified before the reply is merged by
     * updatePlaylistAndSync, the reverse of the order in create.
     */
    public static void syncPlaylistToServer(int aPlaylistId, final @Nullable PlaylistUtil.SyncListener aListener) {

        Realm realm = Realm.getDefaultInstance();
        final Playlist playlist =  realm.where(Playlist.class).equalTo("id", aPlaylistId).findFirst();

        RealmResults<SongOrder> songOrders = realm.where(SongOrder.class)
                .equalTo("itemId", playlist.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAllSorted("order", Sort.ASCENDING);
        List<Integer> songs = new ArrayList<>();
        for (int i=0; i < songOrders.size(); i++) {
            SongOrder order = songOrders.get(i);
            songs.add(order.getSongId());
        }
        realm.close();


        final CreatePlaylistResponse createPlaylist = new CreatePlaylistResponse();
        createPlaylist.setId(playlist.getId());
        createPlaylist.setName(playlist.getName());
        if (playlist.getImage() != null && !playlist.getImage().startsWith("http")
                && !playlist.getImage().startsWith("https")) {

        }

        createPlaylist.setSongs(songs);

        // The same response type serves as the body here, and its id also selects the playlist to
        // update.
        Call<CreatePlaylistResponse> createCall = ApiFactory.getPlaylistService().update(createPlaylist.getId(), createPlaylist);
        createCall.enqueue(new MBCallback<CreatePlaylistResponse>() {
            @Override
            public void onSuccess(Response<CreatePlaylistResponse> response, Call<CreatePlaylistResponse> call) {
                if (aListener != null) {
                    aListener.onSyncEnd();
                }
                updatePlaylistAndSync(response.body(), playlist);

                MBLog.i("de", "Synced");
            }

            @Override
            public void onError(ErrorResponse errorResponse, Call<CreatePlaylistResponse> call) {
                if (aListener != null) {
                    aListener.onSyncEnd();
                }
            }

            @Override
            public void onFail(Throwable t, Call<CreatePlaylistResponse> call) {
                if (aListener != null) {
                    aListener.onSyncEnd();
                }
            }
        });
    }

    /**
     * Names the upload after the current time in whole seconds. For example, 1234567 ms gives
     * 1234.jpg, so two calls in the same second produce the same name.
     */
    private static String createFileName() {
        return String.valueOf(System.currentTimeMillis() / 1000) + ".jpg";
    }


    /**
     * First upload step: asks the playlist service for signed S3 form data for this file name,
     * then hands that data to uploadToS3. The listener may be null. It gets onFailed here on a
     * server error or a network failure, and later either outcome from uploadToS3.
     */
    public static void uploadFile(final int aPlaylistId, final String aFileName, final File aImage, final UploadListener aListener) {
        AccessDataBody body = new AccessDataBody();
        body.setFilename(aFileName);
        Call<AccessDataResponse> call = ApiFactory.getPlaylistService().getAccessDataToUploadMedia(body);
        call.enqueue(new MBCallback<AccessDataResponse>() {
            @Override
            public void onSuccess(Response<AccessDataResponse> aResponse, Call<AccessDataResponse> aCall) {
                AccessDataResponse accessData = aResponse.body();
                MBLog.i(TAG, " === Get Access Data successful: " + accessData.getKey());
                uploadToS3(aPlaylistId, aFileName, aImage, accessData, aListener);

            }

            @Override
            public void onError(ErrorResponse aErrorResponse, Call<AccessDataResponse> aCall) {
                MBLog.e(TAG, " === Get Access Data error");
                if (aListener != null) {
                    aListener.onFailed(aPlaylistId);
                }
            }

            @Override
            public void onFail(Throwable aThrowable, Call<AccessDataResponse> aCall) {
                MBLog.e(TAG, " === Get Access Data error");
                if (aListener != null) {
                    aListener.onFailed(aPlaylistId);
                }
            }
        });
    }

    /**
     * Posts the file to the access data's form action as a multipart form built from the signed
     * fields the server returned. The security token part is built only when the server sent a
     * non-empty token; otherwise null is passed in its place.
     */
    private static void uploadToS3(final int aPlaylistId, final String aFileName, final File aImage,final AccessDataResponse aAccessData, final UploadListener aListener) {
        String securityToken;
        if (aAccessData.getxAmzSecurityToken() != null) {
            securityToken = aAccessData.getxAmzSecurityToken();
        } else {
            securityToken = "";
        }
        MultipartBody.Part securityTokenFormData = null;
        if (!TextUtils.isEmpty(securityToken)) {
            securityTokenFormData = MultipartBody.Part.createFormData("x-amz-security-token", securityToken);
        }

        // The whole file is the body of the File part, sent under aFileName.
        RequestBody imageBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), aImage);

        Call<UploadAttachmentResponse> call = ApiS3UploadFactory.getUploadService().uploadFile(aAccessData.getFormAction(),
                MultipartBody.Part.createFormData("key", aAccessData.getKey()),
                securityTokenFormData,
                MultipartBody.Part.createFormData("acl", aAccessData.getAcl()),
                MultipartBody.Part.createFormData("success_action_status", aAccessData.getSuccessActionStatus().toString()),
                MultipartBody.Part.createFormData("x-amz-credential", aAccessData.getxAmzCredential()),
                MultipartBody.Part.createFormData("x-amz-algorithm", aAccessData.getxAmzAlgorithm()),
                MultipartBody.Part.createFormData("x-amz-date", aAccessData.getxAmzDate()),
                MultipartBody.Part.createFormData("policy", aAccessData.getPolicy()),
                MultipartBody.Part.createFormData("x-amz-signature", aAccessData.getxAmzSignature()),
                MultipartBody.Part.createFormData("Content-Disposition", aAccessData.getContentDisposition()),
                MultipartBody.Part.createFormData("File", aFileName, imageBody));
        call.enqueue(new MBCallback<UploadAttachmentResponse>() {
            @Override
            public void onSuccess(Response<UploadAttachmentResponse> aResponse, Call<UploadAttachmentResponse> aCall) {
                // The location in the S3 reply is the URL handed on as the playlist image.
                final String location = aResponse.body().getLocation();
                MBLog.i(TAG, " === Upload file to S3 successful: " + location);
                if (aListener != null) {
                    aListener.onSuccessful(aPlaylistId, location);
                }
            }

            @Override
            public void onError(ErrorResponse aErrorResponse, Call<UploadAttachmentResponse> aCall) {
                MBLog.e(TAG, " === Upload file to S3 error");
                if (aListener != null) {
                    aListener.onFailed(aPlaylistId);
                }
            }

            @Override
            public void onFail(Throwable aThrowable, Call<UploadAttachmentResponse> aCall) {
                MBLog.e(TAG, " === Upload file to S3 error");
                if (aListener != null) {
                    aListener.onFailed(aPlaylistId);
                }
            }
        });

    }


    /**
     * Tells the playlist service which uploaded file URL belongs to this playlist. Its one caller,
     * in updatePlaylist, passes a null listener, so the outcome is only logged.
     */
    private static void confirmUploadToS3(final int aPlaylistId, final String aFileUrl, final UploadListener aListener) {

        ConfirmUploadBody body = new ConfirmUploadBody();
        body.setFile(aFileUrl);
        Call<Void> call = ApiFactory.getPlaylistService().confirmUploadedMedia(aPlaylistId, body);
        call.enqueue(new MBCallback<Void>() {
            @Override
            public void onSuccess(Response<Void> aResponse, Call<Void> aCall) {
                MBLog.i(TAG, " === Confirm upload successful ");
                if (aListener != null) {
                    aListener.onSuccessful(aPlaylistId, aFileUrl);
                }
            }

            @Override
            public void onError(ErrorResponse aErrorResponse, Call<Void> aCall) {
                MBLog.e(TAG, " === Confirm upload error");
                if (aListener != null) {
                    aListener.onFailed(aPlaylistId);
                }
            }

            @Override
            public void onFail(Throwable aThrowable, Call<Void> aCall) {
                MBLog.e(TAG, " === Confirm upload error");
                if (aListener != null) {
                    aListener.onFailed(aPlaylistId);
                }
            }
        });
    }

    /**
     * Reports an upload's outcome; the int passed back is the playlist id given to uploadFile.
     */
    public interface UploadListener {
        void onSuccessful(int aFileId, String aS3FileUrl);
        void onFailed(int aFileId);
    }


    /**
     * Called once when a create or update request ends, whatever its outcome.
     */
    public interface SyncListener {
        void onSyncEnd();
    }


}

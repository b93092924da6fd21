/*
 * Downloads genres, artists, albums, songs and playlists from the API in one background pass and
 * stores them in the default Realm, then marks start-up as processed and sends ACTION_DONE as a
 * local broadcast. onHandleIntent runs all five requests synchronously first. It then saves in a
 * fixed order: genres, artists, albums, playlists, songs. Each later step looks up objects saved
 * by earlier steps by id in order to link to them. The Realm instance lives in a field shared by
 * the save helpers and is open only while onHandleIntent runs. Artist album lists and album and
 * playlist song lists are emptied on save and rebuilt by the later steps.
 */
package com.zalsarix.musicalbead.controller.api;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.controller.api.services.AlbumService;
import com.zalsarix.musicalbead.controller.api.services.ArtistService;
import com.zalsarix.musicalbead.controller.api.services.GenreService;
import com.zalsarix.musicalbead.controller.api.services.PlaylistService;
import com.zalsarix.musicalbead.controller.api.services.SongService;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Genre;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class InitialLoaderService extends IntentService {

	public static final String ACTION_DONE = "loading.done";
	public static final int MAX_POPULAR_PLAYLIST = 3;
	public static final int MAX_POPULAR_COUNT = 3;
	public static final int MAX_POPULAR_ARTIST = 3;
	/**
	 * Opened at the start of each onHandleIntent and closed in its finally block; the save helpers
	 * rely on it being open.
	 */
	private Realm mRealm;
	private static final String TAG = "InitialLoader";
    private static final String INDENT = ">>> ";

	public InitialLoaderService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		MBLog.i(TAG, "----- onHandleIntent -----");
		mRealm = Realm.getDefaultInstance();

		GenreService genreService = ApiFactory.getGenreService();
		ArtistService artistService = ApiFactory.getArtistService();
		AlbumService albumService = ApiFactory.getAlbumService();
		SongService songService = ApiFactory.getSongService();
		PlaylistService playlistService = ApiFactory.getPlaylistService();

		// If any of the five execute calls throws, nothing is saved, the start flag is not set and
		// no broadcast is sent; the error is only logged.
		try {
			Response<List<Genre>> genreListResponse = genreService.all().execute();
			Response<List<Artist>> artistListResponse = artistService.all().execute();
			Response<List<Album>> albumListResponse = albumService.all().execute();
			Response<List<Song>> songListResponse = songService.all().execute();
			Response<List<Playlist>> playListResponse = playlistService.all().execute();
			// A response that is not successful is skipped silently, and the load still counts as
			// finished below.
			if (genreListResponse.isSuccessful()) {
				List<Genre> genres = genreListResponse.body();
				mRealm.beginTransaction();
				mRealm.copyToRealmOrUpdate(genres);
				mRealm.commitTransaction();
			}
			if (artistListResponse.isSuccessful()) {
                List<Artist> artistList = artistListResponse.body();
                saveArtists(artistList);
			}
            if (albumListResponse.isSuccessful()) {
                List<Album> albumList = albumListResponse.body();
                saveAlbums(albumList);
            }
            if (playListResponse.isSuccessful()) {
                List<Playlist> playList = playListResponse.body();
                savePlaylists(playList);
            }
            // Songs go last because saveSongs links each song to albums, playlists and an artist
            // that must already be stored.
            if (songListResponse.isSuccessful()) {
                List<Song> songList = songListResponse.body();
                saveSongs(songList);
            }
            MBApplication.with().setStartProcessed(true);
            // Listeners registered with LocalBroadcastManager for ACTION_DONE learn here that the
            // initial load has ended.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DONE));
        } catch (IOException e) {
            Log.e(TAG, "onHandleIntent", e);
        } finally {
            mRealm.close();
        }
    }

    /**
     * Saves each song in its own transaction. It builds a fresh object from the server's file, id,
     * name and description. It carries over owner ids, local path and opened date from the stored
     * copy, so a reload keeps that local state. Links are resolved against stored objects only: a
     * song whose albums are 1 and 2, with only album 1 stored, ends up linked to album 1, and
     * album 1's song list gains the song.
     */
    private void saveSongs(List<Song> items) {
        MBLog.i(TAG, "saveSongs");
        for (Song song: items) {
            MBLog.i(TAG, "----- Song -----");

            MBLog.i(TAG, INDENT + song.getName());
            MBLog.i(TAG, INDENT + song.getFile());
            mRealm.beginTransaction();
            Song realmSong = new Song();
            realmSong.setFile(song.getFile());
            realmSong.setId(song.getId());
            realmSong.setName(song.getName());
            realmSong.setDescription(song.getDescription());
            // Read before the update so that the device-side fields survive the overwrite below.
            Song songInRealm = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
            if (songInRealm != null) {
                realmSong.setOwnerIds(songInRealm.getOwnerIds());
                realmSong.setLocalPath(songInRealm.getLocalPath());
                realmSong.setOpenedDate(songInRealm.getOpenedDate());
            }
            // The artist stays unset when the server gives none or when its id is not stored.
            if (song.getArtist() != null) {
                Artist songArtist = mRealm.where(Artist.class).equalTo("id", song.getArtist().getId()).findFirst();
                if (songArtist != null) {
                    realmSong.setArtist(songArtist);
                }
            }
            RealmList<Album> downloadedSongAlbum = new RealmList<>();
            RealmList<Playlist> downloadedSongPlaylist = new RealmList<>();
            for (Album album: song.getAlbums()) {
                Album realmAlbum = mRealm.where(Album.class).equalTo("id", album.getId()).findFirst();
                // An album that is not stored locally is left out of the song's links.
                if (realmAlbum == null) {
                    continue;
                }
                downloadedSongAlbum.add(realmAlbum);
                realmAlbum.getSongs().add(realmSong);
            }
            // Playlist links follow the same rule as albums; savePlaylists emptied these song
            // lists, so they are refilled here.
            for (Playlist playlist: song.getPlaylists()) {
                Playlist realmPlaylist = mRealm.where(Playlist.class).equalTo("id", playlist.getId()).findFirst();
                if (realmPlaylist == null) {
                    continue;
                }
                downloadedSongPlaylist.add(realmPlaylist);
                realmPlaylist.getSongs().add(realmSong);
            }
            realmSong.setAlbums(downloadedSongAlbum);
            realmSong.setPlaylists(downloadedSongPlaylist);
            mRealm.copyToRealmOrUpdate(realmSong);
            mRealm.commitTransaction();
        }
    }

    /**
     * Prepares every playlist in memory, then writes the whole list in one transaction. Genres are
     * swapped for the stored Genre objects with the same id, and stored owner ids are kept. The
     * song list is emptied so that saveSongs can refill it with stored songs.
     */
    private void savePlaylists(List<Playlist> items) {
        MBLog.i(TAG, "savePlaylists");
		for (Playlist playlist: items) {
            MBLog.i(TAG, "----- Playlist -----");
			MBLog.i(TAG, INDENT + playlist.getName());
            if (playlist.getSongs() != null) {
                MBLog.i(TAG, INDENT + "Songs: " + playlist.getSongs().size());
            }
            else {
                MBLog.i(TAG, INDENT + "Songs: 0");
            }
			RealmList<Genre> playlistGenres = new RealmList<>();
			for (Genre genre: playlist.getGenres()) {
				// Relies on genres having been saved first in onHandleIntent.
				Genre orderGenre = mRealm.where(Genre.class).equalTo("id", genre.getId()).findFirst();
				playlistGenres.add(orderGenre);
			}

			// Keep the owners already stored locally for this playlist
			Playlist playlistInRealm = mRealm.where(Playlist.class).equalTo("id", playlist.getId()).findFirst();
			if (playlistInRealm != null) {
				playlist.setOwnerIds(playlistInRealm.getOwnerIds());
			}
			playlist.setGenres(playlistGenres);
            if (playlist.getSongs() != null) {
                playlist.getSongs().clear();
            }
        }
		mRealm.beginTransaction();
		mRealm.copyToRealmOrUpdate(items);
		mRealm.commitTransaction();
    }

    /**
     * Saves each album in its own transaction. It keeps stored owner ids, replaces genres and
     * artist with the stored objects of the same id, and empties the song list for saveSongs to
     * refill.
     */
    private void saveAlbums(List<Album> items) {
        MBLog.i(TAG, "saveAlbums");

		for (Album album: items) {
            MBLog.i(TAG, "----- AlbumBody -----");
			MBLog.i(TAG, INDENT + album.getId() + " - " + album.getName());

			// Read before the transaction opens; when the album is already stored, its owner ids
			// replace those sent by the server.
			Album albumInRealm = mRealm.where(Album.class).equalTo("id", album.getId()).findFirst();
			if (albumInRealm != null) {
				album.setOwnerIds(albumInRealm.getOwnerIds());
			}

			mRealm.beginTransaction();
			RealmList<Genre> orderGenres = new RealmList<>();
			for (Genre genre: album.getGenres()) {
				Genre orderGenre = mRealm.where(Genre.class).equalTo("id", genre.getId()).findFirst();
				orderGenres.add(orderGenre);
			}
			album.setGenres(orderGenres);
            album.getSongs().clear();
            Artist artist = album.getArtist() == null ? null
                    : mRealm.where(Artist.class).equalTo("id", album.getArtist().getId()).findFirst();
            album.setArtist(artist);
            // Rebuilds the artist's album list, which saveArtists emptied earlier in the same
            // load. An album whose artist is not stored keeps no artist.
            if (artist != null) {
                artist.getAlbums().add(album);
            }
            mRealm.copyToRealmOrUpdate(album);
			mRealm.commitTransaction();

        }
    }

    /**
     * Prepares every artist in memory and writes them all in one transaction, with genres replaced
     * by the stored Genre objects of the same id. The album list is emptied before the write, so
     * each stored artist loses its album links until saveAlbums adds them back one by one.
     */
    private void saveArtists(List<Artist> items) {
        MBLog.i(TAG, "saveArtists");
		for (Artist artist: items) {
            MBLog.i(TAG, "----- Artist -----");
			MBLog.i(TAG, "" + artist.getName());
            if (artist.getAlbums() != null) {
                MBLog.i(TAG, "Albums: " + artist.getAlbums().size());
            }
            else {
                MBLog.i(TAG, "Albums: 0");
            }
			RealmList<Genre> artistGenres = new RealmList<>();
			for (Genre genre: artist.getGenres()) {
				Genre orderGenre = mRealm.where(Genre.class).equalTo("id", genre.getId()).findFirst();
				artistGenres.add(orderGenre);
			}
			artist.setGenres(artistGenres);
            if (artist.getAlbums() != null) {
                artist.getAlbums().clear();
            }
        }
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(items);
        mRealm.commitTransaction();
    }
}

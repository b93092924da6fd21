/*
 * Provides helpers for two kinds of comma-separated user lists and for gathering songs reachable
 * from an NFC record. Owner lists hold plain user ids, such as "a,b". Sample lists hold
 * "userId:timestamp" entries. isOwner and isSampleUser answer membership, and the concat and
 * exclude methods call them to decide whether to return a changed list or the input unchanged.
 * getAllSongsFromNfc looks up the NFC's albums, playlists and artists in Realm and collects their
 * songs, together with the directly attached ones, into one map keyed by song id.
 */
package com.zalsarix.musicalbead.ui.util;

import android.util.Log;

import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BeadUtil {
  /**
   * ITEM_DELIMITER separates entries in both kinds of list; SAMPLE_DELIMITER separates the user id
   * from the timestamp inside one sample entry.
   */
  private static final String ITEM_DELIMITER = ",";
  private static final String SAMPLE_DELIMITER = ":";

  /**
   * A sampleAt of zero or less means no start time is known, which is what getSampleAt returns on
   * a miss, so such a sample never counts as expired. Both values are in milliseconds. Example:
   * sampleAt 1000, duration 500, now 1600 gives passed 600, which is at least 500, so the result
   * is true.
   */
  public static boolean isSampleExpired(long sampleAt, long aDuration) {
    if (sampleAt <= 0) {
      return false;
    }

    long passed = System.currentTimeMillis() - sampleAt;

    return passed >= aDuration;
  }

  /**
   * Sources are read in order: direct songs, albums, playlists, then artists. concatSongs skips
   * ids already in the map, so each song id appears once. Every wrapper carries the NFC's image,
   * name and uid whichever source supplied the song.
   */
  public static Map<Integer, RealmWrapper> getAllSongsFromNfc(NFC aNfc, Realm aRealm) {
    Map<Integer, RealmWrapper> allSongs = new HashMap<>();

    // Songs attached directly to the nfc
    concatSongs(allSongs, aNfc.getSongs(), aNfc);

    // Query album
    if (aNfc.getAlbums() != null) {
      for (Album album : aNfc.getAlbums()) {
        // The album is fetched again from Realm by id, and its songs come from that stored copy;
        // albums that are not stored are skipped.
        Album storedAlbum = aRealm.where(Album.class).equalTo("id", album.getId()).findFirst();
        if (storedAlbum == null) {
          continue;
        }
        concatSongs(allSongs, storedAlbum.getSongs(), aNfc);
      }
    }

    // Query playlist
    if (aNfc.getPlaylists() != null) {
      for (Playlist playlist : aNfc.getPlaylists()) {
        Playlist playlistInRealm = aRealm.where(Playlist.class).equalTo("id", playlist.getId()).findFirst();
        if (playlistInRealm == null) {
          continue;
        }
        concatSongs(allSongs, playlistInRealm.getSongs(), aNfc);
      }
    }

    // Query artist
    if (aNfc.getArtists() != null) {
      for (Artist artist : aNfc.getArtists()) {
        Artist artistInRealm = aRealm.where(Artist.class).equalTo("id", artist.getId()).findFirst();
        if (artistInRealm == null) {
          continue;
        }
        // An artist's songs come from a query on songs whose artist.id matches, not from a list on
        // the artist object.
        List<Song> artistSongs = aRealm.where(Song.class).equalTo("artist.id", artistInRealm.getId()).findAll();
        concatSongs(allSongs, artistSongs, aNfc);
      }
    }

    return allSongs;
  }

  /**
   * A null or empty list adds nothing. Each new wrapper takes the song id and name, the NFC image,
   * the NFC name as subtitle and the NFC uid.
   */
  private static void concatSongs(Map<Integer, RealmWrapper> aSongsMap, List<Song> aSongsList, NFC aNfc) {
    if (aSongsList == null || aSongsList.isEmpty()) {
      return;
    }
    for (Song s : aSongsList) {
      if (aSongsMap.containsKey(s.getId())) {
        continue;
      }

      RealmWrapper realmWrapper = new RealmWrapper(s.getId(), aNfc.getImage(), s.getName());
      realmWrapper.setSubtitle(aNfc.getName());
      realmWrapper.setUid(aNfc.getUid());
      aSongsMap.put(s.getId(), realmWrapper);
    }
  }

  /**
   * Only Song, Album and Playlist carry owner ids here; null or any other type gives false.
   */
  public static boolean isOwner(RealmObject realmObject, String userId) {
    if (realmObject == null) {
      return false;
    }

    if (realmObject instanceof Song) {
      return isOwner(((Song) realmObject).getOwnerIds(), userId);
    } else if (realmObject instanceof Album) {
      return isOwner(((Album) realmObject).getOwnerIds(), userId);
    } else if (realmObject instanceof Playlist) {
      return isOwner(((Playlist) realmObject).getOwnerIds(), userId);
    }
    return false;
  }

  /**
   * Both the entries and userId are trimmed before comparing, so "a, b" matches "b". A null or
   * blank argument gives false.
   */
  public static boolean isOwner(String ownerIds, String userId) {
    Log.i("Realm.MyMusic", "isOwner: " + ownerIds + ", userId = " + userId);
    if (ownerIds == null || ownerIds.trim().isEmpty()) {
      return false;
    }
    if (userId == null || userId.trim().isEmpty()) {
      return false;
    }

    // Split owner string into individual owner array
    String[] owners = ownerIds.trim().split(ITEM_DELIMITER);
    // Compare each item with userId
    for (String owner : owners) {
      if (owner.trim().equals(userId.trim())) {
        // Owner found
        Log.i("Realm.MyMusic", "isOwner: matched");
        return true;
      }
    }

    return false;
  }

  /**
   * Returns null for null or for types other than Song, Album and Playlist.
   */
  public static String concatOwner(RealmObject realmObject, String userId) {
    if (realmObject == null) {
      return null;
    }

    if (realmObject instanceof Song) {
      return concatOwner(((Song) realmObject).getOwnerIds(), userId);
    } else if (realmObject instanceof Album) {
      return concatOwner(((Album) realmObject).getOwnerIds(), userId);
    } else if (realmObject instanceof Playlist) {
      return concatOwner(((Playlist) realmObject).getOwnerIds(), userId);
    }
    return null;
  }

  /**
   * Examples: "a,b" plus "c" gives "a,b,c"; "a,b" plus "b" returns "a,b" unchanged; null plus " c
   * " gives "c". A blank userId returns ownerIds as it was, which may be null.
   */
  public static String concatOwner(String ownerIds, String userId) {
    Log.i("Realm.MyMusic", "concatOwner, input = " + ownerIds + ", userId = " + userId);
    // UserId is empty
    if (userId == null || userId.trim().isEmpty()) {
      Log.i("Realm.MyMusic", "concatOwner, output = " + ownerIds);
      return ownerIds;
    }
    // Owner id is empty
    if (ownerIds == null || ownerIds.trim().isEmpty()) {
      Log.i("Realm.MyMusic", "concatOwner, output = " + userId);
      return userId.trim();
    }

    // Check if userId already is owner
    if (isOwner(ownerIds, userId) == false) {
      Log.i("Realm.MyMusic", "concatOwner, output = " + (ownerIds.trim() + ITEM_DELIMITER + userId.trim()));
      return ownerIds.trim() + ITEM_DELIMITER + userId.trim();
    } else {
      Log.i("Realm.MyMusic", "concatOwner, output = " + ownerIds);
      return ownerIds;
    }
  }

  public static String excludeOwner(RealmObject realmObject, String userId) {
    if (realmObject == null) {
      return null;
    }

    if (realmObject instanceof Song) {
      return excludeOwner(((Song) realmObject).getOwnerIds(), userId);
    } else if (realmObject instanceof Album) {
      return excludeOwner(((Album) realmObject).getOwnerIds(), userId);
    } else if (realmObject instanceof Playlist) {
      return excludeOwner(((Playlist) realmObject).getOwnerIds(), userId);
    }
    return null;
  }

  /**
   * Example: "a, b,c" minus "b" gives "a,c". Kept entries keep their own spacing because only the
   * comparison trims. Removing the sole owner gives "" rather than null, while a null or blank
   * input gives null.
   */
  public static String excludeOwner(String ownerIds, String userId) {
    Log.i("Realm.MyMusic", "excludeOwner, input = " + ownerIds + ", userId = " + userId);
    // UserId is empty
    if (userId == null || userId.trim().isEmpty()) {
      Log.i("Realm.MyMusic", "excludeOwner, output = " + ownerIds);
      return ownerIds;
    }
    // Owner id is empty
    if (ownerIds == null || ownerIds.trim().isEmpty()) {
      Log.i("Realm.MyMusic", "excludeOwner, output = null");
      return null;
    }

    // Check if userId is owner
    if (isOwner(ownerIds, userId) == false) {
      Log.i("Realm.MyMusic", "excludeOwner, output = " + ownerIds);
      return ownerIds;
    } else {
      // Split owner string into individual owner array
      String[] owners = ownerIds.split(ITEM_DELIMITER);
      // Reconstruct owner Ids
      String retValue = "";
      for (String owner : owners) {
        if (owner.trim().equals(userId.trim()) == false) {
          // Not matched, append to owner string
          if (retValue.isEmpty()) {
            retValue = owner;
          } else {
            retValue += ITEM_DELIMITER;
            retValue += owner;
          }
        }
      }

      Log.i("Realm.MyMusic", "excludeOwner, output = " + retValue);
      return retValue;
    }
  }

  /**
   * Only the part of each entry before ':' is compared, so "u1:100" matches "u1"; an entry without
   * ':' is compared whole.
   */
  public static boolean isSampleUser(String sampleUserIds, String userId) {
    Log.i("Realm.MyMusic", "isSampleUser: " + sampleUserIds + ", userId = " + userId);
    if (sampleUserIds == null || sampleUserIds.trim().isEmpty()) {
      return false;
    }
    if (userId == null || userId.trim().isEmpty()) {
      return false;
    }

    // Split sample string into individual sample array
    String[] sampleItems = sampleUserIds.trim().split(ITEM_DELIMITER);
    // Compare each item with userId
    for (String s : sampleItems) {
      String[] sampleFields = s.split(SAMPLE_DELIMITER);
      if (sampleFields[0].trim().equals(userId.trim())) {
        Log.i("Realm.MyMusic", "isSampleUser: matched");
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the timestamp of the first entry whose user part matches. It returns 0 when either
   * argument is blank, when the user is absent, or when the timestamp does not parse as a long.
   * Example: "u1:100,u2:200" with "u2" gives 200.
   */
  public static long getSampleAt(String sampleUserIds, String userId) {
    Log.i("Realm.MyMusic", "getSampleAt: " + sampleUserIds + ", userId = " + userId);
    if (sampleUserIds == null || sampleUserIds.trim().isEmpty()) {
      return 0;
    }
    if (userId == null || userId.trim().isEmpty()) {
      return 0;
    }

    // Split sample string into individual sample array
    String[] sampleItems = sampleUserIds.trim().split(ITEM_DELIMITER);
    // Compare each item with userId
    for (String s : sampleItems) {
      String[] sampleFields = s.split(SAMPLE_DELIMITER);
      if (sampleFields[0].trim().equals(userId.trim())) {
        Log.i("Realm.MyMusic", "getSampleAt: " + sampleFields[1]);
        try {
          return Long.parseLong(sampleFields[1]);
        } catch (NumberFormatException ex) {
          return 0;
        }
      }
    }

    return 0;
  }

  /**
   * An existing sample user keeps their original timestamp, so repeated calls do not restart the
   * sample. Example: "u1:100" plus "u2" at time 500 gives "u1:100,u2:500".
   */
  public static String concatSampleUser(String sampleUserIds, String userId) {
    Log.i("Realm.MyMusic", "concatSampleUser, input = " + sampleUserIds + ", userId = " + userId);
    // UserId is empty
    if (userId == null || userId.trim().isEmpty()) {
      Log.i("Realm.MyMusic", "concatSampleUser, output = " + sampleUserIds);
      return sampleUserIds;
    }
    // Sampler id is empty
    String sample = userId.trim() + SAMPLE_DELIMITER + String.valueOf(System.currentTimeMillis());
    if (sampleUserIds == null || sampleUserIds.trim().isEmpty()) {
      Log.i("Realm.MyMusic", "concatSampleUser, output = " + sample);
      return sample;
    }

    // Check if userId already is a sample user
    if (isSampleUser(sampleUserIds, userId) == false) {
      String retValue = sampleUserIds.trim() + ITEM_DELIMITER + sample;
      Log.i("Realm.MyMusic", "concatSampleUser, output = " + retValue);
      return retValue;
    } else {
      Log.i("Realm.MyMusic", "concatSampleUser, output = " + sampleUserIds);
      return sampleUserIds;
    }
  }

  /**
   * Drops every entry whose user part matches and keeps the others whole, timestamps included.
   * Example: "u1:100,u2:200" minus "u1" gives "u2:200". Removing the last entry gives "", while a
   * null or blank input gives null.
   */
  public static String excludeSampleUser(String sampleUserIds, String userId) {
    Log.i("Realm.MyMusic", "excludeSampleUser, input = " + sampleUserIds + ", userId = " + userId);
    // UserId is empty
    if (userId == null || userId.trim().isEmpty()) {
      Log.i("Realm.MyMusic", "excludeSampleUser, output = " + sampleUserIds);
      return sampleUserIds;
    }
    // Sample user ids are empty
    if (sampleUserIds == null || sampleUserIds.trim().isEmpty()) {
      Log.i("Realm.MyMusic", "excludeSampleUser, output = null");
      return null;
    }

    // Check if userId is a sample user
    if (isSampleUser(sampleUserIds, userId) == false) {
      Log.i("Realm.MyMusic", "excludeSampleUser, output = " + sampleUserIds);
      return sampleUserIds;
    } else {
      // Split sample string into individual sample array
      String[] sampleItems = sampleUserIds.split(ITEM_DELIMITER);
      // Reconstruct sample user ids
      String retValue = "";
      for (String sample : sampleItems) {
        String[] sampleFields = sample.split(SAMPLE_DELIMITER);
        if (sampleFields[0].trim().equals(userId.trim()) == false) {
          // Not matched, append to sample string
          if (retValue.isEmpty()) {
            retValue = sample;
          } else {
            retValue += ITEM_DELIMITER;
            retValue += sample;
          }
        }
      }

      Log.i("Realm.MyMusic", "excludeSampleUser, output = " + retValue);
      return retValue;
    }
  }
}

package com.zalsarix.musicalbead.model;

/**
 * A row of a list screen: an album, artist, genre, song, playlist or bead, by id (or uid for
 * beads), with its image, name and subtitle. Type 3 marks a playlist; -1 a section header.
 */
public class RealmWrapper {

    private int id;
    private String uid;
    private String image;
    private String name;
    private String subtitle;
    private int type;

    public RealmWrapper(int aId, String aImage, String aName) {
        this.id = aId;
        this.image = aImage;
        this.name = aName;
    }

    public RealmWrapper(String aUid, String aImage, String aName) {
        this.uid = aUid;
        this.image = aImage;
        this.name = aName;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String aUid) {
        this.uid = aUid;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String aSubtitle) {
        this.subtitle = aSubtitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int aType) {
        this.type = aType;
    }
}

/*
 * Plain holder, not a Realm object, for a uid, a name and an auth code. The no-argument
 * constructor leaves uid null and keeps the preset name and auth code, while the three-argument
 * constructor replaces all three, nulls included.
 */
package com.zalsarix.musicalbead.model.dao;

public class PostNFC {
    private String uid;
    private String name = "App Bead";
    private String auth_code = "123";

    public PostNFC() {
    }

    public PostNFC(String aUid, String aName, String aAuth_code) {
        this.uid = aUid;
        this.name = aName;
        this.auth_code = aAuth_code;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String aAuth_code) {
        this.auth_code = aAuth_code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String aUid) {
        this.uid = aUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }
}

/*
 * Plain mutable holder. FavoriteDBManager.getFavoriteMusicList fills one per favourite row and
 * turns the stored text id back into an int.
 */
package com.velratia.earjoy.bean;

/** A track as the favourites list and the downloads know it. */
public class MusicBean {
    /**
     * Favourite rows keep this id as text, so it must parse as an int when read back.
     */
    private int id;
    private String name;
    private String downloadUrl;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}

package com.dalrotec.icdcodes.model;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * One entry of the web API: a code set, a parent or a leaf. Stored as a favorite, it keeps the
 * code set it was added under; Realm queries it by the field "code".
 */
public class Item extends RealmObject implements Serializable {

    private String code;
    private String title;
    private String post;
    private String notes;
    private String link;
    private boolean hasChildren;
    private String codeSet;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public String getCodeSet() {
        return codeSet;
    }

    public void setCodeSet(String codeSet) {
        this.codeSet = codeSet;
    }
}

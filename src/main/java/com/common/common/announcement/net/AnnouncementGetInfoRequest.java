/*
 * A plain request holder filled through setters alone; it has no getters, and any field left unset
 * stays 0 or null when the object is sent.
 */
package com.common.common.announcement.net;

/**
 * What the app asks the announcement server: state (1 test build, 2 release), channel, time, app
 * id, language and version.
 */
public class AnnouncementGetInfoRequest {
    private int announcementState;
    private String channelCode;
    private long ctime;
    private String aid;
    private String languageCode;
    /**
     * versionNo is text, not a number, so "1.10" and "1.1" stay distinct.
     */
    private String versionNo;

    public void setAnnouncementState(int announcementState) {
        this.announcementState = announcementState;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }
}

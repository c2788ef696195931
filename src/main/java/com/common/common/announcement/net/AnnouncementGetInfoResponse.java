/*
 * Two levels wrap the announcement: getData, then getAnnouncementInfoDTO. Either may be null when
 * the server sends nothing at that level, so callers check both before reading the fields.
 */
package com.common.common.announcement.net;

/**
 * The announcement server's answer: the announcement to show, if any.
 */
public class AnnouncementGetInfoResponse extends NetResultBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private AnnouncementInfoDTO announcementInfoDTO;

        public AnnouncementInfoDTO getAnnouncementInfoDTO() {
            return announcementInfoDTO;
        }
    }

    public static class AnnouncementInfoDTO {
        private String announcementTitle;
        private String announcementContent;
        private String announcementImage;
        /**
         * Stays 0 when the answer omits it, which is neither of the two behaviours the getter
         * documents.
         */
        private int clickBehavior;

        public String getAnnouncementTitle() {
            return announcementTitle;
        }

        /**
         * HTML.
         */
        public String getAnnouncementContent() {
            return announcementContent;
        }

        /**
         * The image's address after the image prefix; empty for a text announcement.
         */
        public String getAnnouncementImage() {
            return announcementImage;
        }

        /**
         * What the close button does: 1 closes and ends the game, 2 closes.
         */
        public int getClickBehavior() {
            return clickBehavior;
        }
    }
}

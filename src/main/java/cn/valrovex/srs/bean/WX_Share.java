/*
 * Holds the parameters of a share request: title, description, text, thumbnail URL, scene, a media
 * type string and a nested MediaObject with URL and path fields. The outer class writes its
 * accessors by hand. Its boolean getter is getIsText, following the field name, and the nested
 * class declares getWithShareTicket the same way.
 */
package cn.valrovex.srs.bean;

import lombok.Data;

public class WX_Share {
    private String description;
    private boolean isText;
    private MediaObject mediaObject;
    private String mediaObjectType;
    private String scene;
    private String text;
    private String thumbUrl;
    private String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Under JavaBeans naming, a get-prefixed boolean getter named this way exposes a property
     * called isText, not text.
     */
    public boolean getIsText() {
        return isText;
    }

    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public String getMediaObjectType() {
        return mediaObjectType;
    }

    public void setMediaObjectType(String mediaObjectType) {
        this.mediaObjectType = mediaObjectType;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Data
    public class MediaObject {
        private String imageUrl;
        private String musicUrl;
        private String musicDataUrl;
        private String videoUrl;
        private String webpageUrl;
        private String userName;
        private String path;
        private String hdImageUrl;
        private boolean withShareTicket;
        private String miniProgramType;

        /**
         * Gives this boolean a get-prefixed getter, in line with getIsText in the outer class.
         */
        public boolean getWithShareTicket() {
            return withShareTicket;
        }
    }
}

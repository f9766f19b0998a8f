/*
 * Bundles a notification title with an Extras object; both are Serializable, so the whole pair can
 * travel inside an Intent and be rebuilt on the receiving side.
 */
package com.quadavex.media.entity;

import java.io.Serializable;

/** A vendor push tap handed to MainActivity as the "entity" extra. */
public class ThirdPushEntity implements Serializable {

    private final String n_title;
    private final Extras n_extras;

    /**
     * The fields are final and set only here, so an instance is fixed once built.
     */
    public ThirdPushEntity(String n_title, Extras n_extras) {
        this.n_title = n_title;
        this.n_extras = n_extras;
    }

    public String getN_title() {
        return n_title;
    }

    public Extras getN_extras() {
        return n_extras;
    }

    /**
     * This class must stay Serializable, as must any field type added to it, because serializing
     * the outer object writes this one too and a non-serializable member makes that fail with
     * NotSerializableException.
     */
    public static class Extras implements Serializable {

        private final int contentModelId;
        private final int articleId;
        private final String coverPicture;
        private final String articleUrl;

        public Extras(int contentModelId, int articleId, String coverPicture, String articleUrl) {
            this.contentModelId = contentModelId;
            this.articleId = articleId;
            this.coverPicture = coverPicture;
            this.articleUrl = articleUrl;
        }

        public int getContentModelId() {
            return contentModelId;
        }

        public int getArticleId() {
            return articleId;
        }

        public String getCoverPicture() {
            return coverPicture;
        }

        public String getArticleUrl() {
            return articleUrl;
        }
    }
}

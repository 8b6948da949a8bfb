/*
 * Serializable holder for an advertisement's picture, its sort value and a link, exposed through
 * plain getters and setters.
 */
package com.pellezo.card.model.advertisement;

import java.io.Serializable;

public class AdBean implements Serializable {
    private String advPic;
    /**
     * Defaults to 0 until set, since it is a primitive int.
     */
    private int sort;
    private String advPicLink;

    public String getAdvPic() {
        return advPic;
    }

    public void setAdvPic(String advPic) {
        this.advPic = advPic;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getAdvPicLink() {
        return advPicLink;
    }

    public void setAdvPicLink(String advPicLink) {
        this.advPicLink = advPicLink;
    }
}

/*
 * Plain mutable record that ties a card id and an image id to an image type and an integer state,
 * all set by its one constructor.
 */
package com.pellezo.card.entity;

public class RecognizeState {

    public String cardId;
    public String imageId;
    public String imageType;
    public int state;
    
    public RecognizeState(String cardId,String imageId,int state,String imageType) {
        this.cardId = cardId;
        this.imageId = imageId;
        this.state = state;
        this.imageType = imageType;
    }
}

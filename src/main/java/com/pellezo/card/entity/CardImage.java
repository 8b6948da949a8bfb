/*
 * Plain holder for an image as an int array, with its width, height and a sign field.
 */
package com.pellezo.card.entity;

public class CardImage {

	public int[] img;

	public int width;

	public int height;

	public int sign;
}

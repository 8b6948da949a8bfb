package com.pellezo.card.http.model;

/**
 * The data of LicaiRecommendResponse. No caller reads anything from it; the answer's status is
 * all that is used.
 */
public class LicaiDataBean {
}

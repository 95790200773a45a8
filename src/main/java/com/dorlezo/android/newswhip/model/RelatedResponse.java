/*
 * Gson target for one related story, each field bound to the JSON key in its annotation; it has
 * the same keys as Story except relatedStoryCount and relatedStoryId.
 */
package com.dorlezo.android.newswhip.model;

import com.google.gson.annotations.SerializedName;

public class RelatedResponse
{
    @SerializedName("author")
    public String author;

    @SerializedName("country")
    public String country;

    @SerializedName("countryFlagLocation")
    public String countryFlagLocation;

    @SerializedName("description")
    public String description;

    @SerializedName("fbScore")
    public int fbScore;

    @SerializedName("headline")
    public String headline;

    @SerializedName("image")
    public String image;

    @SerializedName("imageheight")
    public int imageheight;

    @SerializedName("imagewidth")
    public int imagewidth;

    @SerializedName("link")
    public String link;

    /**
     * Scores here are doubles while fbScore and twScore are ints, so JSON for the latter must hold
     * whole numbers or Gson fails to parse it.
     */
    @SerializedName("score")
    public double score;

    @SerializedName("timeDur")
    public int timeDur;

    @SerializedName("timeType")
    public String timeType;

    @SerializedName("topScore")
    public double topScore;

    @SerializedName("twScore")
    public int twScore;

    @SerializedName("url_id")
    public int urlid;
}

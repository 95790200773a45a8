/*
 * Gson target for one story, each field bound to the JSON key in its annotation; RelatedResponse
 * shares every key except the two related-story fields.
 */
package com.dorlezo.android.newswhip.model;

import com.google.gson.annotations.SerializedName;

public class Story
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

    @SerializedName("relatedStoryCount")
    public int relatedStoryCount;

    /**
     * The related-story id is kept as a string, while the story's own url_id is an int.
     */
    @SerializedName("relatedStoryId")
    public String relatedStoryId;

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

    /**
     * Bound from url_id; a key missing from the JSON leaves an int at 0 and a string at null.
     */
    @SerializedName("url_id")
    public int urlid;

}

/*
 * Gson target for one category, with its subcategories as a nested list.
 */
package com.dorlezo.android.newswhip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacesResponse
{
    @SerializedName("cat")
    public String cat;

    @SerializedName("cat_level")
    public int cat_level;

    @SerializedName("cat_type")
    public String cat_type;

    @SerializedName("catColor")
    public String catColor;

    /**
     * Unannotated, so Gson binds it to the JSON key of the same name.
     */
    public List<SubCategory> subCatArray;
}

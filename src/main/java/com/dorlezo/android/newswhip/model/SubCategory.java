/*
 * Gson target for a subcategory, with the same four keys as PlacesResponse but no nested list.
 */
package com.dorlezo.android.newswhip.model;

import com.google.gson.annotations.SerializedName;

public class SubCategory
{

    @SerializedName("cat")
    public String cat;

    @SerializedName("cat_level")
    public int cat_level;

    @SerializedName("cat_type")
    public String cat_type;

    @SerializedName("catColor")
    public String catColor;

}

/*
 * Gson target holding a single string read from the JSON key content.
 */
package com.dorlezo.android.newswhip.model;

import com.google.gson.annotations.SerializedName;

public class SettingsResponse
{
    @SerializedName("content")
    public String content;
}

/*
 * Gson target for a search result, whose story list sits under the JSON key newswhip.
 */
package com.dorlezo.android.newswhip.model;

import java.util.List;

public class SearchResponse
{
    public List<Story> newswhip;
}

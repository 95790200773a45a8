/*
 * Holds one saved entry as an id, category, title, parent category and query count, with plain
 * getters and setters; the list fragment reads title and category to decide where a tap leads.
 */
package com.dorlezo.android.newswhip.model;

public class MyWhip
{

	//private variables
    private int id = 0;
	private String category;
	private String title;
	private String parent_cat;
	private int querycount;


	// Empty constructor
	public MyWhip()
	{

	}

	// constructor
	public MyWhip(int _id, String _cat, String _title, String _parent, int _count)
	{
		this.id = _id;
		this.category = _cat;
		this.title = _title;
		this.parent_cat = _parent;
		this.querycount = _count;
	}

	// constructor
	public MyWhip( String _cat, String _title, String _parent)
	{
		// Leaves id and querycount at their default 0, so a caller needing them must set them
		// afterwards.
		this.category = _cat;
		this.title = _title;
		this.parent_cat = _parent;
	}

	public int getID()
	{
		return this.id;
	}

	public void setID(int _id)
	{
		this.id = _id;
	}

	public void setCategory(String _cat)
	{
		this.category = _cat;
	}

	public String getCategory()
	{
		return this.category;
	}

	public void setTitle(String _title)
	{
		this.title = _title;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setParentCat(String _parent)
	{
		this.parent_cat = _parent;
	}

	/**
	 * Returns the value stored by setParentCat, even though the getter and setter names differ.
	 */
	public String getParent()
	{
		return this.parent_cat;
	}

	public int getQueryCount()
	{
		return this.querycount;
	}

	public void setQueryCount(int _count)
	{
		this.querycount = _count;
	}

}

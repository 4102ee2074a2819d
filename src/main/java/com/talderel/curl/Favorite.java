/*
 * Immutable name-and-id pair that the favorites database stores and the favorites list shows as
 * one row.
 */
package com.talderel.curl;

public class Favorite {

    private String name;
    private Integer id;
    
	public Favorite(String name, Integer id)
    {
        this.name = name;
        this.id = id;
    }
    
    public String getName()
    {
        return name;
    }
    
    public Integer getId()
    {
        return id;
    }
}

/*
 * Holds one news column's id, name and type as read from the news_column table.
 */
package com.nortera.www.entity;

/** A news column. */
public class Column {
	private int id, type;
	private String name;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public void setType(int type) { this.type = type; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}

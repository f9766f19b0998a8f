package com.nortera.www.entity;

/** Base class of the rows of the comment and live lists. */
public class Comment {
}

package com.nortera.www.activity.cy;

import com.nortera.www.activity.CmsTopComment;

/** The comment screen for the cy comment type: the same screen. */
public class CmsTopCyComment extends CmsTopComment {
}

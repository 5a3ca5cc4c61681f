/*
 * Plain holder for a site's title and url, with a bracketed text form for logging.
 */
package com.jalmeria.entity;

public class Entity {
	/**功能网站标题*/
	public String title;
	/**功能网站地址*/
	public String url;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[ title = ").append(title + "; url = ")
				.append(url + " ]");
		return sb.toString();
	}
}

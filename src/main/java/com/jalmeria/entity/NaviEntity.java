/*
 * Adds an absolute icon address to the title and url holder and prints all three in its text form.
 */
package com.jalmeria.entity;

public class NaviEntity extends Entity {
	/**功能网站图标绝对地址*/
	public String favIcon;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[ title : " + title)
		  .append("; url : " + url)
		  .append("; favIcon : " + favIcon)
		  .append(" ]");
		return sb.toString();
	}
}

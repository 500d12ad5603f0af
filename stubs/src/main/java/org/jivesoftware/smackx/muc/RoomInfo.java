// Stand-in for the maker's customised XMPP client (which can't be had): the room configuration
// form, which the caller fills with the room's name, image, members and the like.
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smackx.Form;

public class RoomInfo {
	public static Form getDefaultForm() {
		return new Form();
	}
}

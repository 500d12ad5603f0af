// Part of the stand-in for the app's backend: contacts, friend requests, groups, notices and chat receipts.
package stubserver;

public class SocialApi {
	public static void register(Server server) {
	}
}

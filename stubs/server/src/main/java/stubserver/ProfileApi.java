// Part of the stand-in for the app's backend: the me tab, profiles, follows, a user's lists, themes.
package stubserver;

public class ProfileApi {
	public static void register(Server server) {
	}
}

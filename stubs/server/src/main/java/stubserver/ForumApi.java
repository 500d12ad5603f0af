// Part of the stand-in for the app's backend: the forum (city posts, comments, praise, shares, reports, publishing).
package stubserver;

public class ForumApi {
	public static void register(Server server) {
	}
}

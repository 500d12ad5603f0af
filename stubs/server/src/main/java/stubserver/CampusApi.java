// Part of the stand-in for the app's backend: schools, fellows, circles, activities and donations.
package stubserver;

public class CampusApi {
	public static void register(Server server) {
	}
}

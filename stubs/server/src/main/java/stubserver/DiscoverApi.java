// Part of the stand-in for the app's backend: discover and financing.
package stubserver;

public class DiscoverApi {
	public static void register(Server server) {
	}
}

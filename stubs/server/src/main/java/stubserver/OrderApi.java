// Part of the stand-in for the app's backend: orders, refunds, coupons and the wallet.
package stubserver;

public class OrderApi {
	public static void register(Server server) {
	}
}

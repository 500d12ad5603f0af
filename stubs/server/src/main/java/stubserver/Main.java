// Starts the stand-in for the app's backend: java stubserver.Main <httpPort> [chatPort]
package stubserver;

public class Main {
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubserver.Main <httpPort> [chatPort]");
			System.exit(2);
		}
		int httpPort = Integer.parseInt(args[0]);
		Server server = new Server().start(httpPort);
		System.out.println("stand-in server: http://127.0.0.1:" + httpPort + Server.BASE);
		if (args.length > 1) {
			int chatPort = Integer.parseInt(args[1]);
			server.chat.start(chatPort);
			System.out.println("stand-in chat server: 127.0.0.1:" + chatPort);
		}
	}
}

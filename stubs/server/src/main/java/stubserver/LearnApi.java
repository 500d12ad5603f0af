// Part of the stand-in for the app's backend: learning to drive (home list, coaches, trainers, classes, enrolment and payment, customer service, trial booking, student tasks, invitations and rewards).
package stubserver;

public class LearnApi {
	public static void register(Server server) {
	}
}

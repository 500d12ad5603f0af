package com.gallalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host for the app under Robolectric: a device with its storage mounted, on
 * which the app is installed with the manifest's permissions granted; it starts the launcher
 * activity from the package's launch intent, creates and starts each service the app starts (and
 * destroys each it stops) as Android would, closes the activities that finish, hands a result
 * back to its caller, and tells what a screen shows. The activities the app starts stay recorded
 * by Robolectric (shadowOf(app).getNextStartedActivity()); open() and openNext() run one.
 */
public final class Host {
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
	private static int startId;

	/** Starts the app as its launcher icon does, and gives its first activity. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Waits for the app to start an activity, and runs the next one it started up to onResume. */
	public static <T extends Activity> T openNext() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> app.peekNextStartedActivity() != null);
		return open(app.getNextStartedActivity());
	}

	/** Runs the activity an intent names up to onResume, on the device the app is installed on. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		activities.put(controller.get(), controller);
		runServices();
		return controller.get();
	}

	/**
	 * Gives the caller the result of an activity it started for one, once that one finished: as
	 * the system does, the caller gets onActivityResult before it resumes.
	 */
	public static void returnResult(Activity finished, Activity caller, Intent request) throws Exception {
		ActivityController<? extends Activity> controller = activities.get(caller);
		controller.pause();
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		controller.resume();
		runServices();
	}

	/** Closes an activity opened here, as the system does when it goes away (onPause to onDestroy). */
	public static void close(Activity activity) throws Exception {
		ActivityController<? extends Activity> controller = activities.remove(activity);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		runServices();
	}

	/**
	 * Destroys the activities opened here that finished, creates and starts the services the app
	 * started since the last call, and destroys those it stopped.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		for (Activity activity : new ArrayList<Activity>(activities.keySet())) {
			if (activity.isFinishing()) {
				close(activity);
			}
		}
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			String name = service(intent);
			if (name == null) {
				continue; // no installed service answers the intent
			}
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(service(intent));
			if (service != null) {
				service.destroy();
			}
		}
	}

	private static String service(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo.name;
	}

	/** Destroys the running services, as when the app's process ends. */
	public static void stop() throws Exception {
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
		activities.clear();
	}

	/** Runs the main looper and the services until the condition holds or 10 s pass; gives its value. */
	public static boolean waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
	}

	/** The text of the TextView with the id inside the view. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the screen's TextView with the id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A list's own adapter, without the header and footer rows that a ListView adds around it. */
	public static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The view of the list's i-th own row (after its headers), with the listeners the screen sets. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The texts an activity shows, one a line, in the order of its view tree; its open dialogs follow. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context owner = dialog.getContext();
			while (owner instanceof ContextWrapper && owner != activity) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialog.isShowing() && owner == activity) {
				out.append("[dialog]\n");
				texts(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				text = "(" + ((EditText) view).getHint() + ")";
			}
			if (text.length() > 0) {
				out.append(text.toString().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}

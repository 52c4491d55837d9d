package com.belbera.bestroute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import devicecontacts.ContactsProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app under Robolectric as a user starts it, not a test. It launches Main,
 * lets the splash run its course, follows Main's intent to ShowLocations, prints what each screen
 * shows and writes a picture of it under target/screens/. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Kept as a test only so that Robolectric can run the app; it asserts nothing.
	 */
	@Test
	public void start() throws Exception {
		// The host's part: the device's contacts and the launcher's icon for the app.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Robolectric's package manager holds no icon for the app, and the splash and dialogs show
		// it.
		shadowOf(main.getPackageManager()).setApplicationIcon(main.getPackageName(), main.getDrawable(com.belbera.bestroutefree.R.drawable.iconb));
		// The splash is pictured before its thread finishes Main.
		show("splash", main);

		while (!main.isFinishing()) Thread.sleep(100);
		// The splash thread starts ShowLocations just after it finishes the splash.
		Intent next;
		// Waits up to 50 x 100 ms = 5 s for the started intent. If none arrives, next is null and
		// the next line throws.
		for (int i = 0; (next = shadowOf(main).getNextStartedActivity()) == null && i < 50; i++) Thread.sleep(100);
		System.out.println("Main opened " + next.getComponent().flattenToShortString());
		// ShowLocations is built from the very intent Main sent, extras included.
		ShowLocations route = Robolectric.buildActivity(ShowLocations.class, next).setup().get();
		// Runs posted work so the what's-new or password dialog is showing before it is looked
		// for.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		show("route", route);
		RoboMenu menu = new RoboMenu(route);
		// The options menu is filled directly, since nothing presses a menu key here.
		route.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) System.out.println("menu: " + menu.getItem(i).getTitle());
	}

	private static void show(String name, Activity activity) throws Exception {
		System.out.println("== " + name + " (" + activity.getTitle() + ")");
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480 x 800, the size of the bitmap
		// drawn below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root);
		if (activity.findViewById(android.R.id.list) instanceof ListView) {
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			// The count comes from the adapter, so rows below the fold count too.
			System.out.println("rows: " + list.getAdapter().getCount());
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// The folder is created on first run.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + file);
	}

	private static void print(View view) {
		// Only text that is shown and non-empty is printed.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}

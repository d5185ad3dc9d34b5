/*
 * Robolectric tests of what the app's launcher opens. launch() grants READ_PHONE_STATE, finds the
 * launcher activity's class through the package manager's launch intent, and builds it through
 * setup(). In the first test the login form shows with its demo button, and a relaunch hides that
 * button once logado.status is 1. In the second, seeded by Seed.activated(), the launched activity
 * starts menu and finishes, and menu's drawer header and version labels are checked.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch() throws Exception {
		// Granted before the activity is built, so its startup already runs with READ_PHONE_STATE
		// held.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fenmenia.forcavenda");
		// The class comes from the manifest's launcher entry, so the tests follow whichever
		// activity is declared there; setup() takes it through create to resume and makes it
		// visible.
		Class<Activity> start = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(start, intent).setup();
	}

	/** Prints what a screen shows: each text and, where it is empty, the hint. */
	static void print(View view) {
		// isShown() is false for a view that is hidden itself or under a hidden parent, so only
		// text on screen is printed.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("[" + view.getClass().getSimpleName() + "] " + (text.getText().length() > 0 ? text.getText() : text.getHint()));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}

	/** The start: also run alone by the README's start command, against the stand-ins. */
	@Test
	public void launcherOpensLoginForm() throws Exception {
		Seed.standIns();
		Activity login = launch().get();
		print(login.getWindow().getDecorView());
		assertTrue(login instanceof Login);
		assertEquals(View.VISIBLE, login.findViewById(R.id.btDemo).getVisibility());
		assertEquals("Entrar", ((TextView) login.findViewById(R.id.confirmar)).getText().toString());
		// Writes to the database the next launch reads, so the second launch sees logado.status
		// set to 1 and must hide btDemo.
		new com.fenmenia.forcavenda.db.DBManager(login).open().executeSQL("update logado set status = 1");
		assertEquals(View.GONE, launch().get().findViewById(R.id.btDemo).getVisibility());
	}

	@Test
	public void activatedDeviceStartsOnMenu() throws Exception {
		Seed.activated();
		Activity login = launch().get();
		// Robolectric records the intent the login activity started during setup without launching
		// it, so menu is then built by hand from that same intent.
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(menu.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		menu m = Robolectric.buildActivity(menu.class, next).setup().get();
		((DrawerLayout) m.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
		View header = ((NavigationView) m.findViewById(R.id.navigation)).getHeaderView(0);
		assertEquals("Loja: Loja Exemplo", ((TextView) header.findViewById(R.id.txApelido)).getText().toString());
		assertEquals("Ola Carlos", ((TextView) header.findViewById(R.id.txUserName)).getText().toString());
		assertEquals("Versão: 4.0.19", ((NavigationView) m.findViewById(R.id.navigation)).getMenu()
				.findItem(R.id.lbVersaoApp).getTitle().toString());
		assertTrue(((TextView) m.findViewById(R.id.lbVersaoRodape)).getText().toString().endsWith("4.0.19"));
	}
}

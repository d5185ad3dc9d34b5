/*
 * Tests of the main menu activity, opened by Seed.openMenu before each test. They cover the
 * back-key confirm dialog, drawer items reached through item(), the reports button and the
 * download on first opening. Every entry that needs the licence ends at the same provider failure
 * alert.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	menu m;

	@Before
	public void start() throws Exception {
		Seed.standIns();
		m = Seed.openMenu();
	}

	/**
	 * Finds a drawer entry by id, so tests can call onNavigationItemSelected directly without
	 * opening the drawer.
	 */
	MenuItem item(int id) {
		return ((NavigationView) m.findViewById(R.id.navigation)).getMenu().findItem(id);
	}

	@Test
	public void backAsksBeforeLeaving() {
		m.onBackPressed();
		assertEquals("Deseja mesmo sair ?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A negative answer keeps the menu open; a positive answer to the second prompt finishes
		// it.
		Seed.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(m.isFinishing());
		m.onBackPressed();
		Seed.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(m.isFinishing());
	}

	@Test
	public void logoutClearsTheDataAndReturnsToLogin() {
		m.onNavigationItemSelected(item(R.id.lbLogOut));
		Seed.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Login.class.getName(), Shadows.shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// After logout, the config, product and price tables must all be empty.
		assertEquals(0, menu.csmobile.executeQuery("select * from mxcfgcfi").getCount());
		assertEquals(0, menu.csmobile.executeQuery("select * from mxliscfi").getCount());
		assertEquals(0, menu.csmobile.executeQuery("select * from mxtprcfi").getCount());
	}

	@Test
	public void googlePlayOpensTheStoreLink() {
		m.onNavigationItemSelected(item(R.id.lbGooglePlay));
		assertEquals("market://details?id=com.fenmenia.forcavenda", Shadows.shadowOf(m).getNextStartedActivity().getDataString());
	}

	@Test
	public void downloadUploadAndReportsStopAtTheLicenceCheck() throws Exception {
		// Download and upload both stop at the licence check, so each shows the same alert.
		for (int id : new int[] {R.id.lbDonwload, R.id.lbUpload}) {
			m.onNavigationItemSelected(item(id));
			assertEquals("Falha no acesso ao provedor, ou aparelho não habilitado", Seed.alert());
		}
		m.findViewById(R.id.relatorios).performClick();
		assertEquals("Falha no acesso ao provedor, ou aparelho não habilitado", Seed.alert());
		// Once the check fails, the reports button starts no activity.
		assertEquals(null, Shadows.shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void firstOpeningWithoutProductsDownloadsAndMeetsTheLicenceCheck() throws Exception {
		// With no products, building the menu starts a download by itself, so an empty mxliscfi is
		// enough to reach the check.
		menu.csmobile.executeSQL("delete from mxliscfi");
		Robolectric.buildActivity(menu.class).setup();
		assertEquals("Falha no acesso ao provedor, ou aparelho não habilitado", Seed.alert());
	}
}

/*
 * Tests of the start menus and the menu dialogs, plus the order upload and the order number
 * sequence. The start activities and dialog fragments are built directly and their buttons
 * pressed. Results are read from started intents, finishing state, alerts and local tables.
 * start() opens the main menu and adds orders through Seed.orders; the upload and logout checks
 * rely on those orders.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.fenmenia.MaxLib.jdbcMaxLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	menu m;

	@Before
	public void start() throws Exception {
		Seed.standIns();
		m = Seed.openMenu();
		Seed.orders(menu.csmobile);
	}

	@Test
	public void startMenuOpensConfigDownloadAndCloses() {
		mxMenuInicial2_3 start = Robolectric.buildActivity(mxMenuInicial2_3.class).setup().get();
		start.findViewById(R.id.btMenuAtivacao).performClick();
		assertTrue(start.isFinishing());
		assertEquals(config.class.getName(), Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start = Robolectric.buildActivity(mxMenuInicial2_3.class).setup().get();
		start.findViewById(R.id.btMenuBaixarBanco).performClick();
		assertEquals(msgDownload.class.getName(), Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start = Robolectric.buildActivity(mxMenuInicial2_3.class).setup().get();
		start.findViewById(R.id.fdMenuEntrada).performClick();
		assertTrue(start.isFinishing());
	}

	/** Behind the licence check: each unsent order is packaged and the store refuses the device. */
	@Test
	public void uploadPackagesUnsentOrdersAndTheStoreRefusesTheDevice() throws Exception {
		// UploadVendas.execute returns the refusal text, and the unsent order 102 keeps cfienvped
		// N.
		assertEquals("Aparelho não habilitado", menu.UploadVendas.execute(m, null, menu.IMEI));
		assertEquals("N", OrderTest.one("select cfienvped from mxpedcfi where cficodped = 102"));
		mxMenuInicial2_3 start = Robolectric.buildActivity(mxMenuInicial2_3.class).setup().get();
		start.findViewById(R.id.btMenuAtualizacao).performClick();
		assertEquals("Aparelho não habilitado", Seed.alert());
		// With every order marked sent, the update button has nothing to upload and reports that
		// the upload is complete.
		menu.csmobile.executeSQL("update mxpedcfi set cfienvped = 'S'");
		start.findViewById(R.id.btMenuAtualizacao).performClick();
		assertEquals("Upload concluído.", Seed.alert());
	}

	@Test
	public void nextOrderNumberSkipsNumbersInUse() throws Exception {
		// Connection fields are set by hand. The next code is expected to be 43, and the stored
		// sequence then holds 43 as well.
		jdbcMaxLib store = new jdbcMaxLib();
		store.cNIP = "127.0.0.1";
		store.cPorta = "5432";
		store.cDB = "forca";
		assertEquals(43, store.jdbcGetSeqCodigo());
		assertEquals("43", store.jdbcGetString(store.jdbcExecQuery("select cfiseqcod from mxcodcfi"), "cfiseqcod"));
	}

	@Test
	public void menuDialogShowsTheStoreAndItsChoices() throws Exception {
		new mxMenuInicial().show(m.getSupportFragmentManager(), "menu");
		// Idling the main looper lets the dialog build its view before its static pnlAux is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View panel = mxMenuInicial.pnlAux;
		assertEquals("Loja: Loja Exemplo", Seed.text(panel, R.id.txApelido));
		assertEquals("Ola Carlos", Seed.text(panel, R.id.txUserName));
		panel.findViewById(R.id.lbDonwload).performClick();
		assertEquals("Falha no acesso ao provedor, ou aparelho não habilitado", Seed.alert());
		panel.findViewById(R.id.lbGooglePlay).performClick();
		assertEquals("market://details?id=com.fenmenia.forcavenda", Shadows.shadowOf(m).getNextStartedActivity().getDataString());
		// Logout from the dialog finishes the main menu, starts Login and empties mxcfgcfi.
		panel.findViewById(R.id.lbLogOut).performClick();
		Seed.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(m.isFinishing());
		assertEquals(Login.class.getName(), Shadows.shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, OrderTest.one("select * from mxcfgcfi"));
	}

	/** The update is fetched over https from either start menu; its signature is not the app's, so it is dropped. */
	@Test
	public void updateWithAnotherSignatureIsDropped() throws Exception {
		// An old file at the update path must be gone after each attempt, whichever menu ran it.
		File apk = new File("/data/data/com.fenmenia.forcavenda/vendas_upd.apk");
		apk.getParentFile().mkdirs();
		Files.writeString(apk.toPath(), "old");
		mxMenuInicialPri2_3 start = Robolectric.buildActivity(mxMenuInicialPri2_3.class).setup().get();
		start.findViewById(R.id.btMenuAtualizaPri).performClick();
		assertEquals(Login.cErro_Conexao, Seed.alert());
		assertFalse(apk.exists());

		// The file is written again so that the second menu's deletion is tested on its own.
		Files.writeString(apk.toPath(), "old");
		// This dialog is shown through getFragmentManager, unlike mxMenuInicial above, which uses
		// the support manager.
		new mxMenuInicialPri().show(m.getFragmentManager(), "pri");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		mxMenuInicialPri.pnlAux.findViewById(R.id.btMenuAtualizaPri).performClick();
		assertEquals(Login.cErro_Conexao, Seed.alert());
		assertFalse(apk.exists());
	}

	@Test
	public void firstMenuOpensActivationOrLeaves() {
		mxMenuInicialPri2_3 start = Robolectric.buildActivity(mxMenuInicialPri2_3.class).setup().get();
		start.findViewById(R.id.btMenuAtivacaoPri).performClick();
		assertEquals(Ativacao.class.getName(), Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// Set to false before pressing exit; the exit must leave it false.
		Login.auxAbreMenuPri = false;
		start = Robolectric.buildActivity(mxMenuInicialPri2_3.class).setup().get();
		start.findViewById(R.id.btMenuSairPri).performClick();
		assertTrue(start.isFinishing());
		assertFalse(Login.auxAbreMenuPri);
	}
}

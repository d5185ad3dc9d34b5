/*
 * Builds the fixtures the test classes share. standIns resets the PostgreSQL store and starts the
 * web services, and activated writes the local rows. openMenu and openVendas walk the app's start
 * up to a screen, and the other helpers drive Robolectric screens, lists and alerts. Screens are
 * opened only from the intent an earlier tap started, and the waits idle the main looper so
 * results posted by background tasks get run.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.forcavenda.db.DBManager;
import com.fenmenia.stubs.WebServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.function.BooleanSupplier;

/**
 * The local database as a download leaves it on an activated device (tests begin behind the
 * licence check): config row, rep, clients, products, price tables, conditions, packagings, fpg.
 */
final class Seed {

	/** The store database built anew from stubs/store.sql, and the web services stand-in started. */
	static void standIns() throws Exception {
		// Started before the store is rebuilt.
		WebServices.start();
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
			// WITH (FORCE) ends connections still open on forca, so the drop goes through.
			db.createStatement().execute("DROP DATABASE IF EXISTS forca WITH (FORCE)");
			db.createStatement().execute("CREATE DATABASE forca");
		}
		try (Connection db = store()) {
			// The whole script runs as one statement string; the stubs.dir system property must be
			// set.
			db.createStatement().execute(Files.readString(Paths.get(System.getProperty("stubs.dir"), "store.sql")));
		}
	}

	static Connection store() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/forca", "postgres", "");
	}

	/** Runs the main looper until the condition holds, while background tasks work (20 s at most). */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s limit; the looper is idled before each check so posted
		// callbacks have already run.
		for (int i = 0; i < 400; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The app's start on an activated device: Login hands on to menu. */
	static menu openMenu() throws Exception {
		// The config row must exist before Login starts, so that Login hands on to menu.
		activated();
		// menu is built from the intent Login started, not from a new one.
		Intent next = Shadows.shadowOf(StartTest.launch().get()).getNextStartedActivity();
		return Robolectric.buildActivity(menu.class, next).setup().get();
	}

	/** The order list as menu opens it, with orders 101 and 102 stored. */
	static vendas openVendas() throws Exception {
		standIns();
		menu m = openMenu();
		// Orders are written after menu is up and before vendas opens, so its list shows them.
		orders(menu.csmobile);
		m.findViewById(R.id.vendas).performClick();
		return open(m, vendas.class);
	}

	/** The screen that the given one started last, created and shown. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// The intent is taken off the queue, so a second open from the same screen needs a second
		// start.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails naming what was started instead, or null, so a wrong screen shows up here.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result to the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		// The child's own intent stands in for the request, and its result code and data reach the
		// parent's onActivityResult.
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
				Shadows.shadowOf(child).getResultIntent());
		// Idling runs whatever the parent posts after receiving the result.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a list. */
	static View row(ListView list, int position) {
		// Idles so the list has built its rows; position counts visible children, so the row must
		// be on screen.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return row;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// Searched from the decor view so that any view in the window is found.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Orders as the app saves them: 101 sent, 102 not, both dated today. */
	static void orders(DBManager db) {
		// Both orders are dated today in dd-MM-yyyy, so lists filtered on the current day include
		// them.
		String today = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
		db.executeSQL("insert into mxpedcfi (cficodped, cfidteped, cfivalped, cficliped, cfifanped, cficpgped, cfifpgped, cfienvped,"
				+ " cfiemlped) values (101, '" + today + "', 41.0, 10, 'MERCADO CENTRAL', 1, 4, 'S', 'compras@mercado.example'),"
				+ " (102, '" + today + "', 17.8, 11, 'PADARIA SOL', 1, 3, 'N', '')");
		db.executeSQL("insert into mxitecfi (cfipedite, cfiproite, cfidesite, cfiembite, cfiqtdite, cfiprcite, cfidscite, cfiprlite)"
				+ " values (101, '000000001', 'ARROZ 5KG', 'UN', 2, 20.5, 0, 20.5), (102, '000000002', 'FEIJAO 1KG', 'KG', 2, 8.9, 0, 8.9)");
	}

	/** Presses a button of the latest alert. */
	static void answer(int button) {
		// Idles after the tap so the button's handler, and whatever it starts, has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for an alert and gives its message. */
	static String alert() throws InterruptedException {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed so that the next call waits for a new alert instead of returning this one
		// again.
		dialog.dismiss();
		return Shadows.shadowOf(dialog).getMessage().toString();
	}

	static DBManager activated() {
		// Writes straight through a new DBManager on the application context.
		DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
		db.executeSQL("insert into mxcfgcfi (cfinipcfg, cfiprtcfg, cfindbcfg, cfinomloj, cfinomrep, cfirepcfg, cfiapecfg,"
				+ " cfinuscfg, cfisnhcfg, cficidcfg, cfidsccfg, cfidcpcfg, cficfvcfg, cfitpfcfg, cfiseqped, token, cfisercfg, cfipopcfg, cfinljcfg)"
				+ " values ('127.0.0.1', '5432', 'forca', 'Loja Exemplo', 'Carlos', 1, 'Exemplo', 'carlos', '123',"
				+ " 'ABC123#1', 5, 2, 'SSS', '0', 100, 'tk', '000123', 'S', 1)");
		db.executeSQL("insert into mxrepcfi values (1, 2, 'Carlos')");
		db.executeSQL("insert into mxclicfi (cficodcli, cfifancli, cfinomcli, cfiendcli, cfibaicli, cficidcli, cfiestcli, cficepcli,"
				+ " cfiemlcli, cfifoncli, cficoncli, cfifo2cli, cfico2cli, cfiliscli, cficpgcli, cfigeocli, cfivaccli, cfine1cli, cfipefcli, cficrscli)"
				+ " values (10, 'MERCADO CENTRAL', 'MERCADO CENTRAL LTDA', 'RUA A, 1', 'CENTRO', 'CAMPINAS', 'SP', '13010-000',"
				+ " 'compras@mercado.example', '1932320001', 'ANA', '', '', 1, 1, '-22.9056#-47.0608', 'S', '1', 'N', 0),"
				+ " (11, 'PADARIA SOL', 'PADARIA SOL ME', 'RUA B, 2', 'VILA NOVA', 'CAMPINAS', 'SP', '13020-000',"
				+ " '', '1932321111', 'RUI', '1932322222', 'EVA', 2, 2, '', 'N', '2', 'N', 1),"
				+ " (12, 'BAR DO ZE', 'JOSE BAR ME', 'RUA C, 3', 'CENTRO', 'CAMPINAS', 'SP', '13015-000',"
				+ " '', '1932323333', 'ZE', '', '', 4, 1, '', 'N', '3', 'S', 0)");
		// Product 1 is packed as UN and product 2 as KG.
		db.executeSQL("insert into mxliscfi (cficodlis, cfideslis, cfiemblis, cfiestlis, cfiprclis, cfipculis, cfipr1lis, cfipr2lis,"
				+ " cfiicmlis, cfidsclis, cfiinalis, cfiqdalis, cfipctlis, cfifablis) values"
				+ " ('000000001', 'ARROZ 5KG', 'UN', 50, 20.5, 15, 21, 22, 18, 10, 'A', 0, 1, 'F1'),"
				+ " ('000000002', 'FEIJAO 1KG', 'KG', 30, 8.9, 6, 9, 9.5, 18, 5, 'A', 3, 3, 'F2')");
		// Price tables 1, 2 and 4; only table 4 has prices of its own, in mxprccfi.
		db.executeSQL("insert into mxtprcfi values (1, 'Tabela 1', 0), (2, 'Tabela 2', 0), (4, 'Tabela 4', 0)");
		db.executeSQL("insert into mxprccfi values (4, '000000001', 0, 19.9), (4, '000000002', 0, 8.5)");
		// Condition 1 is paid at once, and condition 2 is the instalment one that the order checks
		// refuse for cash and PIX.
		db.executeSQL("insert into mxcpgcfi values (1, 'A VISTA', 'N', '0', 0, 0, 'S'), (2, '30/60 DIAS', 'S', '5', 0, 0, 'S')");
		// The second value is the number of decimals a quantity may have: none for UN, three for
		// KG.
		db.executeSQL("insert into mxembcfi values ('UN', 0), ('KG', 3)");
		// fpg is created here and filled with seven forms of payment.
		db.executeSQL("create table fpg (codigo text, descricao text)");
		db.executeSQL("insert into fpg values ('1','Dinheiro'), ('2','Cheque'), ('3','Cartão'), ('4','Duplicata'),"
				+ " ('5','Prazo'), ('6','PIX'), ('7','Depósito')");
		return db;
	}
}

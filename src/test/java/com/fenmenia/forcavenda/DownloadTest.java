/*
 * Tests of the download path. The first test confirms both download kinds and meets the licence
 * failure alert. The second calls menu.Download.InsertDados directly with rows that menu.service
 * returns for each table's select. It then reads the local tables through menu.csmobile to check
 * what was stored. m is set by start() for each test and gives InsertDados a context for its
 * progress dialog.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	menu m;

	@Before
	public void start() throws Exception {
		Seed.standIns();
		m = Seed.openMenu();
	}

	@Test
	public void bothKindsAskAndThenMeetTheLicenceCheck() throws Exception {
		// Both buttons go through the same steps; only the word in the confirm prompt differs, and
		// it is chosen from the button id.
		for (int button : new int[] {R.id.btnCompleto, R.id.btnIncremental}) {
			msgDownload screen = Robolectric.buildActivity(msgDownload.class).setup().get();
			screen.findViewById(button).performClick();
			String kind = button == R.id.btnCompleto ? "COMPLETO" : "INCREMENTAL";
			assertEquals("Confirmar download " + kind + " ?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			Seed.answer(DialogInterface.BUTTON_POSITIVE);
			// After a positive answer the screen finishes at once, and the licence failure is
			// shown as an alert.
			assertTrue(screen.isFinishing());
			assertEquals("Falha no acesso ao provedor, ou aparelho não habilitado", Seed.alert());
		}
	}

	/**
	 * Runs the select on menu.service and passes its result straight to InsertDados under the
	 * given table code, with a new progress dialog on the menu screen.
	 */
	void insert(String table, String select) {
		menu.Download.InsertDados(table, menu.service.jdbcExecQuery(select), new ProgressDialog(m));
	}

	/**
	 * Parses the text from one(). A query with no rows gives null, and parseDouble then throws, so
	 * use this only where a row must exist.
	 */
	double num(String sql) {
		return Double.parseDouble(one(sql));
	}

	/**
	 * Returns null for an empty result, so an absent row can be asserted as null; otherwise
	 * returns column 0 as text.
	 */
	String one(String sql) {
		Cursor c = menu.csmobile.executeQuery(sql);
		return c.getCount() == 0 ? null : c.getString(0);
	}

	/** Behind the licence check: the rows that Download's own queries select fill the local tables. */
	@Test
	public void insertDadosFillsEachTable() {
		menu.nDec = 2;
		// Clears local rows before inserting, so each check reads rows written by the inserts
		// below. Product 000000002 is expected back after the LIS insert.
		menu.csmobile.executeSQL("delete from mxliscfi where cficodlis = '000000002'");
		menu.csmobile.executeSQL("delete from mxtprcfi");
		insert("TPR", "SELECT CFICODTPR, CFIDESTPR, CFIDSCTPR FROM MXTPRCFI WHERE CFIATVTPR = 'S' AND CFICODTPR IN (1,2,4)");
		assertEquals("TABELA ATACADO", one("select cfidestpr from mxtprcfi where cficodtpr = 4"));
		insert("PRC", "SELECT CFICODPRC, CFIPROPRC, CFIPRCPRC, CFIDSCPRC FROM MXPRCCFI WHERE CFIPROPRC IN (SELECT CFICODLIS FROM MXLISCFI"
				+ " WHERE LENGTH(CFICODLIS) = 9 AND CFIVFVLIS = 'S') AND CFICODPRC in (1,2,4)");
		assertEquals(3.0, num("select cfidscprc from mxprccfi where cficodprc = 4 and cfiproprc = '000000001'"), 0.001);
		// Only two price rows are expected for the three codes asked.
		assertEquals(2, num("select count(*) from mxprccfi"), 0.001);
		menu.csmobile.executeSQL("DELETE FROM MXREPCFI");
		insert("REP", "SELECT CFICODREP,CFILDSREP,CFINOMREP FROM MXREPCFI WHERE CFICODREP = 1 ORDER BY CFICODREP");
		assertEquals("CARLOS", one("select cfinomrep from mxrepcfi"));
		insert("CPG", "SELECT CFICODCPG,CFIDESCPG,CFIINDCPG,CFIMINCPG,CFITACCPG,CFICP1CPG,CFICP2CPG,CFIUPDCPG,CFIVFVCPG FROM MXCPGCFI ORDER BY CFIUPDCPG");
		// cfiparcpg is not among the selected columns, yet the test expects the stored row to have
		// it set to S, so InsertDados fills it.
		assertEquals("S", one("select cfiparcpg from mxcpgcfi where cficodcpg = 2"));
		assertEquals(null, one("select cfidescpg from mxcpgcfi where cficodcpg = 3"));
		// The test expects each of the CPG, CLI and LIS inserts to leave an update value of 3 in
		// mxcfgcfi, read back from that table after each one.
		assertEquals(3, num("select cfiupdcpg from mxcfgcfi"), 0.001);
		insert("CLI", "SELECT A.CFICODCLI,A.CFIFANCLI,A.CFIEN1CLI,A.CFIBA1CLI,A.CFICI1CLI,A.CFIUF1CLI,A.CFICE1CLI,A.CFINOMCLI,A.CFIFO1CLI,"
				+ "A.CFILISCLI,A.CFICPGCLI,A.CFIVACCLI,A.CFICO1CLI,A.CFIFO2CLI,A.CFICO2CLI,(SELECT CFICONEML FROM MXEMLCFI WHERE CFITIPEML = 'PRI'"
				+ " AND CFIARQEML = 'CLI' AND CFICODEML = A.CFICODCLI LIMIT 1) AS CFIEMLCLI ,CFIUPDCLI,A.CFICRSCLI,'N' AS CFIPEFCLI, CFINE1CLI"
				+ " FROM MXCLICFI A WHERE CFIATICLI <> 'N' ORDER BY CFIUPDCLI");
		assertEquals("MERCADO CENTRAL", one("select cfifancli from mxclicfi where cficodcli = 10"));
		assertEquals(4, num("select cfiliscli from mxclicfi where cficodcli = 12"), 0.001);
		// The select's only row filter is CFIATICLI <> 'N', and three clients are expected to be
		// stored.
		assertEquals(3, num("select count(*) from mxclicfi"), 0.001);
		assertEquals(3, num("select cfiupdcli from mxcfgcfi"), 0.001);
		menu.csmobile.executeSQL("delete from mxembcfi");
		insert("EMB", "SELECT CFICODEMB,CFINDQEMB FROM MXEMBCFI");
		assertEquals(3, num("select cfindqemb from mxembcfi where cficodemb = 'KG'"), 0.001);
		// Stock is a subquery sum over stock types marked S for the product, stored as cfiestlis;
		// product 1 is expected to hold 50.
		insert("LIS", "SELECT CFICODLIS,CFIDESLIS,CFIEMBLIS,(SELECT SUM(CFIESTEST) FROM MXESTCFI WHERE CFITESEST IN (SELECT CFICODTES"
				+ " FROM MXTESCFI WHERE CFIAFVTES = 'S') AND CFIPROEST = MXLISCFI.CFICODLIS) AS CFIESTLIS,CFIPRCLIS,CFIPCULIS,CFIPR1LIS,"
				+ "CFIPR2LIS,CFIICMLIS,CFITRILIS,CFIDSCLIS,CFIDS1LIS,CFIDS2LIS,CFIPDALIS,CFIPD1LIS,CFIPD2LIS,CFIQDALIS,CFIQD1LIS,CFIQD2LIS,"
				+ "CFIPCTLIS,CFIFABLIS,CFIUPDLIS,CFIINALIS FROM MXLISCFI WHERE LENGTH(CFICODLIS) = 9 and cfivfvlis = 'S' ORDER BY CFIUPDLIS");
		assertEquals("ARROZ TIPO 1 5KG", one("select cfideslis from mxliscfi where cficodlis = '000000001'"));
		assertEquals(20.46, num("select cfiprclis from mxliscfi where cficodlis = '000000001'"), 0.001);
		assertEquals(50.0, num("select cfiestlis from mxliscfi where cficodlis = '000000001'"), 0.001);
		assertEquals(5.0, num("select cfidsclis from mxliscfi where cficodlis = '000000002'"), 0.001);
		// Product 3 is not among the products stored by the LIS insert.
		assertEquals(null, one("select cficodlis from mxliscfi where cficodlis = '000000003'"));
		assertEquals(3, num("select cfiupdlis from mxcfgcfi"), 0.001);
	}
}

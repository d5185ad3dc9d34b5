/*
 * Checks the product list, the product card, the payment-condition picker and the config screen
 * against the rows that Seed.activated writes. Each screen is opened from menu or built straight
 * with Robolectric. firstPrice changes the configured price table before each open, and the
 * condition test reads prices back through OrderTest.one.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProdutosTest {

	/**
	 * Opened afresh for each test, on an activated device.
	 */
	menu m;

	@Before
	public void start() throws Exception {
		m = Seed.openMenu();
	}

	/**
	 * Writes the price-table choice into the config row, then opens produtos so the first row
	 * shows the price that choice picks.
	 */
	String firstPrice(String table) {
		menu.csmobile.executeSQL("update mxcfgcfi set cfitpfcfg = '" + table + "'");
		m.findViewById(R.id.produtos).performClick();
		produtos screen = Seed.open(m, produtos.class);
		ListView list = screen.findViewById(R.id.listProdutos);
		Seed.row(list, 0);
		return Seed.text(list.getChildAt(0), R.id.list_produtos_prclis);
	}

	@Test
	public void priceFollowsTheConfiguredTable() {
		// '0' gives cfiprclis 20.50, '2' and '3' give cfipr1lis 21 and cfipr2lis 22, and '4' gives
		// 19.90 from price table 4 in mxprccfi.
		assertEquals("R$ 20.50 | UN | Pct: 1", firstPrice("0"));
		assertEquals("R$ 21.00 | UN | Pct: 1", firstPrice("2"));
		assertEquals("R$ 22.00 | UN | Pct: 1", firstPrice("3"));
		assertEquals("R$ 19.90 | UN | Pct: 1", firstPrice("4"));
	}

	@Test
	public void searchAndConsultAProduct() {
		m.findViewById(R.id.produtos).performClick();
		produtos screen = Seed.open(m, produtos.class);
		ListView list = screen.findViewById(R.id.listProdutos);
		Seed.row(list, 0);
		((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		screen.findViewById(R.id.proBtConsultar).performClick();
		// The first row is product 000000001.
		assertEquals("000000001", Seed.text(Seed.open(screen, cadastro_produtos.class), R.id.cadproCODLIS));
		screen.findViewById(R.id.proBtPesquisar).performClick();
		((EditText) screen.findViewById(R.id.proEdPesquisar)).setText("FEI");
		assertEquals(1, list.getAdapter().getCount());
		Seed.row(list, 0);
		screen.findViewById(R.id.proBtConsultar).performClick();
		cadastro_produtos card = Seed.open(screen, cadastro_produtos.class);
		assertEquals("000000002", Seed.text(card, R.id.cadproCODLIS));
		assertEquals("FEIJAO 1KG", Seed.text(card, R.id.cadproDESLIS));
		assertEquals("9.5", Seed.text(card, R.id.cadproPR2LIS));
	}

	@Test
	public void conditionsListSearchAndSelect() {
		m.findViewById(R.id.pagto).performClick();
		condpagtos screen = Seed.open(m, condpagtos.class);
		ListView list = screen.findViewById(R.id.cpgGrCondicoes);
		// Row 1 is condition 2.
		assertEquals("30/60 DIAS", Seed.text(list.getChildAt(1), R.id.list_condpagtos_descpg));
		screen.findViewById(R.id.btPesquisar).performClick();
		((EditText) screen.findViewById(R.id.cpgEdPesquisar)).setText("30/");
		assertEquals(1, list.getAdapter().getCount());
		Seed.row(list, 0);
		screen.findViewById(R.id.cpgBtSelecionar).performClick();
		assertTrue(screen.isFinishing());
		// The chosen condition goes back in the "retorno" extra, padded the way the order screen
		// shows it.
		assertEquals("     2 - 30/60 DIAS", org.robolectric.Shadows.shadowOf(screen).getResultIntent().getStringExtra("retorno"));
	}

	/**
	 * Built directly, so no screen waits for its result; only its effect on mxitetmp is checked.
	 */
	void chooseCondition(int row) {
		condpagtos screen = Robolectric.buildActivity(condpagtos.class).setup().get();
		Seed.row(screen.findViewById(R.id.cpgGrCondicoes), row);
		screen.findViewById(R.id.cpgBtSelecionar).performClick();
	}

	/** An item with its list price starts from it less its discount, so choosing again does not compound. */
	@Test
	public void conditionChosenForAnOrderRepricesItsItems() {
		// Item 1 has only a price, and that price is written with a comma, as "100,00".
		menu.csmobile.executeSQL("insert into mxitetmp (cfiproite, cfiqtdite, cfiprcite) values ('000000001', 1, '100,00')");
		menu.csmobile.executeSQL("insert into mxitetmp (cfiproite, cfiqtdite, cfiprcite, cfiprlite, cfidscite) values ('000000002', 1, 90, 100, 10)");
		chooseCondition(1);
		// Condition row 1 takes 100 to 95.
		assertEquals(95, Double.parseDouble(OrderTest.one("select cfiprcite from mxitetmp where cfiproite = '000000001'")), 0.001);
		// Item 2's list price 100 less 10 % is 90, and the same step takes 90 to 85.5.
		assertEquals(85.5, Double.parseDouble(OrderTest.one("select cfiprcite from mxitetmp where cfiproite = '000000002'")), 0.001);
		chooseCondition(1);
		// The second pass starts again from 100 less 10 %, so the price stays 85.5 rather than
		// dropping to 81.225.
		assertEquals(85.5, Double.parseDouble(OrderTest.one("select cfiprcite from mxitetmp where cfiproite = '000000002'")), 0.001);
	}

	@Test
	public void configShowsAndSavesServerAndRep() {
		config screen = Robolectric.buildActivity(config.class).setup().get();
		// Values from the seeded config row.
		assertEquals("127.0.0.1", Seed.text(screen, R.id.configEdNIP));
		assertEquals("1", Seed.text(screen, R.id.configEdREP));
		((EditText) screen.findViewById(R.id.configEdNIP)).setText("loja'1");
		((EditText) screen.findViewById(R.id.configEdREP)).setText("7");
		screen.findViewById(R.id.cfgBtConfirmar).performClick();
		assertTrue(screen.isFinishing());
		// The row is found by the new rep, 7.
		assertEquals("loja'1", OrderTest.one("select cfinipcfg from mxcfgcfi where cfirepcfg = 7"));
	}
}

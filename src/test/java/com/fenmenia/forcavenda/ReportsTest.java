/*
 * Runs the report screens against the store and web services that Seed.standIns sets up before the
 * menu opens. Each report's WebView URL is fetched over HTTP, so the page the service builds can
 * be checked. The last test instead fills the list screens' static cursors and totals by hand and
 * checks how they render.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.MatrixCursor;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * Built fresh for each test; creating it fetches the token that the reports use.
	 */
	relatorios screen;

	@Before
	public void start() throws Exception {
		Seed.standIns();
		Seed.openMenu();
		// Cleared first, so the wait below sees the token that this screen fetches.
		Login.cToken = "";
		screen = Robolectric.buildActivity(relatorios.class).setup().get();
		Seed.until(() -> !Login.cToken.isEmpty());
	}

	static String page(android.app.Activity report, int webView) throws Exception {
		WebView view = report.findViewById(webView);
		// The shadow WebView does not load the page, so this waits until a URL has been asked for
		// and then fetches that URL itself.
		Seed.until(() -> Shadows.shadowOf(view).getLastLoadedUrl() != null);
		try (InputStream in = new URL(Shadows.shadowOf(view).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Every report button opens Vendas_do_periodo; the button chooses what it shows.
	 */
	String open(int button) throws Exception {
		screen.findViewById(button).performClick();
		return page(Seed.open(screen, Vendas_do_periodo.class), R.id.webview_VendasPeriodo);
	}

	@Test
	public void eachReportLoadsItsPageWithTheToken() throws Exception {
		String sales = open(R.id.relVendasDoPeriodo);
		// Orders 40 and 42 and the total 293.56 come from store.sql.
		assertTrue(sales.contains("<td>40</td>") && sales.contains("<td>42</td>") && sales.contains("Total: 293.56"));
		assertTrue(open(R.id.relVendasPorProduto).contains("<td>FEIJAO CARIOCA 1KG</td><td>10.00</td><td>89.00</td>"));
		assertTrue(open(R.id.relDuplicatasAReceber).contains("Total: 550.50"));
		// The receivables screen is also built on its own and checked through its own WebView.
		String receivables = page(Robolectric.buildActivity(Duplicatas_a_receber.class).setup().get(), R.id.webview_DuplicatasReceber);
		assertTrue(receivables.contains("<td>BAR DO ZE</td>"));
	}

	@Test
	public void clientReportsAddTheClientAndReceivablesNeedTheRight() throws Exception {
		// nExibir 1 with cCodCli 10 limits the period report to client 10, so order 40 shows and
		// 42 does not.
		Intent forClient = new Intent(screen, Vendas_do_periodo.class).putExtra("nExibir", 1).putExtra("cCodCli", "10");
		String sales = page(Robolectric.buildActivity(Vendas_do_periodo.class, forClient).setup().get(), R.id.webview_VendasPeriodo);
		assertTrue(sales.contains("<td>40</td>") && !sales.contains("<td>42</td>"));
		// After the update, menu.cursorCFG is re-read so that it holds the changed row.
		menu.csmobile.executeSQL("update mxcfgcfi set cficfvcfg = 'SSN'");
		menu.cursorCFG = menu.csmobile.executeQuery("select * from mxcfgcfi");
		screen.findViewById(R.id.relDuplicatasAReceber).performClick();
		// Without that right, the receivables report is refused with an alert.
		assertEquals("Acesso nao permitido.", Seed.alert());
	}

	@Test
	public void displayScreensShowWhatTheirCallerHandsThem() {
		// These screens show only what their statics hold, so each static is set before setup.
		MatrixCursor orders = new MatrixCursor(new String[] {"_id", "cficodped", "cfidteped", "cfifanped", "cfivalped", "cfistaped"});
		orders.addRow(new Object[] {1, 40, "01/12/2026", "MERCADO CENTRAL", 204.56, "Venda"});
		rel_vendas_do_periodo.cPED = orders;
		rel_vendas_do_periodo.nQtdVendas = 1;
		rel_vendas_do_periodo.nTotalVendas = 204.56;
		rel_vendas_do_periodo byOrder = Robolectric.buildActivity(rel_vendas_do_periodo.class).setup().get();
		ListView list = byOrder.findViewById(R.id.relVenGrVendas);
		Seed.row(list, 0);
		assertEquals("MERCADO CENTRAL", Seed.text(list.getChildAt(0), R.id.relVenFANPED));
		assertTrue(Seed.text(list.getChildAt(0), R.id.relVenVALPED).endsWith("204.56"));
		// The label counts the orders and formats the total; the pattern skips whatever sits
		// between the currency sign and the amount.
		assertTrue(Seed.text(byOrder, R.id.relVenLbTotalVendas).matches("1 venda\\(s\\) no total de R\\$ .*204.56"));

		MatrixCursor items = new MatrixCursor(new String[] {"_id", "cfiproite", "cfidesite", "cfiqtdite", "cfiembite", "cfiprcite", "cfivalite"});
		items.addRow(new Object[] {1, "000000002", "FEIJAO CARIOCA 1KG", 10, "KG", 8.9, 89.0});
		rel_vendas_do_periodo_por_produto.cPED = items;
		rel_vendas_do_periodo_por_produto byProduct = Robolectric.buildActivity(rel_vendas_do_periodo_por_produto.class).setup().get();
		list = byProduct.findViewById(R.id.relVenGrVendasProduto);
		Seed.row(list, 0);
		// Description and packaging are joined by a dash, and the quantity shows without decimals.
		assertEquals("FEIJAO CARIOCA 1KG-KG", Seed.text(list.getChildAt(0), R.id.relVenDESITE));
		assertEquals("10 x ", Seed.text(list.getChildAt(0), R.id.relVenQTDITE));
		assertTrue(Seed.text(list.getChildAt(0), R.id.relVenTOTITE).endsWith("89.00"));

		MatrixCursor receivables = new MatrixCursor(new String[] {"_id", "cficoddup", "cfidtvdup", "cfifandup", "cfivaldup"});
		receivables.addRow(new Object[] {1, "501-A", "2026-11-17", "BAR DO ZE", 150.0});
		Rel_duplicatas_a_receber.cDUP = receivables;
		Rel_duplicatas_a_receber.nTotalQtd = 1;
		Rel_duplicatas_a_receber.nTotalVlr = 150.0;
		Rel_duplicatas_a_receber due = Robolectric.buildActivity(Rel_duplicatas_a_receber.class).setup().get();
		list = due.findViewById(R.id.relDupGrDuplicatas);
		Seed.row(list, 0);
		// The year-first due date in the cursor is shown day first, with dashes.
		assertEquals("17-11-2026", Seed.text(list.getChildAt(0), R.id.relDupDTVDUP));
		// The total is printed with two decimals.
		assertTrue(Seed.text(due, R.id.relDupLblTotal).matches("1 duplicatas\\(s\\) no total de R\\$ .*150.00"));
	}
}

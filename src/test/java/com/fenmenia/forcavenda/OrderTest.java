/*
 * Drives the order screens end to end under Robolectric. Each test starts from the order list that
 * Seed opens over a seeded local database and the store. It taps through vendas, cadastro_vendas,
 * cadastro_vendas_ite, altera_ite and the pickers, then checks alerts, screen text and rows in
 * mxitetmp, mxpedcfi and mxitecfi. Background work is awaited through Seed.until. Each screen a
 * tap starts is built with Seed.open, so the tap must come before the open that takes its intent.
 * The helper one is also used by ProdutosTest.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Built fresh for each test; orders 101 and 102 are already stored when it is shown.
	 */
	vendas sales;

	@Before
	public void start() throws Exception {
		sales = Seed.openVendas();
	}

	/**
	 * Returns column 0 of the cursor as executeQuery leaves it, or null for an empty result;
	 * counts and values are read back as strings through it.
	 */
	static String one(String sql) {
		Cursor c = menu.csmobile.executeQuery(sql);
		return c.getCount() == 0 ? null : c.getString(0);
	}

	static void set(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The item screen as cadastro_vendas hands it on, for client 10 paying "A VISTA". */
	static cadastro_vendas_ite items(android.app.Activity from) {
		// Both statics must be written before setup builds the screen; the padded text matches
		// what the client and condition pickers put into the order fields.
		cadastro_vendas_ite.cCODCLI = "       10 - MERCADO CENTRAL";
		cadastro_vendas_ite.cCODCPG = "     1 - A VISTA";
		return org.robolectric.Robolectric.buildActivity(cadastro_vendas_ite.class).setup().get();
	}

	String include(cadastro_vendas_ite screen) throws Exception {
		// Clearing the latest dialog first means an alert left from an earlier include cannot end
		// the wait below.
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.incIteBtIncluir).performClick();
		// The wait ends when the latest dialog is a real alert rather than the progress dialog, or
		// when the screen's cErro is empty and its cCodLis has been emptied.
		Seed.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog()
				instanceof android.app.ProgressDialog) || "".equals(cadastro_vendas_ite.cErro) && screen.cCodLis.isEmpty());
		// A progress dialog as the latest dialog gives ""; anything else goes to Seed.alert, which
		// waits for the message and dismisses it.
		return ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog ? "" : Seed.alert();
	}

	@Test
	public void includeChoosesClientItemsAndFormThenSaves() throws Exception {
		// Incluir starts cadastro_vendas, which the next line builds; its own start of clientes is
		// then taken the same way.
		sales.findViewById(R.id.pedBtIncluir).performClick();
		cadastro_vendas order = Seed.open(sales, cadastro_vendas.class);
		clientes clients = Seed.open(order, clientes.class);
		// Row 1 of the client list is expected to bring back client 10 with condition 1.
		Seed.row(clients.findViewById(R.id.cliGrClientes), 1);
		clients.findViewById(R.id.cliBtSelecionar).performClick();
		Seed.returnTo(order, clients);
		assertEquals("       10 - MERCADO CENTRAL", Seed.text(order, R.id.pedEdCLI));
		assertEquals("     1 - A VISTA", Seed.text(order, R.id.pedEdCPG));

		cadastro_vendas_ite screen = Seed.open(order, cadastro_vendas_ite.class);
		ListView products = screen.findViewById(R.id.incIteGrProdutos);
		// 20.50 is product 1's plain price under condition 1.
		assertEquals("Unitário R$20.50", Seed.text(products.getChildAt(0), R.id.list_produtos_prclis));
		Seed.row(products, 0);
		// The six steps net 10 + 1 + 1 − 10 − 1 + 1 = 2, so both the add and the subtract buttons
		// are exercised.
		for (int button : new int[] {R.id.btAdd10, R.id.btAdd1, R.id.btAdd1, R.id.btSubtract10, R.id.btSubtract1, R.id.btAdd1}) {
			screen.findViewById(button).performClick();
		}
		assertEquals("2.0", Seed.text(screen, R.id.incIteEdQTDITE));
		assertEquals("", include(screen));
		// mxitetmp holds the order's items until the order itself is saved.
		assertEquals("ARROZ 5KG", one("select cfidesite from mxitetmp"));
		screen.findViewById(R.id.incIteBtVoltar).performClick();
		Seed.returnTo(order, screen);
		// Coming back from the item screen should leave the item tab, index 1, selected.
		assertEquals(1, ((TabHost) order.findViewById(R.id.tabhost)).getCurrentTab());
		// 2 × 20.50 = 41.0 on a single item line.
		assertEquals("Total de R$ 41.0 em 1 itens", Seed.text(order, R.id.tabIteTotais));

		order.findViewById(R.id.pedEdFPG).performClick();
		Formas_pagamento forms = Seed.open(order, Formas_pagamento.class);
		// Row 3 is the fourth form in fpg, '4 - Duplicata'.
		Seed.row(forms.findViewById(R.id.fpgGrFormas), 3);
		forms.findViewById(R.id.fpgBtSelecionar).performClick();
		Seed.returnTo(order, forms);
		assertEquals("4 - Duplicata", Seed.text(order, R.id.pedEdFPG));
		set(order, R.id.vendasObsEdOb1, "Entregar cedo");
		order.findViewById(R.id.pedBtSalvar).performClick();
		// Saving finishes the order screen; returnTo then hands its result to vendas, so the count
		// below includes the new order.
		assertTrue(order.isFinishing());
		Seed.returnTo(sales, order);
		ListView list = sales.findViewById(R.id.pedGrPedidos);
		// Orders 101, 102 and the new one.
		assertEquals(3, list.getAdapter().getCount());
		// The new order is expected as number 103, unsent ('N'), with value 41, client 10, form 4
		// and the typed remark.
		assertEquals("103", one("select cficodped from mxpedcfi where cfiob1ped = 'Entregar cedo' and cficliped = 10"
				+ " and cfivalped = 41 and cfifpgped = 4 and cfienvped = 'N'"));
		assertEquals(2, Double.parseDouble(one("select cfiqtdite from mxitecfi where cfipedite = 103 and cfiproite = '000000001'")), 0.001);
	}

	@Test
	public void saveChecksEachField() throws Exception {
		sales.findViewById(R.id.pedBtIncluir).performClick();
		// One item goes straight into mxitetmp, so each case below fails on a header field and not
		// for lack of items; it is removed before the last check.
		menu.csmobile.executeSQL("insert into mxitetmp (cfipedite, cfiproite, cfidesite, cfiembite, cfiqtdite, cfiprcite) values (0, '000000001', 'ARROZ 5KG', 'UN', 1, 20.5)");
		cadastro_vendas order = Seed.open(sales, cadastro_vendas.class);
		// The cases run in order on one screen, each as client, condition, form and expected
		// alert. The first three leave a field empty, the next two pair instalment condition 2
		// with cash or PIX, and the last gives client 11 form 5.
		String[][] cases = {
				{"", "", "", "Informe o cliente."},
				{"       11 - PADARIA SOL", "", "", "Informe a forma de pagamento."},
				{"       11 - PADARIA SOL", "", "1 - Dinheiro", "Informe a condição de pagamento."},
				{"       11 - PADARIA SOL", "     2 - 30/60 DIAS", "1 - Dinheiro",
						"A condição de pagamento selecionada é parcelada, portanto não é válida para recebimento em dinheiro."},
				{"       11 - PADARIA SOL", "     2 - 30/60 DIAS", "6 - Pix",
						"A condição de pagamento selecionada é parcelada, portanto não é válida para recebimento em PIX."},
				{"       11 - PADARIA SOL", "     1 - A VISTA", "5 - Prazo", "Forma de pagamento inválida para este cliente."}};
		for (String[] c : cases) {
			set(order, R.id.pedEdCLI, c[0]);
			set(order, R.id.pedEdCPG, c[1]);
			set(order, R.id.pedEdFPG, c[2]);
			order.findViewById(R.id.pedBtSalvar).performClick();
			// Seed.alert dismisses the alert, so the next round waits for its own.
			assertEquals(c[3], Seed.alert());
		}
		// The fields are left valid as client 11, condition 1 and form 1, so only the empty item
		// list is left to fail.
		menu.csmobile.executeSQL("delete from mxitetmp");
		set(order, R.id.pedEdFPG, "1 - Dinheiro");
		order.findViewById(R.id.pedBtSalvar).performClick();
		assertEquals("Nenhum item foi inserido nesta operação.", Seed.alert());
	}

	@Test
	public void itemScreenChecksWhatIsIncluded() throws Exception {
		// Only the item screen is built here; no order screen starts it.
		cadastro_vendas_ite screen = items(sales);
		ListView products = screen.findViewById(R.id.incIteGrProdutos);
		// Nothing is selected yet.
		assertEquals("Selecione um item.", include(screen));
		Seed.row(products, 0);
		// The product is selected, but no quantity is typed.
		assertEquals("Informe a quantidade para este produto.", include(screen));
		Seed.row(products, 0);
		set(screen, R.id.incIteEdQTDITE, "1.5");
		// ARROZ 5KG is packed as UN, which allows 0 decimals.
		assertEquals("Quantidade inválida, casas decimais maior do que 0", include(screen));
		set(screen, R.id.incIteEdQTDITE, "1");
		set(screen, R.id.incIteEdDSCITE, "100");
		// A 100 % discount is expected to fail with the unit-price message.
		assertEquals("Informe o valor unitário para este produto.", include(screen));
		set(screen, R.id.incIteEdDSCITE, "5");
		// 5 % is expected to be refused, while 2 % passes further down.
		assertEquals("Desconto acima do permitido.", include(screen));
		set(screen, R.id.incIteEdDSCITE, "2");
		set(screen, R.id.incIteEdPRCITE, "");
		// An empty price, with a valid quantity and discount, is expected to fail the add itself.
		assertEquals("Falha ao adicionar item ao carrinho !", include(screen));
		set(screen, R.id.incIteEdPRCITE, "20.50");
		assertEquals("", include(screen));
		// 20.50 less 2 % is 20.09.
		assertEquals(20.09, Double.parseDouble(one("select cfiprcite from mxitetmp where cfiproite = '000000001'")), 0.001);
		// After the include, the product list is expected to drop to one row.
		assertEquals(1, products.getAdapter().getCount());
		// Writing product 2 straight into mxitetmp makes the next include reach the duplicate
		// check; 1.25 stays within KG's 3 decimals, so no other check stops it first.
		menu.csmobile.executeSQL("insert into mxitetmp (cfipedite, cfiproite, cfidesite, cfiembite, cfiqtdite, cfiprcite) values (0, '000000002', 'FEIJAO 1KG', 'KG', 1, 8.9)");
		Seed.row(products, 0);
		set(screen, R.id.incIteEdQTDITE, "1.25");
		assertEquals("Este produto já foi incluído nesta operação.", include(screen));
	}

	@Test
	public void itemScreenSearchesByButtonAndTyping() {
		cadastro_vendas_ite screen = items(sales);
		ListView products = screen.findViewById(R.id.incIteGrProdutos);
		// The first search button opens the search panel, and typing in it filters at once.
		screen.findViewById(R.id.incIteBtPesquisar).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.viewPesquisar).getVisibility());
		set(screen, R.id.incIteEdPesquisar, "fei");
		assertEquals(1, products.getAdapter().getCount());
		set(screen, R.id.incIteEdPesquisar, "XY");
		// The second search button searches the typed text and warns when no product matches.
		screen.findViewById(R.id.incIteBtPesquisar2).performClick();
		assertEquals("Produto não cadastrado.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		screen.findViewById(R.id.btClosePesquisa).performClick();
		// Closing the search restores both products.
		assertEquals(2, products.getAdapter().getCount());
	}

	@Test
	public void searchButtonShowsTheSameListTwoPriceAsTyping() {
		// Client 11 with condition 2, instead of the items helper's client 10 and condition 1.
		cadastro_vendas_ite.cCODCLI = "       11 - PADARIA SOL";
		cadastro_vendas_ite.cCODCPG = "     2 - 30/60 DIAS";
		cadastro_vendas_ite screen = org.robolectric.Robolectric.buildActivity(cadastro_vendas_ite.class).setup().get();
		ListView products = screen.findViewById(R.id.incIteGrProdutos);
		set(screen, R.id.incIteEdPesquisar, "ARR");
		Seed.row(products, 0);
		// 21.00 × 1.05 = 22.05, and the search button must give the same price as typing.
		assertEquals("Unitário R$22.05", Seed.text(products.getChildAt(0), R.id.list_produtos_prclis));
		screen.findViewById(R.id.incIteBtPesquisar2).performClick();
		Seed.row(products, 0);
		assertEquals("Unitário R$22.05", Seed.text(products.getChildAt(0), R.id.list_produtos_prclis));
	}

	@Test
	public void longPressRefreshesTheStockFromTheStore() throws Exception {
		cadastro_vendas_ite screen = items(sales);
		ListView products = screen.findViewById(R.id.incIteGrProdutos);
		// Position 0 is product 1; its id is read before row 1 is tapped.
		long id = products.getItemIdAtPosition(0);
		Seed.row(products, 1);
		View row = products.getChildAt(0);
		products.getOnItemLongClickListener().onItemLongClick(products, row, 0, id);
		// The long press refreshes product 1 from the store in the background. Both products are
		// then expected in mxliscfi with the store stocks 50 and 30.
		Seed.until(() -> Seed.text(row, R.id.list_produtos_detlis).endsWith("Estoque. 50.00"));
		assertEquals(50, Double.parseDouble(one("select cfiestlis from mxliscfi where cficodlis = '000000001'")), 0.001);
		assertEquals(30, Double.parseDouble(one("select cfiestlis from mxliscfi where cficodlis = '000000002'")), 0.001);

		try (java.sql.Connection store = Seed.store()) {
			// Product 2 gets a null stock in the store and no mxestcfi row, so the refresh has to
			// come back with 0.
			store.createStatement().execute("alter table mxliscfi alter cfiestlis drop not null; delete from mxestcfi where cfiproest = '000000002';"
					+ " update mxliscfi set cfiestlis = null, cfideslis = 'FEIJAO 1KG' where cficodlis = '000000002'");
		}
		View other = products.getChildAt(1);
		// The row text is expected to end with "Estoque. 0.00", and mxliscfi is expected to hold
		// 0.
		products.getOnItemLongClickListener().onItemLongClick(products, other, 1, products.getItemIdAtPosition(1));
		Seed.until(() -> Seed.text(other, R.id.list_produtos_detlis).endsWith("Estoque. 0.00"));
		assertEquals(0, Double.parseDouble(one("select cfiestlis from mxliscfi where cficodlis = '000000002'")), 0.001);
	}

	@Test
	public void consultEditAlterRemoveAndDelete() throws Exception {
		ListView list = sales.findViewById(R.id.pedGrPedidos);
		// Row 0 of the list is order 102, the unsent one for client 11 with form 3.
		cadastro_vendas order = consult(0);
		assertEquals("       11 - PADARIA SOL", Seed.text(order, R.id.pedEdCLI));
		assertEquals("3 - Cartão", Seed.text(order, R.id.pedEdFPG));
		// Editar turns the consulted order into an alteration.
		order.findViewById(R.id.pedBtEditar).performClick();
		assertEquals("Alteração de Venda", Seed.text(order, R.id.lbTituloVendas));
		altera_ite change = alterFirstItem(order);
		ListView items = order.findViewById(R.id.pedIteList);
		assertEquals("Alteração de Item", Seed.text(change, R.id.lbTituloVendasItem));
		// The seeded quantity 2 of order 102's item.
		assertEquals("2.0", Seed.text(change, R.id.iteAltQTD));
		change.findViewById(R.id.altIteAdd1).performClick();
		set(change, R.id.iteAltQTD, "3.25");
		change.findViewById(R.id.altIteConfirmar).performClick();
		assertTrue(change.isFinishing());
		// Altering works on the item's copy in mxitetmp.
		assertEquals(3.25, Double.parseDouble(one("select cfiqtdite from mxitetmp")), 0.001);
		Seed.row(items, 0);
		// Excluir removes the selected item, leaving mxitetmp empty.
		order.findViewById(R.id.iteBtExcluir).performClick();
		assertEquals("0", one("select count(*) from mxitetmp"));

		((TabHost) order.findViewById(R.id.tabhost)).setCurrentTab(0);
		// Going back with the alteration open asks first; the positive button leaves.
		order.onBackPressed();
		assertEquals("Deseja abandonar as alterações ?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Seed.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(order.isFinishing());

		// Row 1 is order 101, already sent ('S'), so deleting it is refused.
		deleteFromConsult(1);
		assertEquals("Esta operação já foi enviada.", Seed.alert());
		// Order 102 is unsent, so confirming deletes it.
		order = deleteFromConsult(0);
		assertTrue(order.isFinishing());
		Seed.returnTo(sales, order);
		// Only 101 is left, and 102's items are gone from mxitecfi.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(null, one("select cfipedite from mxitecfi where cfipedite = 102"));
	}

	/** The quantity takes a comma as its decimal point: the step buttons and the packaging's decimals. */
	@Test
	public void alterReadsACommaQuantity() throws Exception {
		cadastro_vendas order = consult(0);
		order.findViewById(R.id.pedBtEditar).performClick();
		altera_ite change = alterFirstItem(order);
		set(change, R.id.iteAltQTD, "2,5");
		change.findViewById(R.id.altIteAdd1).performClick();
		// "2,5" is read as 2.5; adding 1 gives 3.5, which is written back with a point.
		assertEquals("3.5", Seed.text(change, R.id.iteAltQTD));
		set(change, R.id.iteAltQTD, "1,2345");
		change.findViewById(R.id.altIteConfirmar).performClick();
		// Four decimals exceed the 3 allowed by KG, the packaging of order 102's item; the refused
		// change leaves the stored quantity at 2.
		assertEquals("Quantidade inválida, casas decimais maior do que 3", Seed.alert());
		assertEquals(2, Double.parseDouble(one("select cfiqtdite from mxitetmp")), 0.001);
	}

	/** Condition 2 adds 5 %: the item at 20.50 × 1.05 keeps no discount; below 2 % off is refused. */
	@Test
	public void alterOnIndexedConditionChecksThePriceOnScreen() throws Exception {
		// Order 102 is moved to client 10 and condition 2, and its item becomes product 1 at
		// 21.53, which is 20.50 × 1.05 rounded.
		menu.csmobile.executeSQL("update mxpedcfi set cficliped = 10, cfifanped = 'MERCADO CENTRAL', cficpgped = 2 where cficodped = 102");
		menu.csmobile.executeSQL("update mxitecfi set cfiproite = '000000001', cfidesite = 'ARROZ 5KG', cfiembite = 'UN', cfiprcite = 21.53");
		cadastro_vendas order = consult(0);
		order.findViewById(R.id.pedBtEditar).performClick();
		altera_ite change = alterFirstItem(order);
		set(change, R.id.iteAltQTD, "5");
		change.findViewById(R.id.altIteConfirmar).performClick();
		assertTrue(change.isFinishing());
		assertEquals(5, Double.parseDouble(one("select cfiqtdite from mxitetmp")), 0.001);

		change = alterFirstItem(order);
		set(change, R.id.iteAltPRC, "21.00");
		change.findViewById(R.id.altIteConfirmar).performClick();
		// 21.00 is about 2.5 % under 21.53; the refused change leaves the stored price as it was.
		assertEquals("Desconto acima do permitido.", Seed.alert());
		assertEquals(21.53, Double.parseDouble(one("select cfiprcite from mxitetmp")), 0.001);
	}

	/** Consultar on a row of the order list. */
	cadastro_vendas consult(int position) {
		// The row is selected first, because Consultar opens the selected order.
		Seed.row(sales.findViewById(R.id.pedGrPedidos), position);
		sales.findViewById(R.id.pedBtConsultar).performClick();
		return Seed.open(sales, cadastro_vendas.class);
	}

	/** Alterar on the first item of the order's item tab. */
	static altera_ite alterFirstItem(cadastro_vendas order) {
		((TabHost) order.findViewById(R.id.tabhost)).setCurrentTab(1);
		// Tab 1 is made current first, so the item list shows its rows when Seed.row taps one.
		Seed.row(order.findViewById(R.id.pedIteList), 0);
		order.findViewById(R.id.iteBtAlterar).performClick();
		return Seed.open(order, altera_ite.class);
	}

	cadastro_vendas deleteFromConsult(int position) {
		cadastro_vendas order = consult(position);
		order.findViewById(R.id.pedBtExcluir).performClick();
		// The neutral button of the delete confirmation carries out the delete; the screen is
		// returned so callers can check whether it finished.
		Seed.answer(DialogInterface.BUTTON_NEUTRAL);
		return order;
	}

	/** Behind the licence check: Salvar e Enviar saves and hands the order to vendas, which sends it. */
	@Test
	public void saveAndSendHandsTheOrderToTheUpload() throws Exception {
		sales.findViewById(R.id.pedBtIncluir).performClick();
		menu.csmobile.executeSQL("insert into mxitetmp (cfipedite, cfiproite, cfidesite, cfiembite, cfiqtdite, cfiprcite) values (0, '000000001', 'ARROZ 5KG', 'UN', 1, 20.5)");
		cadastro_vendas order = Seed.open(sales, cadastro_vendas.class);
		// Expected to stop at the provider alert even though the fields are still empty.
		order.findViewById(R.id.pedBtSalvarEnviar).performClick();
		assertEquals("Falha no acesso ao provedor, ou aparelho não habilitado", Seed.alert());
		set(order, R.id.pedEdCLI, "       10 - MERCADO CENTRAL");
		set(order, R.id.pedEdCPG, "     1 - A VISTA");
		set(order, R.id.pedEdFPG, "4 - Duplicata");
		// Called directly with true to get past that check, as the Salvar e Enviar path.
		order.GravaVenda(true);
		Seed.returnTo(sales, order);
		// Once vendas has the result, it is expected to try the send and report the device as not
		// enabled, leaving order 103 unsent.
		assertEquals("Aparelho não habilitado", Seed.alert());
		assertEquals("N", one("select cfienvped from mxpedcfi where cficodped = 103"));
	}
}

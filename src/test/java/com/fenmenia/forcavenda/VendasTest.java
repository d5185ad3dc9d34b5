/*
 * Robolectric tests of the vendas screen that Seed.openVendas() opens before each test, reading
 * its order list pedGrPedidos. They check the rows' code, name, date-and-value text and icons, the
 * search bar's filtering and closing, and what the consult, email, include and send buttons start
 * or show. Seed.row is called on a row before its views or a button that acts on a row are used.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VendasTest {

	vendas screen;
	ListView list;

	@Before
	public void start() throws Exception {
		screen = Seed.openVendas();
		list = screen.findViewById(R.id.pedGrPedidos);
	}

	/**
	 * Gives the resource id that the row's icon drawable was created from, read through
	 * Robolectric's shadow of the drawable.
	 */
	int icon(int position) {
		Seed.row(list, position);
		return Shadows.shadowOf(((ImageView) list.getChildAt(position).findViewById(R.id.list_vendas_imageView1)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void listShowsNewestFirstWithSentMarksValueAndDate() {
		assertEquals("102", Seed.text(list.getChildAt(0), R.id.list_vendas_codped));
		assertEquals("PADARIA SOL", Seed.text(list.getChildAt(0), R.id.list_vendas_fanped));
		// Row 1's text must look like "05-03-2024 | R$ 41,00": a dd-mm-yyyy date, a bar, then a
		// value containing 41.
		assertTrue(Seed.text(list.getChildAt(1), R.id.list_vendas_dteped).matches("\\d\\d-\\d\\d-\\d{4} \\| R\\$ .*41.*"));
		assertEquals(R.drawable.csafv_phone, icon(0));
		assertEquals(R.drawable.csafv_computer, icon(1));
	}

	@Test
	public void searchFiltersByClientFromThreeCharacters() {
		screen.findViewById(R.id.btPesquisar).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.viewPesquisar).getVisibility());
		EditText search = screen.findViewById(R.id.edPesquisar);
		search.setText("PA");
		// Two characters don't filter yet: both orders stay, and only from "PAD" does the list
		// drop to the one matching client.
		assertEquals(2, list.getAdapter().getCount());
		search.setText("PAD");
		assertEquals(1, list.getAdapter().getCount());
		// Closing the search restores the full list and shows the app bar again.
		screen.findViewById(R.id.btClosePesquisa).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.viewAppBar).getVisibility());
	}

	@Test
	public void selectedOrderOpensConsultAndEmail() {
		screen.findViewById(R.id.pedBtConsultar).performClick();
		// With no row chosen yet, consult starts nothing.
		assertEquals(null, Shadows.shadowOf(screen).getNextStartedActivity());
		Seed.row(list, 1);
		screen.findViewById(R.id.pedBtConsultar).performClick();
		cadastro_vendas order = Seed.open(screen, cadastro_vendas.class);
		assertEquals("Consulta de Venda", Seed.text(order, R.id.lbTituloVendas));
		assertEquals("101", Seed.text(order, R.id.pedEdCOD));
		screen.findViewById(R.id.pedBtEmail).performClick();
		// getIntExtra gives 0 when CODPED is absent, so 101 shows the chosen order's code is
		// passed to the email screen.
		assertEquals(101, Shadows.shadowOf(screen).getNextStartedActivity().getIntExtra("CODPED", 0));
	}

	@Test
	public void includeOpensAnEmptyOrderAndSendMeetsTheLicenceCheck() throws Exception {
		screen.findViewById(R.id.pedBtIncluir).performClick();
		cadastro_vendas order = Seed.open(screen, cadastro_vendas.class);
		assertEquals("Inclusão de Venda", Seed.text(order, R.id.lbTituloVendas));
		Seed.row(list, 0);
		// With row 0 chosen, sending ends in the alert that Seed.alert() reads back.
		screen.findViewById(R.id.pedBtEnviar).performClick();
		assertEquals("Falha no acesso ao provedor, ou aparelho não habilitado", Seed.alert());
	}
}

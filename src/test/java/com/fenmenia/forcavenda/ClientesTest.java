/*
 * Robolectric tests of the client list reached from the main menu. start() opens the menu, clicks
 * its clients entry and keeps the list screen and its ListView. The tests tap rows through
 * Seed.row and press the screen's buttons. They check row text and colour, alerts, the client
 * card, dialing intents, the receivables screen, and the report and map launches. Some tests
 * change local tables through menu.csmobile, then close the search so the list is rebuilt with the
 * change.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

	/**
	 * Both fields are set afresh by start() before each test.
	 */
	clientes screen;
	ListView list;

	@Before
	public void start() throws Exception {
		Seed.standIns();
		menu m = Seed.openMenu();
		m.findViewById(R.id.clientes).performClick();
		screen = Seed.open(m, clientes.class);
		list = screen.findViewById(R.id.cliGrClientes);
	}

	@Test
	public void listMarksOverdueAndBlockedClientsAndSearches() throws Exception {
		// Row 0 is an overdue client: the test expects a leading asterisk on its name, drawn in
		// red.
		TextView overdue = list.getChildAt(0).findViewById(R.id.list_clientes_fancli);
		assertEquals("*BAR DO ZE", overdue.getText().toString());
		assertEquals(Color.RED, overdue.getCurrentTextColor());
		assertEquals("(  19)3232-0001", Seed.text(list.getChildAt(1), R.id.list_clientes_foncli));
		// A blocked client's name is followed by padding spaces and the word, so a regex with ' +'
		// is used instead of an exact match.
		assertTrue(Seed.text(list.getChildAt(2), R.id.list_clientes_fancli).matches("PADARIA SOL +BLOQUEADO"));
		screen.findViewById(R.id.cliBtPesquisar).performClick();
		((EditText) screen.findViewById(R.id.cliEdPesquisar)).setText("MER");
		assertEquals(1, list.getAdapter().getCount());
		screen.findViewById(R.id.btClosePesquisa).performClick();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void tappingABlockedClientShowsTheReasonFromTheStore() throws Exception {
		// Tapping the blocked row shows the credit alert, with the stored reason on its second
		// line.
		Seed.row(list, 2);
		assertEquals("Atenção cliente com restrição de crédito .\nLIMITE DE CREDITO EXCEDIDO", Seed.alert());
		// Marks client 12 as restricted in the table. Closing the search rebuilds the list, so row
		// 0 now shows both the overdue asterisk and the blocked word, and tapping it raises the
		// same credit alert.
		menu.csmobile.executeSQL("update mxclicfi set cficrscli = 1 where cficodcli = 12");
		screen.findViewById(R.id.btClosePesquisa).performClick();
		assertTrue(Seed.text(Seed.row(list, 0), R.id.list_clientes_fancli).matches("\\*BAR DO ZE +BLOQUEADO"));
		assertTrue(Seed.alert().startsWith("Atenção cliente com restrição de crédito ."));
	}

	@Test
	public void consultShowsTheClientAndDials() throws Exception {
		// Row 1 has a single phone number, so dialing goes straight to an intent with no choice
		// dialog.
		Seed.row(list, 1);
		screen.findViewById(R.id.cliBtConsultar).performClick();
		cadastro_clientes card = Seed.open(screen, cadastro_clientes.class);
		assertEquals("MERCADO CENTRAL LTDA", Seed.text(card, R.id.cadcliNOMCLI));
		assertEquals("RUA A, 1 1", Seed.text(card, R.id.cadcliENDCLI));
		card.findViewById(R.id.cliBtLigar).performClick();
		assertEquals("tel: 1932320001", Shadows.shadowOf(card).getNextStartedActivity().getDataString());

		// Row 2 has several numbers, so a choice dialog lists them. The neutral button picks a
		// number other than the first one listed, and that number appears in the ACTION_DIAL
		// intent.
		Seed.row(list, 2);
		screen.findViewById(R.id.cliBtConsultar).performClick();
		card = Seed.open(screen, cadastro_clientes.class);
		card.findViewById(R.id.cliBtLigar).performClick();
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Efetuar ligação para qual número ?\r\n\r\n1. 1932321111-RUI"));
		Seed.answer(DialogInterface.BUTTON_NEUTRAL);
		Intent dial = Shadows.shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel: 1932322222", dial.getDataString());

		// Cuts client 11's main phone to four digits. The reopened card then dials the other
		// number directly, with no choice dialog, so the short number is no longer offered.
		menu.csmobile.executeSQL("update mxclicfi set cfifoncli = '3232' where cficodcli = 11");
		screen.findViewById(R.id.cliBtConsultar).performClick();
		card = Seed.open(screen, cadastro_clientes.class);
		card.findViewById(R.id.cliBtLigar).performClick();
		assertEquals("tel: 1932322222", Shadows.shadowOf(card).getNextStartedActivity().getDataString());
	}

	@Test
	public void receivablesCountOverdueAndDue() throws Exception {
		Seed.row(list, 1);
		screen.findViewById(R.id.cliBtDuplicatas).performClick();
		duplicatas open = Seed.open(screen, duplicatas.class);
		// The labels are filled after the screen opens, so the test waits until the due label
		// exists and mentions 400 before reading any label.
		Seed.until(() -> open.findViewById(R.id.dupLbAVencer) != null && Seed.text(open, R.id.dupLbAVencer).contains("400"));
		assertTrue(Seed.text(open, R.id.dupLbVencidas).startsWith("0 duplicata(s) vencidas"));
		assertTrue(Seed.text(open, R.id.dupLbAVencer).startsWith("2 duplicata(s) a vencer no total de"));
		assertEquals("MERCADO CENTRAL", Seed.text(open, R.id.dupLbFanCli));
		assertEquals(2, ((ListView) open.findViewById(R.id.dupGrDuplicatas)).getAdapter().getCount());
	}

	@Test
	public void clientReportsAndMapOpenForTheSelectedClient() {
		Seed.row(list, 1);
		screen.findViewById(R.id.cliBtVendas).performClick();
		// The negative answer picks the report; the test expects nExibir 3 for it and the selected
		// client's code as a string.
		Seed.answer(DialogInterface.BUTTON_NEGATIVE);
		Intent report = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(3, report.getIntExtra("nExibir", 0));
		assertEquals("10", report.getStringExtra("cCodCli"));
		screen.findViewById(R.id.cliBtMapa).performClick();
		assertEquals(MapaCliente.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The map screen gets the client code through the static MapaCliente.cCodCli, not an
		// intent extra, so the code is checked there.
		assertEquals("10", MapaCliente.cCodCli);
	}
}

/*
 * Robolectric tests of the activation screen. Each test starts from the welcome screen, clicks one
 * of its buttons and takes the Ativacao activity that opened. It then drives the form and checks
 * the alerts, ending with the hand-off to Login. start() runs the Seed setup before every test.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtivacaoTest {

	@Before
	public void start() throws Exception {
		Seed.standIns();
		Seed.activated();
	}

	/**
	 * Clicks the given welcome button and requires the welcome screen to be finishing, then
	 * returns the Ativacao screen that Seed.open takes from it. A button that does not finish the
	 * welcome screen fails the assertion here.
	 */
	static Ativacao welcome(int button) {
		Boas_vindas welcome = Robolectric.buildActivity(Boas_vindas.class).setup().get();
		welcome.findViewById(button).performClick();
		assertTrue(welcome.isFinishing());
		return Seed.open(welcome, Ativacao.class);
	}

	/**
	 * Only sets the three fields and presses nothing, so each caller chooses which button to click
	 * next.
	 */
	static void fill(Ativacao screen, String serie, String rep, String senha) {
		((EditText) screen.findViewById(R.id.edNumeroSerie)).setText(serie);
		((EditText) screen.findViewById(R.id.edNomeRepresentante)).setText(rep);
		((EditText) screen.findViewById(R.id.edSenhaUsuario)).setText(senha);
	}

	@Test
	public void formChecksCodeLookupAndSignIn() throws Exception {
		Ativacao screen = welcome(R.id.btAtivar);
		assertEquals("000123", Seed.text(screen, R.id.edNumeroSerie));
		assertEquals("Carlos", Seed.text(screen, R.id.edNomeRepresentante));
		// The order matters: each alert is read right after its click, and the fields are refilled
		// before every step, so each message comes from the one field left wrong.
		screen.findViewById(R.id.ativarConfirmar).performClick();
		assertEquals("Informe a senha.", Seed.alert());
		fill(screen, "", "carlos", "123");
		screen.findViewById(R.id.btBuscaCodigoAtivacao).performClick();
		assertEquals("Informe a unidade de negócio ou número de série", Seed.alert());
		// The test expects a name of a single space to be treated like an empty one.
		fill(screen, "000123", " ", "123");
		screen.findViewById(R.id.ativarConfirmar).performClick();
		assertEquals("Informe o nome do representante", Seed.alert());
		fill(screen, "000123", "carlos", "123");
		screen.findViewById(R.id.btBuscaCodigoAtivacao).performClick();
		assertEquals("Não ha mais licenças disponiveis!", Seed.alert());
		fill(screen, "000123", "carlos", "9");
		screen.findViewById(R.id.ativarConfirmar).performClick();
		assertEquals("Usuário ou senha inválidos.", Seed.alert());
		fill(screen, "000123", "carlos", "123");
		screen.findViewById(R.id.ativarConfirmar).performClick();
		// A successful sign-in shows only as the activation screen finishing; after that, the next
		// activity must be Login.
		Seed.until(screen::isFinishing);
		Seed.open(screen, Login.class);
	}

	@Test
	public void demoIsFilledAndSentAtOnce() throws Exception {
		// The demo button fills the name itself and sends with no click on confirm, so the test
		// only waits for the screen to finish.
		Ativacao screen = welcome(R.id.btDemo);
		assertEquals("DEMONSTRACAO", Seed.text(screen, R.id.edNomeRepresentante));
		Seed.until(screen::isFinishing);
		Seed.open(screen, Login.class);
	}
}

/*
 * Tests of the login form. fill() sets the three fields and presses confirm, and each test reads
 * the alert that follows. A fresh Login activity is built before each test, so field text never
 * carries over between tests.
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
public class LoginTest {

	Login login;

	@Before
	public void start() throws Exception {
		Seed.standIns();
		login = Robolectric.buildActivity(Login.class).setup().get();
	}

	void fill(String apelido, String usuario, String senha) {
		((EditText) login.findViewById(R.id.edNumeroSerie)).setText(apelido);
		((EditText) login.findViewById(R.id.edNomeRepresentante)).setText(usuario);
		((EditText) login.findViewById(R.id.edSenhaUsuario)).setText(senha);
		// Unlike the activation test helper, this one also submits the form.
		login.findViewById(R.id.confirmar).performClick();
	}

	@Test
	public void formAsksForEachField() throws Exception {
		// Each call leaves exactly one field wrong to get that field's own alert; a user name of a
		// single space is expected to count as empty.
		fill("", "carlos", "123");
		assertEquals("Informe o apelido!", Seed.alert());
		fill("Exemplo", " ", "123");
		assertEquals("Informe o usuario", Seed.alert());
		fill("Exemplo", "carlos", "");
		assertEquals("Informe a senha.", Seed.alert());
	}

	@Test
	public void wrongPasswordShowsTheServiceMessage() throws Exception {
		fill("Exemplo", "carlos", "999");
		assertEquals("Usuário ou senha inválidos.", Seed.alert());
	}

	@Test
	public void demoReachesTheStoreAndEndsAtTheLicenceRefusal() throws Exception {
		// The demo button fills and sends the form by itself. After the licence refusal, the
		// serial field must be enabled again and empty.
		login.findViewById(R.id.btDemo).performClick();
		assertEquals("Número de série inválido ou número maximo de aparelhos conectados.", Seed.alert());
		assertTrue(((EditText) login.findViewById(R.id.edNumeroSerie)).isEnabled());
		assertEquals("", ((EditText) login.findViewById(R.id.edNumeroSerie)).getText().toString());
	}
}

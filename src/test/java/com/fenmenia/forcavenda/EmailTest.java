/*
 * Tests of the order e-mail screen and of IntegracaoWeb.sendPost. The first test opens
 * enviar_email for an order given by the CODPED extra. It checks the shown fields and the error
 * alerts for a missing sender, then a missing recipient. The second test posts a JSON body to the
 * e-mail endpoint and reads what WebServices.EMAILS recorded. start() clears EMAILS, so sizes and
 * index 0 refer only to the current test's sends.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenmenia.stubs.WebServices;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {

	@Before
	public void start() throws Exception {
		Seed.standIns();
		Seed.openMenu();
		Seed.orders(menu.csmobile);
		WebServices.EMAILS.clear();
	}

	/**
	 * Builds a new screen for the order each time, presses confirm and returns the alert text, so
	 * no call sees fields left by an earlier one.
	 */
	String send(int order) throws Exception {
		enviar_email screen = Robolectric.buildActivity(enviar_email.class,
				new Intent().putExtra("CODPED", order)).setup().get();
		screen.findViewById(R.id.emailConfirmar).performClick();
		return Seed.alert();
	}

	@Test
	public void showsTheOrderAndChecksSenderAndRecipient() throws Exception {
		enviar_email screen = Robolectric.buildActivity(enviar_email.class, new Intent().putExtra("CODPED", 101)).setup().get();
		assertEquals("101", Seed.text(screen, R.id.emailCODPED));
		assertEquals("MERCADO CENTRAL", Seed.text(screen, R.id.emailFANPED));
		assertTrue(Seed.text(screen, R.id.emailVALPED).endsWith("41.00"));
		assertEquals("compras@mercado.example", Seed.text(screen, R.id.emailEMLPED));
		assertEquals("ERRO - Conta de email do remetente não configurada.", send(101));
		// Once the sender is stored in mxcfgcfi, order 102 fails on the recipient instead. Order
		// 101 passes both checks but must still not report success, and nothing reaches EMAILS.
		menu.csmobile.executeSQL("update mxcfgcfi set cfieemcfg = 'vendas@loja.example'");
		assertEquals("ERRO - Informe o email do destinatário.", send(102));
		assertFalse("E-mail enviado!".equals(send(101)));
		assertEquals(0, WebServices.EMAILS.size());
	}

	/** Behind the licence check: the order's JSON reaches the web service. */
	@Test
	public void sendPostDeliversTheOrder() throws Exception {
		Robolectric.buildActivity(relatorios.class).setup();
		// The post needs Login.cToken in its URL, so after opening the reports screen the test
		// waits for the token to be non-empty.
		Seed.until(() -> !Login.cToken.isEmpty());
		JSONObject json = new JSONObject().put("loja", "1").put("para", "compras@mercado.example")
				.put("codigo_forma_pagamento", IntegracaoWeb.getFormaPagamento("4"));
		assertTrue(IntegracaoWeb.sendPost(IntegracaoWeb.urlForcaWeb + "/email-pedido/0?token=" + Login.cToken + "&forca=1", json));
		assertEquals(json.toString(), WebServices.EMAILS.get(0));
		assertTrue(WebServices.EMAILS.get(0).contains("\"codigo_forma_pagamento\":\"D\""));
		// The same body with another token is rejected, so sendPost returns false.
		assertFalse(IntegracaoWeb.sendPost(IntegracaoWeb.urlForcaWeb + "/email-pedido/0?token=outro&forca=1", json));
	}
}

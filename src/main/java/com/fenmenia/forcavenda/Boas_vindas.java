/*
 * Welcome screen whose two buttons both open Ativacao and finish this activity, so Back does not
 * return here. They differ only in the static Ativacao.lDemo flag, which is set before
 * startActivity so that Ativacao.onCreate reads it and auto-activates with demo values when true.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Boas_vindas extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.boas_vindas);
		
		Button btnDemo = findViewById(R.id.btDemo);
		Button btnAtivar = findViewById(R.id.btAtivar);
		
		btnDemo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ativacao.lDemo = true;
				Intent it = new Intent(Boas_vindas.this, Ativacao.class);
				startActivity(it);
				Boas_vindas.this.finish();
			}
		});
		
		btnAtivar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ativacao.lDemo = false;
				Intent it = new Intent(Boas_vindas.this, Ativacao.class);
				startActivity(it);
				Boas_vindas.this.finish();
			}
		});
	}
}

/*
 * Loads the first row of mxcfgcfi into two edit fields and, on confirm, writes both fields back to
 * the table and closes; the back button closes without saving.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class config extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.config);

        // Fonts are applied to the whole content view, so this must come after setContentView has
        // inflated the layout.
        Login.overrideFonts(this, this.findViewById(android.R.id.content));

        final mxBD csmobile = new mxBD(getApplicationContext());

        EditText edNIP = findViewById(R.id.configEdNIP);
        EditText edREP = findViewById(R.id.configEdREP);

        ImageButton btConfirmar = findViewById(R.id.cfgBtConfirmar);
        ImageButton btVoltar = findViewById(R.id.cfgBtVoltar);

        Cursor cCFG = csmobile.executeQuery("select cfinipcfg,cfirepcfg from mxcfgcfi");
        // Only the first row is read, while the update on confirm has no where clause and writes
        // the same two values to every row of mxcfgcfi.
        cCFG.moveToFirst();
        edNIP.setText(csmobile.mxGetString(cCFG, "cfinipcfg"));
        edREP.setText(csmobile.mxGetString(cCFG, "cfirepcfg"));
        cCFG.close();

        btVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single quotes are doubled so the typed values stay inside the SQL literals
                String sql = "update mxcfgcfi set cfinipcfg = '<nip>', cfirepcfg = '<rep>'";
                sql = sql.replace("<nip>", edNIP.getText().toString().replace("'", "''"));
                sql = sql.replace("<rep>", edREP.getText().toString().replace("'", "''"));
                csmobile.executeSQL(sql);
                finish();
            }
        });
    }
}

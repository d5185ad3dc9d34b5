/*
 * A DBManager that opens its database as soon as it is built.
 */
package com.fenmenia.forcavenda;

import android.content.Context;

import com.fenmenia.forcavenda.db.DBManager;

public class mxBD extends DBManager {

	mxBD(Context context){
		super( context );
		
		this.open();
	}
}

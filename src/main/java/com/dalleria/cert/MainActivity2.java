/*
 * Start screen with two buttons: the register button goes to RegisterButtonListener, and the
 * button held in exitButton is wired to DetailOpenListener, so pressing it does whatever that
 * listener does.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public final class MainActivity2 extends Activity {

	Button registerButton;
	Button exitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(com.sz.pns.R.layout.cert_main2);

		registerButton = (Button) findViewById(R.id.bt_authmode);

		exitButton = (Button) findViewById(R.id.bt_exit);

		registerButton.setOnClickListener(new RegisterButtonListener(this));

		exitButton.setOnClickListener(new DetailOpenListener(this));

		
	} //onCreate

} //MainActivity2

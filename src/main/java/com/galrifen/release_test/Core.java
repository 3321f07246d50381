/*
 * Sets the channel to release_test, then runs the inherited onCreate.
 */
package com.galrifen.release_test;

import android.os.Bundle;

public class Core extends com.galrifen.game.Core {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        SetChannel( "release_test" );
		
		super.onCreate(savedInstanceState);
	}
}

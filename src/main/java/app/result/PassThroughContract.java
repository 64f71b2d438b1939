/*
 * Launches a caller-built intent unchanged and returns the raw result code and data intent wrapped
 * in a_2, without interpreting them.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

import c.a_2;

import n1.g_2;
import n1.l_2;

public final class PassThroughContract extends ResultContract {
	
	public static final Companion companion = new Companion(null);

	@Override
	public Intent createIntent(Context context, Object input) {
		return passIntent(context, (Intent) input);
	}

	@Override
	public a_2 parseResult(int resultCode, Intent intent) {
		// Every result code, cancellation included, is passed on as is, and intent may be null.
		return new a_2(resultCode, intent);
	}

	public Intent passIntent(Context context, Intent input) {
		l_2.e(context, "context");
		l_2.e(input, "input");
		return input;
	}
	
	public static final class Companion {
		public Companion(g_2 marker) {
			this();
		}

		private Companion() {}
	}

}

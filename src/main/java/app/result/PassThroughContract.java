/*
 * Launches a caller-built intent unchanged and returns the raw result code and data intent wrapped
 * in ActivityResult, without interpreting them.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PassThroughContract extends ResultContract {
	
	public static final Companion companion = new Companion(null);

	@Override
	public Intent createIntent(Context context, Object input) {
		return passIntent(context, (Intent) input);
	}

	@Override
	public ActivityResult parseResult(int resultCode, Intent intent) {
		// Every result code, cancellation included, is passed on as is, and intent may be null.
		return new ActivityResult(resultCode, intent);
	}

	public Intent passIntent(Context context, Intent input) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(input, "input");
		return input;
	}
	
	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {}
	}

}

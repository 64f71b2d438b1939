/*
 * Pairs building a launch intent from an input with turning the returned code and intent into an
 * output. A subclass may also answer at once through getSynchronousResult, whose default returns
 * null so the activity is always launched.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds information required to start an activity for result and to parse the corresponding result.
 */
public abstract class ResultContract {

	/**
	 * Create an intent that can be used to start an Activity for result.
	 * 
	 * @param context Context that can be used to create an intent.
	 * @param input Input required for creation of the result intent.
	 */
	abstract public Intent createIntent(Context context, Object input);

	/**
	 * Convert the result code and data returned by the started activity to the output.
	 */
	abstract public Object parseResult(int resultCode, Intent intent);

	/**
	 * Lets a contract resolve the result synchronously, without launching an activity.
	 * Returns null when the activity has to be started.
	 */
	public SynchronousResult getSynchronousResult(Context context, Object input) {
		Intrinsics.checkNotNullParameter(context, "context");
		return null;
	}
	
	/**
	 * Wraps an output available without launching. A null wrapper, not a null value, is what
	 * signals that a launch is needed.
	 */
	public static final class SynchronousResult {
		private final Object value;

		public SynchronousResult(Object value) {
			this.value = value;
		}

		public final Object getValue() {
			return value;
		}
	}

}

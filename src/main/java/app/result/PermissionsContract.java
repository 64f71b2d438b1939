/*
 * Requests runtime permissions and reports each one's outcome as a map from permission name to
 * Boolean. Before launching, checkPermissions answers at once when the array is empty or every
 * permission is already granted. Otherwise the companion builds the request intent, and
 * parseResult pairs the names that come back with their grant codes.
 */
package app.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.ContextCompat;

import kotlin.ranges.RangesKt;

public final class PermissionsContract extends ResultContract {
	
	public static final Companion companion = new Companion(null);

	@Override
	public Intent createIntent(Context context, Object input) {
		return buildIntent(context, (String[]) input);
	}

	@Override
	public Map parseResult(int resultCode, Intent intent) {
		// A non-OK result code, a missing intent, or either extra array being absent all yield
		// MapsKt.emptyMap() instead of a partial map.
		if (resultCode != Activity.RESULT_OK) {
			return MapsKt.emptyMap();
		}
		else if (intent == null) {
			return MapsKt.emptyMap();
		}
		else {
			String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
			int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
			if (grantResults != null && permissions != null) {
				// Grant codes become booleans in the same order, so [GRANTED, DENIED] gives [true,
				// false], which is then matched position by position with the names from the
				// intent.
				Collection granted = new ArrayList(grantResults.length);
				for (int grantResult : grantResults) {
					granted.add(grantResult == PackageManager.PERMISSION_GRANTED);
				}
				return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), granted));
			}
			else {
				return MapsKt.emptyMap();
			}
		}
	}

	@Override
	public SynchronousResult getSynchronousResult(Context context, Object input) {
		return checkPermissions(context, (String[]) input);
	}

	public Intent buildIntent(Context context, String[] input) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(input, "input");
		return companion.createIntent(input);
	}

	public SynchronousResult checkPermissions(Context context, String[] input) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(input, "input");
		// An empty input resolves at once, so no activity is started when there is nothing to ask.
		if (input.length == 0) {
			return new SynchronousResult(MapsKt.emptyMap());
		}
		else {
			for (String permission : input) {
				// One permission not yet granted returns null, which makes the caller launch the
				// request for the whole array.
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}
			}
			// Every permission is granted at this point, so each maps to TRUE. LinkedHashMap keeps
			// the input order, and a duplicate name just overwrites its entry with the same value.
			Map result = new LinkedHashMap(
					RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
			for (String permission : input) {
				Pair pair = TuplesKt.to(permission, Boolean.TRUE);
				result.put(pair.getFirst(), pair.getSecond());
			}
			return new SynchronousResult(result);
		}
	}

	public static final class Companion {
		public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
			this();
		}

		public final Intent createIntent(String[] input) {
			Intrinsics.checkNotNullParameter(input, "input");
			// The permissions extra uses the same key that parseResult reads back.
			Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
					.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
			Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
			return intent;
		}
		
		private Companion() {}
	}

}

/*
 * Callback that receives each view share event along with its payload object, which may be null.
 */
package com.quatenix.office.gcs.viewshare.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ViewShareEventListener {
	void onReceiveEvent(@NonNull ViewShareEvent event, @Nullable Object args);
}

/*
 * Single-method callback handed a non-null result of type T.
 */
package com.quatenix.office.gcs.server;

import android.support.annotation.NonNull;

public interface ServerCallback<T>
{
    void onResponse(@NonNull T result);
}

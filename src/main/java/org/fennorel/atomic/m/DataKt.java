/*
 * Two private generic helpers parse a JSON string with a Gson instance the caller supplies. One
 * reads a single object and rejects a null result. The other takes its target type from an
 * anonymous TypeToken subclass, which can carry generic types such as lists.
 */
package org.fennorel.atomic.m;

import com.google.gson.reflect.TypeToken;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;

public final class DataKt {
  private static final <T> T fromJson(Gson gsonHelper, String json) {
    Intrinsics.reifiedOperationMarker(4, "T");
    // Object.class stands in for the reified type argument at each inlined call site
    Object result = gsonHelper.fromJson(json, Object.class);
    // A null parse result, for example from the JSON text null, throws here instead of being
    // returned.
    Intrinsics.checkExpressionValueIsNotNull(result, "fromJson(json, T::class.java)");
    return (T) result;
  }

  private static final <T> T fromJsonList(Gson gsonHelper, String json) {
    Intrinsics.needClassReification();
    return gsonHelper.fromJson(json, new TypeToken<T>() {
    }.getType());
  }
}

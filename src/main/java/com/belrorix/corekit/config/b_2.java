/*
 * Retrofit callback for the config fetch that c_2 starts. It digs the sample rate out of a
 * successful GraphQL body and passes it to c_2. A null or failed response, a missing body, any
 * missing level or an out-of-range rate, and a network failure all end in c_2's failure path
 * instead.
 */
package com.belrorix.corekit.config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class b_2 implements Callback {
  final c_2 a;

  b_2(final c_2 fetcher) {
    this.a = fetcher;
  }

  @Override
  public final void onResponse(final Call call, final Response response) {
    if (response == null) {
      c_2.a(a);
      return;
    }
    if (!response.isSuccessful()) {
      c_2.a(a);
      return;
    }

    final GraphQLResponseCore wrapper = (GraphQLResponseCore) response.body();

    if (wrapper == null) {
      c_2.a(a);
      return;
    }

    Double sampleRate = null;
    final DynamicConfigData data = (DynamicConfigData) wrapper.a();

    // Every level of the nested config may be absent. Any null along the chain leaves sampleRate
    // null and so falls through to the failure call.
    if (data != null && data.mDynamicConfigs != null
        && data.mDynamicConfigs.mSkateConfigData != null
        && data.mDynamicConfigs.mSkateConfigData.mSampleRate != null) {
      sampleRate = data.mDynamicConfigs.mSkateConfigData.mSampleRate;
    }

    // only rates within [0, 1] are accepted; NaN is rejected too
    if (sampleRate != null && !(sampleRate >= 0.0 && sampleRate <= 1.0)) {
      sampleRate = null;
    }

    if (sampleRate == null) {
      c_2.a(a);
      return;
    }

    // Only a non-null rate in [0, 1] reaches here, for example 0.25, which c_2 stores and hands to
    // every waiting callback.
    c_2.a(a, sampleRate);
  }

  @Override
  public final void onFailure(final Call call, final Throwable t) {
    c_2.a(a);
  }
}

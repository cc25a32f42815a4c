// Stand-in for the Tencent XG push service: its configuration, which needs nothing here.
package com.tencent.android.tpush;

public class XGPushConfig {
}

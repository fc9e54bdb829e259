package com.tencent.weibo.sdk.android;

public final class R {
}

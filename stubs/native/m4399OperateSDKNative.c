/*
 * Stand-in for the SDK's native library m4399OperateSDKNative, which OperateInitializer loads with
 * System.loadLibrary. No Java method of the SDK is native, so the library exports nothing.
 */

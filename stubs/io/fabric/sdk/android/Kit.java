// Stand-in for the Fabric SDK's Kit type (the crash-reporting service is not served by any
// registry). A kit here does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}

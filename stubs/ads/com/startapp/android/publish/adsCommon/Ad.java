/* Stand-in for the StartApp SDK's Ad, the type its listeners are handed. */
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}

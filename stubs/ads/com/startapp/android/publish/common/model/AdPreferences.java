/* Stand-in for the StartApp SDK's AdPreferences: the app sets none. */
package com.startapp.android.publish.common.model;

public class AdPreferences {
}

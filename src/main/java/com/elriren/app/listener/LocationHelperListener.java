/*
 * Callback with the LocationHelper whose location has changed.
 */
package com.elriren.app.listener;

import com.elriren.app.object.LocationHelper;

public interface LocationHelperListener {
	void onLocationChanged(LocationHelper source);
}

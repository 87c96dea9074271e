/*
 * Activity that gives the core base a new AppConfiguration whenever one is requested.
 */
package com.bralavik.app2306703;

import com.bralavik.core.AppActivityBase;
import com.bralavik.core.utilType.AppConfigurationBase;

public class MainActivity extends AppActivityBase {

	@Override
	public AppConfigurationBase getAppConfiguration() {
		return new AppConfiguration();
	}
}

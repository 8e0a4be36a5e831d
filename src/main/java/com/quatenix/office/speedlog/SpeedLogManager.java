/*
 * Holds one lazily created shared instance reached through getInstance; the page and load-timing
 * methods accept their arguments but have empty bodies, so calling them changes no state.
 */
package com.quatenix.office.speedlog;

public class SpeedLogManager {
	private static SpeedLogManager instance	= null;
	
	public static SpeedLogManager getInstance() {
		if (null == instance) {
			instance = new SpeedLogManager();
		}
		
		return instance;
	}

	public void setUserAgent(String user_agent) {
	}

	public void setCurPage(Class<?> clsCurPage) {
	}

	public void didLoadData() {
	}

	public void willLoadData() {
	}

	public void setPrevPage(Class<?> clsPrevPage) {
	}

}

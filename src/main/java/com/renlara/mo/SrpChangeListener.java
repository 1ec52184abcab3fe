/*
 * The callbacks an SrpManager makes when something changes. There is one method for the globals
 * and three (added, removed, changed) for each of six object kinds, nineteen in all. An
 * implementer must supply every method.
 */
package com.renlara.mo;

import java.util.EventListener;

/**
 * Told by an SrpManager what a refresh or an operation added, removed or changed.
 */
public interface SrpChangeListener extends EventListener {

	/**
	 * The new global values are read from the manager, which is the event source.
	 */
	void globalsChanged(SrpEvent event);

	void gatewaysAdded(SrpEvent event);

	void gatewaysRemoved(SrpEvent event);

	void gatewaysChanged(SrpEvent event);

	void itlsAdded(SrpEvent event);

	void itlsRemoved(SrpEvent event);

	void itlsChanged(SrpEvent event);

	void itsAdded(SrpEvent event);

	void itsRemoved(SrpEvent event);

	void itsChanged(SrpEvent event);

	void targetsAdded(SrpEvent event);

	void targetsRemoved(SrpEvent event);

	void targetsChanged(SrpEvent event);

	void initiatorsAdded(SrpEvent event);

	void initiatorsRemoved(SrpEvent event);

	void initiatorsChanged(SrpEvent event);

	void lunsAdded(SrpEvent event);

	void lunsRemoved(SrpEvent event);

	void lunsChanged(SrpEvent event);
}
